/*
 * Groups a volume's chunklet map entries into three lists, saSpace, sdSpace and userSpace. Each
 * list is set and returned by reference, without copying.
 */
package com.zennoro.inform.data.layout;

import com.zennoro.inform.data.base.TPDNoStateNoIdBaseObject;

import java.util.List;

public class TPDVolumeChMap extends TPDNoStateNoIdBaseObject {
    private static final long serialVersionUID = 1L;

    /**
     * Each list is null until its setter is called, so callers reading a list must handle null.
     */
    private List<TPDVolumeChMapEntry> saSpace = null;
    private List<TPDVolumeChMapEntry> sdSpace = null;
    private List<TPDVolumeChMapEntry> userSpace = null;


    public void setSASpace(List<TPDVolumeChMapEntry> saSpace) {
        this.saSpace = saSpace;
    }

    public void setSDSpace(List<TPDVolumeChMapEntry> sdSpace) {
        this.sdSpace = sdSpace;
    }

    public void setUserSpace(List<TPDVolumeChMapEntry> userSpace) {
        this.userSpace = userSpace;
    }


    public List<TPDVolumeChMapEntry> getSASpace() {
        return saSpace;
    }

    public List<TPDVolumeChMapEntry> getSDSpace() {
        return sdSpace;
    }

    public List<TPDVolumeChMapEntry> getUserSpace() {
        return userSpace;
    }


    @Override
    public boolean equalProperties(Object obj) {
        if (obj == null) return false;
        if (!(obj instanceof TPDVolumeChMap)) return false;
        if (!super.equalProperties(obj)) return false;

        return true;
    }

}
