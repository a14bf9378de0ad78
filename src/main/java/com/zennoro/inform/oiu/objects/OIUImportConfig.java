/*
 * Groups the source host entries and the object sets that make up one import configuration.
 */
package com.zennoro.inform.oiu.objects;

import java.util.ArrayList;
import java.util.List;

public class OIUImportConfig {

	/**
	 * Both lists start out empty, so the getters return non-null lists unless a setter has put
	 * null in.
	 */
	private List<SrcHostVO> srcHostVOList = new ArrayList<SrcHostVO>();
	private List<ObjectSet> objectSetList = new ArrayList<ObjectSet>();

	public List<SrcHostVO> getSrcHostVOList() {
		return srcHostVOList;
	}

	public void setSrcHostVOList(List<SrcHostVO> srcHostVOList) {
		this.srcHostVOList = srcHostVOList;
	}

	public List<ObjectSet> getObjectSetList() {
		return objectSetList;
	}

	public void setObjectSetList(List<ObjectSet> objectSetList) {
		this.objectSetList = objectSetList;
	}

}
