/*
 * Names a volume to add to or remove from a remote copy group, with zero, one or two targets and
 * their matching remote volumes. The local volume and the first target go to the TPDRCopyGroupOp
 * constructor. The group name, the remote volumes and the second target are stored in this class.
 */
package com.zennoro.inform.data.rc.op;

/**
 * Add or remove a volume to/from a group
 */
public class TPDRCopyGroupVolume extends TPDRCopyGroupOp {
    private static final long serialVersionUID = -4494795385452032173L;

    private String groupName = null;
    private String remoteVolume = null;
    
    private String targetName2 = null;
    private String remoteVolume2 = null;

    // Local volume only, no target.
    public TPDRCopyGroupVolume(String groupName, String localVolume) {
        super(localVolume, null);
        this.groupName = groupName;
    }

    // Local volume with one target and its remote volume.
    public TPDRCopyGroupVolume(String groupName, String localVolume, String targetName, String remoteVolume) {
        super(localVolume, targetName);
        this.groupName = groupName;
        this.remoteVolume = remoteVolume;
    }

    // Local volume with two targets and their remote volumes.
    public TPDRCopyGroupVolume(String groupName, String localVolume, String targetName1, String remoteVolume1, String targetName2, String remoteVolume2) {
        // Only the first target reaches the superclass. The second target and its volume are kept
        // here and have no setters.
        super(localVolume, targetName1);
        this.groupName = groupName;
        this.remoteVolume = remoteVolume1;
        this.targetName2 =targetName2;
        this.remoteVolume2 = remoteVolume2; 
    }

    /**
     * The group name and the first remote volume can be replaced after construction; a null value
     * is stored as given.
     */
    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setRemoteVolume(String remoteVolume) {
        this.remoteVolume = remoteVolume;
    }

	public String getGroupName() {
		return groupName;
	}

	public String getRemoteVolume() {
		return remoteVolume;
	}
	
    public String getTargetName2() {
        return targetName2;
    }

    public String getRemoteVolume2() {
        return remoteVolume2;
    }

}
