/*
 * Carries the list of node/slot/port strings for a file service removal, and can render that list
 * joined by spaces or by commas.
 */
package com.zennoro.inform.data.file.op;

import com.google.common.base.Joiner;
import com.zennoro.inform.data.base.op.TPDBaseOp;

import java.util.List;

public class TPDRemoveFileService extends TPDBaseOp{

	private static final long serialVersionUID = -5065903224088191819L;
	
	private List<String> nodeSlotPortList = null;
	
	/**
	 * The list must be non-null, because its toString text becomes the base object name. For a
	 * standard JDK list that text looks like "[a, b]".
	 */
	public TPDRemoveFileService(List<String> nodeSlotPortList) {
		super(nodeSlotPortList.toString());
		this.nodeSlotPortList = nodeSlotPortList;
	}

	public TPDRemoveFileService() { }

	public List<String> getNodeSlotPortList() {
		return nodeSlotPortList;
	}

	public void setNodeSlotPortList(List<String> nodeSlotPortList) {
		this.nodeSlotPortList = nodeSlotPortList;
	}

	/**
	 * Guava's Joiner puts a space between elements, so ["a","b"] gives "a b". A null list or a
	 * null element throws.
	 */
	public String getNodeSlotPortListAsString() {
		return Joiner.on(" ").join(nodeSlotPortList);
	}

	/**
	 * Works like the space-joined form but uses commas, so ["a","b"] gives "a,b".
	 */
	public String getNodeSlotPortListAsDelimString() {
		return Joiner.on(",").join(nodeSlotPortList);
	}
	
}
