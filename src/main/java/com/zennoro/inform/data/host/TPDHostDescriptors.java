/*
 * Immutable descriptor set for a host that adds IP address, OS and model strings to the inherited
 * descriptors. Instances are made through the nested Builder, which Jackson also uses with
 * set-prefixed methods. newBuilder(copy) lets a caller start from existing values and change only
 * some of them. isEmpty and equalProperties each combine these three strings with the parent's own
 * check.
 */
package com.zennoro.inform.data.host;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.zennoro.inform.data.Immutable;
import com.zennoro.inform.data.base.TPDDescriptors;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.StringUtils;

@JsonDeserialize(builder = TPDHostDescriptors.Builder.class)
public class TPDHostDescriptors extends TPDDescriptors implements Immutable {
	private static final long serialVersionUID = 1L;
	
	private final String ipAddress;
	private final String os;
	private final String model;
	
	/*
	 * Public getters
	 */
	public String getIpAddress() {
		return ipAddress;
	}
	
	public String getOS() {
		return os;
	}
	
	public String getModel() {
		return model;
	}
	
    //*************************************************************************
    //*  Overridden methods
    //*************************************************************************
	@Override
	public boolean isEmpty() {
		// Treats null and zero-length strings alike: ipAddress "" with os and model null still
		// counts as empty if the parent does. A single space makes it non-empty, since
		// String.isEmpty checks length only. super.isEmpty is reached only when all three strings
		// are empty.
		return ((ipAddress == null || ipAddress.isEmpty()) &&
				(os == null || os.isEmpty()) &&
				(model == null || model.isEmpty()) &&
				super.isEmpty());
	}
	
	/**
	 * Runs the parent comparison before the three strings. A plain TPDDescriptors never matches,
	 * because of the instanceof check.
	 */
	@Override
	public boolean equalProperties(Object object) {
		if ( object == null ) {
			return false;
		}
		
		if ( !(object instanceof TPDHostDescriptors )) {
			return false;
		}
		
		if ( !super.equalProperties(object)) {
			return false;
		}
		
		final TPDHostDescriptors other = (TPDHostDescriptors)object;
		
		if ( !StringUtils.equals( ipAddress, other.ipAddress )) {
			return false;
		}
		
		if ( !StringUtils.equals( os, other.os )) {
			return false;
		}
		
		if ( !StringUtils.equals( model, other.model )) {
			return false;
		}
		
		return true;
	}
		
	/*
	 * Builder
	 */
	@JsonPOJOBuilder(withPrefix="set")
	public static class Builder extends TPDDescriptors.Builder<TPDHostDescriptors.Builder> {

    	private String ipAddress;
    	private String os;
    	private String model;

    	public Builder() {}
    	
    	/**
    	 * Requires a non-null source; newBuilder(copy) handles the null case before reaching here.
    	 */
    	public Builder(final TPDHostDescriptors copy) {
    		super(copy);

    		this.ipAddress = copy.ipAddress;
    		this.os = copy.os;
    		this.model = copy.model;
    	}
    	
    	@Nonnull
        public TPDHostDescriptors.Builder setIpAddress(final String ipAddress) {
        	this.ipAddress = ipAddress;
        	return this;
        }
    	
    	@Nonnull
        public TPDHostDescriptors.Builder setOs(final String os) {
        	this.os = os;
        	return this;
        }
    	
    	@Nonnull
        public TPDHostDescriptors.Builder setModel(final String model) {
        	this.model = model;
        	return this;
        }
    	
    	@Override
    	public TPDHostDescriptors build() {
    		return new TPDHostDescriptors(this);
    	}
	}
	
	/*
	 * Constructor
	 */
	public TPDHostDescriptors(final TPDHostDescriptors.Builder builder) {
		super(builder);
		
		this.ipAddress = builder.ipAddress;
		this.os = builder.os;
		this.model = builder.model;
	}
	
	public static TPDHostDescriptors.Builder newBuilder() {
		return new TPDHostDescriptors.Builder();
    }

    /**
     * A null source gives an empty builder instead of throwing.
     */
    public static TPDHostDescriptors.Builder newBuilder(final TPDHostDescriptors copy) {
    	if (copy == null) {
    		return newBuilder();
    	}
        return new TPDHostDescriptors.Builder(copy);
    }
}
