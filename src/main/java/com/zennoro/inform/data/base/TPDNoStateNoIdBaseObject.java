/*
 * Base object for types that have neither an overall state nor a numeric ID. It inherits the
 * throwing state accessors from TPDNoStateBaseObject and adds throwing setID and getID. Its
 * Builder extends the state-less builder, so both setOverallState and setID throw on it.
 * newBuilder(copy) falls back to an empty builder when copy is null.
 */
package com.zennoro.inform.data.base;

public abstract class TPDNoStateNoIdBaseObject extends
		TPDNoStateBaseObject {

	private static final long serialVersionUID = 1L;

	public TPDNoStateNoIdBaseObject() {
	}

    /**
     * TPDVersion passes its builder up through this constructor to TPDNoStateBaseObject.
     */
    protected TPDNoStateNoIdBaseObject(Builder builder) {
        super(builder);
    }

	public TPDNoStateNoIdBaseObject(String UID, String parentUID) {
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

    
    public static class Builder<T extends Builder> extends TPDNoStateBaseObject.Builder<T> {

        public Builder(TPDNoStateNoIdBaseObject copy) {
            super(copy);
        }

        public Builder() {
        }

        public T setID(long id) {
            throw new RuntimeException("Not Supported");
        }
    }

    /**
     * Returns new empty builder. No instances are created.
     */
    public static Builder newBuilder() {
        return new Builder<Builder>();
    }

    /**
     * Initialise builder with values copied from the object. No instances are created.
     */
    public static Builder newBuilder(TPDNoStateNoIdBaseObject copy) {
        if (copy == null) {
            return newBuilder();
        } else {
            return new Builder<Builder>(copy);
        }
    }
}
