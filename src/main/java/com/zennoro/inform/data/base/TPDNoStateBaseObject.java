/*
 * Base object for types that carry no overall state. Its getter and setter for that state, and the
 * builder's setter, all throw RuntimeException "Not Supported". Instances are made either through
 * the UID constructors or through a Builder. The Builder's self-type parameter T lets subclass
 * builders return their own type from fluent setters.
 */
package com.zennoro.inform.data.base;

public abstract class TPDNoStateBaseObject extends TPDBaseObject {

	private static final long serialVersionUID = 1L;

	public TPDNoStateBaseObject() {
	}
    
	public TPDNoStateBaseObject(String UID, String parentUID) {
        super(UID, parentUID);
    }
    
	protected TPDNoStateBaseObject(Builder builder) {
	    super(builder);
	}
	
	/**
	 * {@inheritDoc}
	 */
    public void setOverallState(TPDOverallState overallState) {
        throw new RuntimeException("Not Supported");
    }

	/**
	 * {@inheritDoc}
	 */
    public TPDOverallState getOverallState() {
        throw new RuntimeException("Not Supported");
    }
	public static class Builder<T extends Builder> extends TPDBaseObject.Builder<T> {

		public Builder(TPDNoStateBaseObject copy) {
	        super(copy);
		}

		public Builder() {
		}

		public T setOverallState(TPDOverallState overallState) {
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
    public static Builder newBuilder(TPDNoStateBaseObject copy) {
        // A null copy yields an empty builder instead of failing.
        if (copy == null) {
            return newBuilder();
        } else {
            return new Builder<Builder>(copy);
        }
    }

}
