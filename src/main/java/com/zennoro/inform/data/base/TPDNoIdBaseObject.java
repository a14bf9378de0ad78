/*
 * Base object for types with no numeric ID. Both setID and getID throw RuntimeException, so
 * callers must not use either on these objects.
 */
package com.zennoro.inform.data.base;

public abstract class TPDNoIdBaseObject extends TPDBaseObject {

    private static final long serialVersionUID = 1L;

    public TPDNoIdBaseObject() {
    }

    public TPDNoIdBaseObject(String UID, String parentUID) {
        super(UID, parentUID);
    }

    /**
     * {@inheritDoc}
     */
    public void setID(long id) {
        throw new RuntimeException("Not Supported");
    }

    /**
     * {@inheritDoc}
     */
    public long getID() {
        throw new RuntimeException("Not Supported");
    }

}
