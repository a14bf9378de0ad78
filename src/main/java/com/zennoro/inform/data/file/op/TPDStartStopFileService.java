package com.zennoro.inform.data.file.op;

import com.google.common.base.Joiner;
import com.zennoro.inform.data.base.op.TPDBaseOp;

import java.util.List;

/**
 * Request used to start or stop the file service on nodes
 *
 */
public class TPDStartStopFileService extends TPDBaseOp{

  /**
   * generated serial version id
   */
  private static final long serialVersionUID = 1656533397494086481L;
  
  /**
   * One or more nodes on which File Serving is to be started/stopped
   */
  private List<Integer> nodes=null;
  
  /**
   * Leaves the node list null, so getNodesAsString will fail until nodes are set.
   */
  public TPDStartStopFileService()
  {
    
  }
  
  public TPDStartStopFileService(List<Integer> nodes)
  {
    // The list's text form, such as "[1, 2]", becomes the parent key. A null list throws a
    // NullPointerException here.
    super(nodes.toString());
    this.nodes=nodes;
  }
  
  /**
   * Get a comma-delimited string of all the node list.
   * 
   * @return  Comma-separated node list
   */
  public String getNodesAsString()
  {
    // Gives "1,2" for the list [1, 2]. Guava's Joiner throws on a null list or a null element.
    return Joiner.on(",").join(nodes);
  }

  public List<Integer> getNodes()
  {
    return nodes;
  }

  public void setNodes(List<Integer> nodes)
  {
    this.nodes = nodes;
  }
  

}
