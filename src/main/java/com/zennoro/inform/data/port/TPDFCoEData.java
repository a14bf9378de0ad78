/*
 * Immutable FCoE details attached to a Fibre Channel port: a logical port ID, a MAC address and a
 * PFC mask, the last two held as strings. It is built only through its Builder, which Jackson also
 * uses for deserialization through the set-prefixed methods and build(). newBuilder(copy) starts a
 * builder from an existing instance so a changed copy can be made.
 */
package com.zennoro.inform.data.port;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.zennoro.inform.data.Immutable;
import com.zennoro.inform.data.base.TPDLpid;
import com.zennoro.inform.data.base.TPDNoStateNoIdBaseObject;
import com.zennoro.inform.data.util.TPDCompareUtil;

import org.apache.commons.lang3.StringUtils;

@JsonDeserialize(builder = TPDFCoEData.Builder.class)
public class TPDFCoEData extends TPDNoStateNoIdBaseObject implements Immutable {
   private static final long serialVersionUID = 1L;
   
	private final TPDLpid lpid;
	private final String macAddress;
	private final String pfcMask;

	public TPDLpid getLpid() {
		return lpid;
	}
	
	public String getMacAddress() {
		return macAddress;
	}

	public String getPfcMask() {
		return pfcMask;
	}	

	@Override
	public boolean equalProperties(final Object obj) {
		if (obj == null) {
			return false;
		}

		if (!(obj instanceof TPDFCoEData)) {
			return false;
		}

		if (!super.equalProperties(obj)) {
			return false;
		}

		final TPDFCoEData other = (TPDFCoEData) obj;

		// The two strings compare by value, with null equal to null; lpid goes through
		// TPDCompareUtil.equalProperties.
		if (!TPDCompareUtil.equalProperties(lpid, other.lpid)) {
			return false;
		}

		if (!StringUtils.equals(macAddress, other.macAddress)) {
			return false;
		}

		if (!StringUtils.equals(pfcMask, other.pfcMask)) {
			return false;
		}
		
		return true;
	}

	@JsonPOJOBuilder(withPrefix = "set")
	public static class Builder extends TPDNoStateNoIdBaseObject.Builder<TPDFCoEData.Builder> {

		/**
		 * All three default to null, so a field that is never set stays null in the built object.
		 */
		private TPDLpid lpid = null;
		private String macAddress = null;
		private String pfcMask = null;

		/**
		 * Package-private, so outside callers copy through newBuilder(copy), which also accepts
		 * null.
		 */
		Builder(final TPDFCoEData copy) {
			super(copy);
			this.lpid = copy.lpid;
			this.macAddress = copy.macAddress;
			this.pfcMask = copy.pfcMask;
		}

		public Builder() {
		}

		public TPDFCoEData.Builder setLpid(final TPDLpid lpid) {
			this.lpid = lpid;
			return this;
		}

		public TPDFCoEData.Builder setMacAddress(final String macAddress) {
			this.macAddress = macAddress;
			return this;
		}

		public TPDFCoEData.Builder setPfcMask(final String pfcMask) {
			this.pfcMask = pfcMask;
			return this;
		}
		
		public TPDFCoEData build() {
			return new TPDFCoEData(this);
		}
	}

	/**
	 * Package-private, so code outside this package must go through the Builder.
	 */
	TPDFCoEData(final TPDFCoEData.Builder builder) {
		super(builder);
		this.lpid = builder.lpid;
		this.macAddress = builder.macAddress;
		this.pfcMask = builder.pfcMask;
	}

	public static TPDFCoEData.Builder newBuilder() {
		return new TPDFCoEData.Builder();
	}

	/**
	 * A null copy returns an empty builder rather than throwing.
	 */
	public static TPDFCoEData.Builder newBuilder(final TPDFCoEData copy) {
		if (copy == null) {
			return newBuilder();
		}

		return new Builder(copy);
	}

}
