/*
 * Event component: a container entry that also carries a spare part number and the list of
 * containers that enclose it. It is created through a nested builder, which Jackson also uses for
 * deserialization. TPDEvent renders each component's containers before the component itself and
 * reports the spare part number of the first component.
 */
package com.zennoro.inform.data.event;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.google.common.collect.ImmutableList;
import com.zennoro.inform.comm.tcl.util.TPDUidUtil;
import com.zennoro.inform.data.Immutable;
import com.zennoro.inform.data.util.TPDCompareUtil;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "@class")
@JsonDeserialize(builder = TPDEventComponent.Builder.class)
public class TPDEventComponent extends TPDEventContainer implements Immutable {

	private static final long serialVersionUID = 1L;

	private final String sparePartNumber;
	private final ImmutableList<TPDEventContainer> containers;
	
	public List<TPDEventContainer> getContainers() {
		return containers;
	}

	public String getSparePartNumber() {
		return sparePartNumber;
	}

	/**
	 * Extends the container comparison with the spare part number and the nested containers, which
	 * are compared by their properties.
	 */
	@Override
	public boolean equalProperties(Object obj) {
		if (obj == null)
			return false;
		if (!(obj instanceof TPDEventComponent))
			return false;
		if (!super.equalProperties(obj))
			return false;

		TPDEventComponent other = (TPDEventComponent) obj;
		if (!StringUtils.equals(sparePartNumber, other.sparePartNumber)) {
			return false;
		}
		if (!TPDCompareUtil.equalProperties(containers, other.containers)) {
			return false;
		}
		return true;
	}

    @JsonPOJOBuilder(withPrefix = "set")
    public static class Builder<T extends TPDEventComponent.Builder> extends TPDEventContainer.Builder<Builder> {
        private String sparePartNumber = null;
        private  List<TPDEventContainer> containers = null;
        
        /**
         * Takes the source's spare part number and its immutable container list; base values come
         * from the parent copy constructor.
         */
        public Builder(TPDEventComponent copy) {
        	super(copy);
        	this.sparePartNumber = copy.sparePartNumber;
        	this.containers = copy.containers;
        }
        public Builder() {
        	super();
        }

        public T setContainers(List<TPDEventContainer> containers) {
            this.containers = containers;
            return (T) this;
        }

        public T setSparePartNumber(String sparePartNumber) {
            this.sparePartNumber = sparePartNumber;
            return (T) this;
        }

        /**
         * Overridden so the cast yields this builder's type; the UID is set the same way as in the
         * parent.
         */
        @Override
        public T setUIDs(String parentUID) {
        	TPDUidUtil.setUID(parentUID, this);
            return (T) this;
        }

        @Override
        public TPDEventComponent build() {
            return new TPDEventComponent(this);
        }
    }

	/**
	 * The container list goes through the inherited unmodifiable to fit the ImmutableList field.
	 */
	protected TPDEventComponent(Builder builder) {
		super(builder);
		this.sparePartNumber = builder.sparePartNumber;
		this.containers = unmodifiable(builder.containers);
	}

	public static TPDEventComponent.Builder newBuilder() {
		return new Builder();
	}

	public static TPDEventComponent.Builder newBuilder(TPDEventComponent copy) {
		if (copy == null) {
			return newBuilder();
		} else {
			return new Builder(copy);
		}
	}

}
