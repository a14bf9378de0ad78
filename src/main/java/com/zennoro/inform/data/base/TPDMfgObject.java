/*
 * Adds four nullable strings (manufacturer, model, part number and serial number) to TPDBaseObject
 * and wires them into its update, comparison and builder paths. update copies them, plus the
 * inherited locateON and safeToRemove values, from another TPDMfgObject after the superclass
 * update. equalProperties runs the superclass comparison, then equalMfgProperties. A self-typed
 * generic Builder lets subclass builders chain these setters and keep their own type. The
 * protected constructor reads that builder's fields.
 */
package com.zennoro.inform.data.base;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.StringUtils;

public abstract class TPDMfgObject extends TPDBaseObject {
	private static final long serialVersionUID = 1L;

	protected String manufacturer = null;
	protected String model = null;
	protected String partNumber = null;
	protected String serialNumber = null;

	public TPDMfgObject() {
		super();
	}

	public TPDMfgObject(String UID, String parentUID) {
		super(UID, parentUID);
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setPartNumber(String partNumber) {
		this.partNumber = partNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public String getManufacturer() {
		return manufacturer;
	}

	public String getModel() {
		return model;
	}

	public String getPartNumber() {
		return partNumber;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	@Override
	public void update(Object obj) {
		// A null source is ignored. A source of another type throws IllegalArgumentException
		// before any state changes.
		if (obj == null) {
			return;
		}
		if (!(obj instanceof TPDMfgObject)) {
			throw new IllegalArgumentException("Invalid object " + obj.getClass().getName());
		}

		// Superclass state is copied first, then these fields, which are overwritten even when the
		// source holds null.
		super.update(obj);
		TPDMfgObject other = (TPDMfgObject) obj;
		this.manufacturer = other.manufacturer;
		this.model = other.model;
		this.partNumber = other.partNumber;
		this.serialNumber = other.serialNumber;
		// locateON and safeToRemove are inherited values copied here; equalMfgProperties below
		// does not compare them.
		this.locateON = other.locateON;
		this.safeToRemove = other.safeToRemove;

	}

	@Override
	public boolean equalProperties(Object obj) {
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof TPDMfgObject)) {
			return false;
		}
		if (!super.equalProperties(obj)) {
			return false;
		}
		TPDMfgObject other = (TPDMfgObject) obj;

		return equalMfgProperties(other);
	}

	/**
	 * Public, so callers can compare just the manufacturing strings without the superclass checks.
	 * A null argument gives false, and each field uses StringUtils.equals, so null matches null
	 * but not "".
	 */
	public boolean equalMfgProperties(TPDMfgObject other) {
		if (other == null) {
			return false;
		}
		if (!StringUtils.equals(this.manufacturer, other.manufacturer)) {
			return false;
		}
		if (!StringUtils.equals(this.model, other.model)) {
			return false;
		}
		if (!StringUtils.equals(this.partNumber, other.partNumber)) {
			return false;
		}
		if (!StringUtils.equals(this.serialNumber, other.serialNumber)) {
			return false;
		}

		return true;
	}

	/**
	 * T is the concrete builder type. Each setter casts this to T so a chain started on a subclass
	 * builder keeps that subclass's methods after calling setModel.
	 */
	public static class Builder<T extends Builder> extends TPDBaseObject.Builder<T> {
		protected String manufacturer = null;
		protected String model = null;
		protected String partNumber = null;
		protected String serialNumber = null;

		public Builder() {
		}

		/**
		 * super(copy) copies the base state before the four strings; copy must not be null.
		 */
		public Builder(TPDMfgObject copy) {
			super(copy);
			this.manufacturer = copy.manufacturer;
			this.model = copy.model;
			this.partNumber = copy.partNumber;
			this.serialNumber = copy.serialNumber;
		}

		/**
		 * Manufacturer
		 * 
		 * @see com.zennoro.inform.data.base.TPDMfgObject#getManufacturer()
		 */
		@Nonnull
		public T setManufacturer(String manufacturer) {
			this.manufacturer = manufacturer;
			return (T) this;
		}

		/**
		 * Model
		 * 
		 * @see com.zennoro.inform.data.base.TPDMfgObject#getModel()
		 */
		@Nonnull
		public T setModel(String model) {
			this.model = model;
			return (T) this;
		}

		/**
		 * Part Number
		 * 
		 * @see com.zennoro.inform.data.base.TPDMfgObject#getPartNumber()
		 */
		@Nonnull
		public T setPartNumber(String partNumber) {
			this.partNumber = partNumber;
			return (T) this;
		}

		/**
		 * Serial Number
		 * 
		 * @see com.zennoro.inform.data.base.TPDMfgObject#getSerialNumber()
		 */
		@Nonnull
		public T setSerialNumber(String serialNumber) {
			this.serialNumber = serialNumber;
			return (T) this;
		}

		// getters

		public String getManufacturer() {
			return manufacturer;
		}

		public String getModel() {
			return model;
		}

		public String getPartNumber() {
			return partNumber;
		}

		public String getSerialNumber() {
			return serialNumber;
		}

	}

	/**
	 * Reads the builder after super(builder) has set the base state; the wildcard accepts any
	 * subclass builder.
	 */
	protected TPDMfgObject(Builder<?> builder) {
		super(builder);
		this.manufacturer = builder.manufacturer;
		this.model = builder.model;
		this.partNumber = builder.partNumber;
		this.serialNumber = builder.serialNumber;
	}

}
