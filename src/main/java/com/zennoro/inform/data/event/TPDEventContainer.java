/*
 * Immutable location entry for an event: a translated type, a text ID and a GUI component type,
 * plus the inherited name. It is built through a nested builder, which Jackson also uses for
 * deserialization. TPDEvent formats each entry from the type description, the ID and the name, so
 * the type must be set for that formatting to work.
 */
package com.zennoro.inform.data.event;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.zennoro.inform.comm.tcl.util.TPDUidUtil;
import com.zennoro.inform.data.Immutable;
import com.zennoro.inform.data.base.TPDNoStateNoIdBaseObject;
import com.zennoro.inform.data.base.TPDXlatType;
import com.zennoro.inform.data.event.internal.TPDEventComponentType;
import com.zennoro.inform.data.util.TPDCompareUtil;

import org.apache.commons.lang3.StringUtils;

@JsonDeserialize(builder = TPDEventContainer.Builder.class)
public class TPDEventContainer extends TPDNoStateNoIdBaseObject implements Immutable {

	private static final long serialVersionUID = 1L;

	private final TPDXlatType type;
	private final String textID;
	private final TPDEventComponentType guiCompType;
	
	public TPDXlatType getType() {
		return type;
	}

	public String getTextID() {
		return textID;
	}

	public TPDEventComponentType getGuiCompType() {
		return guiCompType;
	}

	/**
	 * Compares the base properties first, then the type by its properties, the text ID and the
	 * inherited name as null-safe strings, and the GUI type by identity.
	 */
	@Override
	public boolean equalProperties(Object obj) {
		if (obj == null) return false;
		if (!(obj instanceof TPDEventContainer)) return false;
		if (!super.equalProperties(obj)) return false;

		TPDEventContainer other = (TPDEventContainer) obj;
		if (!TPDCompareUtil.equalProperties(type, other.type)) {
			return false;
		}
		if (!StringUtils.equals(textID, other.textID)) {
			return false;
		}
		if (!StringUtils.equals(name, other.name)) {
			return false;
		}
		if (guiCompType != other.guiCompType) {
			return false;
		}
		return true;
	}
	
    @JsonPOJOBuilder(withPrefix = "set")
    public static class Builder<T extends TPDEventContainer.Builder> extends TPDNoStateNoIdBaseObject.Builder<Builder> {
        private TPDXlatType type = null;
        private String textID = null;
        /**
         * Defaults to UNKNOWN rather than null, so a container built without this value still
         * holds a constant.
         */
        private TPDEventComponentType guiCompType = TPDEventComponentType.UNKNOWN;

        public Builder(TPDEventContainer copy) {
        	super(copy);
        	this.type = copy.type;
        	this.textID = copy.textID;
        	this.guiCompType = copy.guiCompType;
        }
        public Builder() {
        	super();
        }

        public T setType(TPDXlatType type) {
            this.type = type;
            return (T) this;
        }

        
        public T setTextID(String textID) {
            this.textID = textID;
            return (T) this;
        }

        
        public T setGuiCompType(TPDEventComponentType guiCompType) {
            this.guiCompType = guiCompType;
            return (T) this;
        }

        public T setUIDs(String parentUID) {
        	TPDUidUtil.setUID(parentUID, this);
            return (T) this;
        }

        /**
         * Lets code read the type before build().
         */
        public TPDXlatType getType() {
        	return type;
        }

        /**
         * Each call makes a new container from the builder's current values.
         */
        public TPDEventContainer build() {
            return new TPDEventContainer(this);
        }
    }

	protected TPDEventContainer(Builder builder) {
		super(builder);
		this.type = builder.type;
		this.textID = builder.textID;
		this.guiCompType = builder.guiCompType;
	}

	public static TPDEventContainer.Builder newBuilder() {
		return new Builder();
	}

	/**
	 * A null source gives a fresh builder; otherwise the copy builder starts from the source's
	 * values.
	 */
	public static TPDEventContainer.Builder newBuilder(TPDEventContainer copy) {
		if (copy == null) {
			return newBuilder();
		} else {
			return new Builder(copy);
		}
	}

	

}
