package com.zennoro.inform.data.inventory;

import com.zennoro.inform.data.base.TPDDevSpeed;
import com.zennoro.inform.data.base.TPDDevType;
import com.zennoro.inform.data.base.TPDXlatType;

/**
 * Represents a system disk inventory
 */

public class TPDDiskInventory extends TPDBaseInventory {

    
    /**
     * The media and protocol fields below are part of the serialized form.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The FW version installed on the disk
     */
    private String fwVersion = null;

    /**
     * The Device type of the disk
     * @see com.zennoro.inform.data.base.TPDDevType
     */
    private TPDDevType devType = TPDDevType.UNKNOWN;
    
    /**
     * Device speed of the disk
     * @see com.zennoro.inform.data.base.TPDDevSpeed
     */
    private TPDDevSpeed speed = null;
    
    /**
     * The size of the disk
     */
    private long size = -1;
    
    /**
     * The device protocol of the drive
     * @see com.zennoro.inform.data.base.TPDXlatType
     */
    private TPDXlatType deviceProtocol = null;

    /**
     * Life left in %
     */
    private int lifeLeftPercent = -1;
    
    /**
     * The Type of media installed
     * @see com.zennoro.inform.data.base.TPDXlatType
     */
    private TPDXlatType mediaType = null;

    /**
     * Default constructor
     */
    public TPDDiskInventory() {
        // Every instance made here reports SYS_DISK as its type.
        super(TPDInventoryType.SYS_DISK);
    }

    /**
     * Constructor 
     * @param UID The UID for this inventory item
     * @param parentUID The parent's unique ID
     */
    public TPDDiskInventory(String UID, String parentUID) {
        // Both UIDs go straight to the manufacturing base object.
        super(TPDInventoryType.SYS_DISK, UID, parentUID);
    }

    /**
     * Sets the FW version on the disk
     * @param fwVersion The desired FW version
     */
    public void setFWVersion(String fwVersion) {
        this.fwVersion = fwVersion;
    }

    /**
     * Sets the Device type
     * @param devType The desired Device Type
     * @see com.zennoro.inform.data.base.TPDDevType
     */
    public void setDevType(TPDDevType devType) {
        // Null is accepted, which replaces the UNKNOWN default.
        this.devType = devType;
    }

    /**
     * Sets the device speed
     * @param speed The device speed
     * @see com.zennoro.inform.data.base.TPDDevSpeed
     */
    public void setSpeed(TPDDevSpeed speed) {
        this.speed = speed;
    }

    /**
     * Sets the size of the disk
     * @param size The size of the disk
     */
    public void setSize(long size) {
        this.size = size;
    }

    /**
     * Sets the device protocol type
     * @param deviceProtocol The device type
     * @see com.zennoro.inform.data.base.TPDXlatType
     */
    public void setDeviceProtocol(TPDXlatType deviceProtocol) {
        this.deviceProtocol = deviceProtocol;
    }

    /**
     * Sets the Life left percent
     * @param lifeLeftPercent The life left in %
     */
    public void setLifeLeftPercent(int lifeLeftPercent) {
        // No range check is made; callers supply 0 to 100, or -1 for unknown.
        this.lifeLeftPercent = lifeLeftPercent;
    }

    /**
     * Sets the media type
     * @param mediaType The desired media type
     * @see com.zennoro.inform.data.base.TPDXlatType
     */
    public void setMediaType(TPDXlatType mediaType) {
        this.mediaType = mediaType;
    }

    /**
     * Gives the FW version installed on the disk
     * @return The installed FW version
     */
    public String getFWVersion() {
        return fwVersion;
    }

    /**
     * Gives the Device Type
     * @return The device type
     * @see com.zennoro.inform.data.base.TPDDevType
     */
    public TPDDevType getDevType() {
        return devType;
    }

    /**
     * Gives the Device speed
     * @return The device speed
     * @see com.zennoro.inform.data.base.TPDDevSpeed
     */
    public TPDDevSpeed getSpeed() {
        return speed;
    }

    /**
     * Gives the size of the disk
     * @return The size of the disk
     */
    public long getSize() {
        return size;
    }

    /**
     * Gives the device protocol type
     * @return The protocol of the drive
     * @see com.zennoro.inform.data.base.TPDXlatType
     */
    public TPDXlatType getDeviceProtocol() {
        return deviceProtocol;
    }

    /**
     * Gives the life left in %
     * @return The life left in %
     */
    public int getLifeLeftPercent() {
        return lifeLeftPercent;
    }

    /**
     * Gives the media type installed
     * @return The media type installed
     */
    public TPDXlatType getMediaType() {
        return mediaType;
    }

}
