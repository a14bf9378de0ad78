/*
 * Describes adding a target to a remote copy group. The target name goes to the parent with a null
 * first argument, and this class adds the copy mode, whether volumes already exist, and optional
 * volume pairs.
 */
package com.zennoro.inform.data.rc.op;

import java.util.Map;

public class TPDAddRCopyGroupTarget extends TPDRCopyGroupOp {
	
	private static final long serialVersionUID = 1L;
	/**
	 * The PERIODIC default is replaced by whatever mode the constructors pass, so a null mode
	 * makes isPeriodic, isSync and isAsync all false.
	 */
	private TPDRemoteCopyMode mode = TPDRemoteCopyMode.PERIODIC;
	private boolean hasExistingVolumes = false;
	Map<String, String> volumePairs;
	
	public TPDAddRCopyGroupTarget(String targetName, 
			TPDRemoteCopyMode mode, boolean hasExistingVolumes) {
		this(targetName, mode, hasExistingVolumes, null);
	}
	
	public TPDAddRCopyGroupTarget(String targetName, 
			TPDRemoteCopyMode mode, boolean hasExistingVolumes, 
			Map<String, String> volumePairs) {
		super(null, targetName);
		this.mode = mode;
		this.volumePairs = volumePairs;
		this.hasExistingVolumes = hasExistingVolumes;
	}
	
	public boolean isPeriodic() {
		if (mode == TPDRemoteCopyMode.PERIODIC) {
			return true;
		}
		
		return false;
	}
	
	public boolean isSync() {
		if (mode == TPDRemoteCopyMode.SYNC) {
			return true;
		}
		
		return false;
	}
	
	public boolean isAsync() {
		if (mode == TPDRemoteCopyMode.ASYNC) {
			return true;
		}
		
		return false;
	}
	
	public boolean hasExistingVolumes() {
		return hasExistingVolumes;
	}

	public void setVolumesPairs(Map<String, String> volumePairs) {
		this.volumePairs = volumePairs;
	}
	
	/**
	 * Flattens the pairs into one space-separated string in map iteration order, so {vol1=rvol1}
	 * gives "vol1 rvol1", and trim drops the trailing space. A null or empty map yields null.
	 */
	public String getVolumePairs() {
		if (volumePairs != null && volumePairs.size() > 0) {
			StringBuilder buf = new StringBuilder();
			for (Map.Entry<String, String> volumePair : volumePairs.entrySet()) {
				buf.append(volumePair.getKey()).append(" ");
				buf.append(volumePair.getValue()).append(" ");
			}
			return buf.toString().trim();
		}
		return null;
	}
}
