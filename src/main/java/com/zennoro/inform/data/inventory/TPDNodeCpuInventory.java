/*
 * Holds inventory data for one CPU of a node: its position, family, stepping and speed. The
 * setters store these values and the getters return them unchanged, with no checks or conversion.
 */
package com.zennoro.inform.data.inventory;

public class TPDNodeCpuInventory extends TPDNodeCompInventory {
    private static final long serialVersionUID = 1L;

    /**
     * Numeric fields start at -1 and string fields at null, so a reader gets these values for any
     * field whose setter never ran.
     */
    private long    position = -1;
    private String  family   = null;
    private String  stepping = null;
    private int     speed    = -1;


    public TPDNodeCpuInventory() {
        super(TPDInventoryType.NODE_CPU);
    }

    public TPDNodeCpuInventory(String UID, String parentUID) {
        super(TPDInventoryType.NODE_CPU, UID, parentUID);
    }


    public void setPosition(long position) {
        this.position = position;
    }

    public void setFamily(String family) {
        this.family = family;
    }

    public void setStepping(String stepping) {
        this.stepping = stepping;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }


    public long getPosition() {
        return position;
    }

    public String getFamily() {
        return family;
    }

    public String getStepping() {
        return stepping;
    }

    public int getSpeed() {
        return speed;
    }

}
