package com.zennoro.inform.data.provisioning;

import com.zennoro.inform.data.base.TPDNoStateBaseObject;
import com.zennoro.inform.data.util.TPDCompareUtil;

/**
 * <p>Object with volume to CPG definition:<br> 
 * VolumeName, old and new CPG space.</p>
 */
public class TPDVolumeCpg extends TPDNoStateBaseObject {
    
    private static final long serialVersionUID = 1L;
    
    // Volume name
    private String volumeName = null; 
    
    // Old 
    private TPDVolumeCpgSpace oldSpace = null;
    
    // New
    private TPDVolumeCpgSpace newSpace = null;

    /**
     * Sets the volume name
     * @param volumeName
     */
    public void setVolumeName(String volumeName) {
        this.volumeName = volumeName;
    }

    /**
     * Sets the old CPG space
     * @param oldSpace
     */
    public void setOldSpace(TPDVolumeCpgSpace oldSpace) {
        this.oldSpace = oldSpace;
    }

    /**
     * Sets the new CPG space
     * @param newSpace
     */
    public void setNewSpace(TPDVolumeCpgSpace newSpace) {
        this.newSpace = newSpace;
    }

    /**
     * Returns volume name
     * @return String 
     */
    public String getVolumeName() {
        return volumeName;
    }

    /**
     * Returns the Old space
     * @return TPDVolumeCpgSpace 
     */
    public TPDVolumeCpgSpace getOldSpace() {
        return oldSpace;
    }

    /**
     * gets the New space
     * @return TPDVolumeCpgSpace 
     */
    public TPDVolumeCpgSpace getNewSpace() {
        return newSpace;
    }

    @Override
    public boolean equalProperties(Object obj) {
        if (obj == null)
            return false;
        if (!(obj instanceof TPDVolumeCpg))
            return false;

        if (!super.equalProperties(obj))
            return false;

        TPDVolumeCpg other = (TPDVolumeCpg) obj;        
        // The base properties, the volume name and the two space snapshots decide equality.
        if (volumeName == null ? other.volumeName != null : !volumeName.equals(other.volumeName))
            return false;
        if (!TPDCompareUtil.equalProperties(oldSpace, other.oldSpace))
            return false;
        if (!TPDCompareUtil.equalProperties(newSpace, other.newSpace))
            return false;
        return true;
    }

}
