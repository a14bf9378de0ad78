/*
 * Adds a row and a set number to a chunklet, both -1 until set, and extends equalProperties to
 * cover them.
 */
package com.zennoro.inform.data.layout;

public class TPDLdChunklet extends TPDChunklet {
    private static final long serialVersionUID = 1L;

    private int            row             = -1;
    private int            set             = -1;


    public void setRow(int row) {
        this.row = row;
    }

    public void setSet(int set) {
        this.set = set;
    }


    public int getRow() {
        return row;
    }

    public int getSet() {
        return set;
    }


    @Override
    public boolean equalProperties(Object obj) {
        if (obj == null) return false;
        if (!(obj instanceof TPDLdChunklet)) return false;
        if (!super.equalProperties(obj)) return false;

        TPDLdChunklet node = (TPDLdChunklet)obj;
        if (row != node.row) return false;
        if (set != node.set) return false;

        return true;
    }

}
