/*
 * Describes adding a local volume to a remote copy group with one or two targets, each with an
 * optional remote volume name and array UID. The shorter string constructors fill in defaults and
 * chain to the twelve-argument one, while the TPDVolume-based constructors copy names only. When
 * autoCreateVV is set, getRemoteVolume1 and getRemoteVolume2 derive the remote name from the
 * inherited local name instead of returning the stored one.
 */
package com.zennoro.inform.data.rc.op;

import com.zennoro.inform.data.provisioning.TPDVolume;
import com.zennoro.inform.data.rc.TPDRemoteCopyTarget;

public class TPDAddRCopyVolume extends TPDRemoveRCopyVolume {
	
	private static final long serialVersionUID = -7084955313613503225L;
	
	private String target1 = null;
	private String targetArrayUID1 = null;
	private String remoteVolume1 = null;
	private String target2 = null;
	private String targetArrayUID2 = null;
	private String remoteVolume2 = null;
	private String localArrayUID = null;
	private boolean autoCreateVV = false;
	/**
	 * Suffix appended to the local name to form an auto-created remote volume name; names longer
	 * than MAX_ALLOWED_SOURCE_VOL_CHARS also get the volume id after it.
	 */
	private static String REMOTEVOL_STR = ".r";
	private boolean noSync = false;
	private static int MAX_ALLOWED_SOURCE_VOL_CHARS = 29;
	/**
	 * Left at 0 by the constructors that take TPDVolume objects and by the four-argument string
	 * constructor.
	 */
	private long localVolId;
	
	/**
	 * Copies only names from the given objects. groupName, the array UIDs and localVolId are not
	 * assigned, and autoCreateVV stays false, so the stored remote name is returned.
	 */
	public TPDAddRCopyVolume(TPDVolume localVolume, TPDRemoteCopyTarget target, TPDVolume targetVolume) {
		this.name = localVolume.getName();
		this.target1 = target.getName();
		this.remoteVolume1 = targetVolume.getName();
	}
	
	public TPDAddRCopyVolume(TPDVolume localVolume, TPDRemoteCopyTarget target1, TPDVolume targetVolume1,
			TPDRemoteCopyTarget target2, TPDVolume targetVolume2) {
		
		this.name = localVolume.getName();
		this.target1 = target1.getName();
		this.remoteVolume1 = targetVolume1.getName();
		
		this.target2 = target2.getName();
		this.remoteVolume2 = targetVolume2.getName();
	}
	
	
	public TPDAddRCopyVolume(String groupName, String localVolume, 
			String target, String targetVolume) {
		this(groupName, localVolume, 0, null, target, targetVolume, null, false);
	}

	
	public TPDAddRCopyVolume(String groupName, String localVolume, long localVolId,
			String target, String targetVolume, boolean autoCreate) {
		this(groupName, localVolume, localVolId, null, target, targetVolume, null, autoCreate);
	}
	
	public TPDAddRCopyVolume(String groupName, String localVolume, long localVolId, String localArrayUID, 
							 String target, String targetVolume, String targetArrayUID, boolean autoCreate) {
		this(groupName, localVolume, localVolId, localArrayUID, target, targetVolume, targetArrayUID, null, null, null, autoCreate, false);
	}
	
	public TPDAddRCopyVolume(String groupName, String localVolume, long localVolId, String localArrayUID,
							 String target, String targetVolume, String targetArrayUID, boolean autoCreate, boolean noSync) {

		this(groupName, localVolume, localVolId, localArrayUID, target, targetVolume, targetArrayUID, null, null, null, autoCreate, noSync);
	}

	/**
	 * Every other string constructor ends here. The target2 fields may be null, and
	 * getRemoteVolume2 uses that to skip name derivation.
	 */
	public TPDAddRCopyVolume(String groupName, String localVolume, long localVolId, String localArrayUID,
							 String target1, String targetVolume1, String targetArrayUID1, String target2, String targetVolume2, String targetArrayUID2,
							 boolean autoCreate, boolean noSync) {
		this.groupName = groupName;
		this.name = localVolume;
		this.localVolId = localVolId;
		this.localArrayUID = localArrayUID;
		this.target1 = target1;
		this.targetArrayUID1 = targetArrayUID1;
		this.remoteVolume1 = targetVolume1;
		this.target2 = target2;
		this.targetArrayUID2 = targetArrayUID2;
		this.remoteVolume2 = targetVolume2;
		this.autoCreateVV = autoCreate;
		this.noSync = noSync;
	}

	public void setTarget1(String target1) {
		this.target1 = target1;
	}

	public void setRemoteVolume1(String remoteVolume1) {
		this.remoteVolume1 = remoteVolume1;
	}
	
	public void setTarget2(String target2) {
		this.target2 = target2;
	}

	public void setRemoteVolume2(String remoteVolume2) {
		this.remoteVolume2 = remoteVolume2;
	}
	

	public String getTarget1() {
		return target1;
	}

	public String getTargetArrayUID1() {
		return targetArrayUID1;
	}
	
	public String getRemoteVolume1() {
		/**
		 * With auto-created volumes the remote name is derived from the local name,
		 * otherwise the given remoteVolume1 is used.
		 */
		if (autoCreateVV) {
			// Long names keep their length: the tail is replaced by ".r" plus localVolId. Example:
			// a 32-character name with localVolId 57 gives trimStr ".r57" and index 28, so the
			// result is the first 28 characters plus ".r57". A short name such as "db01_data1"
			// becomes "db01_data1.r".
			if (name.length() > MAX_ALLOWED_SOURCE_VOL_CHARS) {
				String trimStr = REMOTEVOL_STR + localVolId;
				int index = name.length() - trimStr.length();
				String sourceName = name.substring(0, index);
				return sourceName + trimStr;	
			} else {
				return name + REMOTEVOL_STR;
			}			
		}
		
		return remoteVolume1;
	}

	public String getTarget2() {
		return target2;
	}

	public String getTargetArrayUID2() {
		return targetArrayUID2;
	}

	public String getLocalArrayUID() {
		return localArrayUID;
	}

	public String getRemoteVolume2() {
		/**
		 * With a second target and auto-created volumes the remote name is derived
		 * from the local name, otherwise the given remoteVolume2 is used.
		 */
		if (target2 != null) {
			// Uses the same derivation as getRemoteVolume1, so with auto creation both targets
			// receive the same remote name. Without a second target, the stored remoteVolume2 is
			// returned even when auto creation is on.
			if (autoCreateVV) {
				if (name.length() > MAX_ALLOWED_SOURCE_VOL_CHARS) {
					String trimStr = REMOTEVOL_STR + localVolId;
					int index = name.length() - trimStr.length();
					String sourceName = name.substring(0, index);
					return sourceName + trimStr;
				} else {
					return name + REMOTEVOL_STR;
				}
			}
		}
		
		return remoteVolume2;
	}

	public boolean isAutoCreateVV() {
		return autoCreateVV;
	}

	public void setAutoCreateVV(boolean autoCreateVV) {
		this.autoCreateVV = autoCreateVV;
	}

	public boolean isNoSync() {
		return noSync;
	}

	public void setNoSync(boolean noSync) {
		this.noSync = noSync;
	}



	
	
}
