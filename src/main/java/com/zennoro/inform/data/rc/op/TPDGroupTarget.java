/*
 * Holds the settings for one remote-copy group target: the target name, passed to the base op, and
 * either a list of volume pairs or a user CPG name and a snapshot CPG name. There are no setters,
 * so the constructor chosen fixes which form an instance has.
 */
package com.zennoro.inform.data.rc.op;

import com.zennoro.inform.data.base.op.TPDBaseOp;

import java.util.List;

public class TPDGroupTarget extends TPDBaseOp {

    private static final long serialVersionUID = -3153120881643529789L;
    private List<TPDVolumePair> volumePairs = null;
    private String userCpgName = null;
    private String snapCpgName = null;

    /**
     * Built this way, both CPG names stay null.
     */
    public TPDGroupTarget(String targetName, List<TPDVolumePair> volumePairs) {
	super(targetName);
	this.volumePairs = volumePairs;
    }
    /**
     * Built this way, getVolumePairs returns null.
     */
    public TPDGroupTarget(String targetName, String userCpgName , String snapCpgName) {
	super(targetName);
	this.userCpgName = userCpgName;
	this.snapCpgName = snapCpgName;
    }

    public List<TPDVolumePair> getVolumePairs() {

	return volumePairs;
    }
    public String getUserCpgName(){
	return this.userCpgName;
    }
    
    public String getSnapCpgName(){   
	
	return this.snapCpgName;
    }
    

}
