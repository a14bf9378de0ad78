package com.zennoro.inform.data.pm;

import com.zennoro.inform.data.base.TPDBaseObject;

import java.util.List;

public class TPDPMStorageArrays {
	
	/** Collection that contains the InServ arrays clustered with the source InServ */
	private List<TPDBaseObject> inCluster = null;
	
	/** Collection that contains StorageServer objects of SRC array to which we can create Last Hop PM */
	private List<TPDBaseObject> availableSrc = null;
	
	/** Collection that contains StorageServer objects of DST array to which we can create Last Hop PM */
	private List<TPDBaseObject> availableDst = null;
	
	/**
	 * Each list is kept only when non-null; since fields start null, passing null leaves that
	 * field null.
	 */
	public TPDPMStorageArrays(List<TPDBaseObject> inCluster, List<TPDBaseObject> availableSrc, 
			List<TPDBaseObject> availableDst)
	{
		if (inCluster != null) {
			this.inCluster = inCluster;
		}
		
		if (availableSrc != null) {
			this.availableSrc = availableSrc;
		}
		
		if (availableDst != null) {
			this.availableDst = availableDst;
		}
	}
	
	/**
	 * Return a collection that contains the InServ arrays clustered with the source 
	 * (the source array is not clustered with itself)
	 * @return
	 */
	public List<TPDBaseObject> getInCluster() {
		return this.inCluster;
	}
	
	/**
	 * Return a collection that contains StorageServer objects of SRC array to which we can create Last Hop PM
	 * @return
	 */
	public List<TPDBaseObject> getAvailableSrc() {
		return this.availableSrc;
	}
	
	/**
	 * Return a collection that contains StorageServer objects of DST array to which we can create Last Hop PM
	 * @return
	 */	
	public List<TPDBaseObject> getAvailableDst() {
		return this.availableDst;
	}
}
