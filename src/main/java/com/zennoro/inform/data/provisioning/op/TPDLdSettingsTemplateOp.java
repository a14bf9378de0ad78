/*
 * Holds the seven LD selection settings of a template as plain fields behind the
 * TPDLdSettingsTemplateIfc accessors, on top of the name, description and read-only flag that the
 * constructor hands to TPDTemplateOp. Each setter stores its argument as given and each getter
 * returns the stored reference, with no checks. A null therefore stays null and stands for an
 * unset setting. The class is abstract and adds no behaviour beyond this storage.
 */
package com.zennoro.inform.data.provisioning.op;

import com.zennoro.inform.data.provisioning.TPDTemplateValueSetting;
import com.zennoro.inform.data.provisioning.TPDTemplateValueString;

/**
 * <b>
 * The TPDLdSettingsTemplateOp defines a set of parameters used to restrict the selection of available space for an
 * template that uses LDs. An absent object or parameter means unset, i.e. no selection limit is applied.
 * </b>
 */
public abstract class TPDLdSettingsTemplateOp extends TPDTemplateOp implements TPDLdSettingsTemplateIfc {

	private static final long serialVersionUID = -4780412874156505173L;

	/*
	 * Attributes
	 */

	private TPDTemplateValueSetting raid = null;
	private TPDTemplateValueSetting avail = null;
	private TPDTemplateValueSetting setSize = null;
	private TPDTemplateValueSetting stepSize = null;

	private TPDTemplateValueSetting prefCh = null;
	private TPDTemplateValueSetting rowSize = null;
	/**
	 * The disk pattern is the only setting held as a TPDTemplateValueString; the other six use
	 * TPDTemplateValueSetting, so it cannot be handled with the same code as them.
	 */
	private TPDTemplateValueString diskPattern = null;

	/*
	 * Constructors
	 */

	protected TPDLdSettingsTemplateOp() {
		// Leaves every setting null, so an instance built this way applies no selection limit
		// until setters are called.
		super();
	}

	protected TPDLdSettingsTemplateOp(String name, String description, boolean notListedPropsRO,
			TPDTemplateValueSetting raid, TPDTemplateValueSetting avail, TPDTemplateValueSetting setSize,
			TPDTemplateValueSetting stepSize, TPDTemplateValueSetting prefCh, TPDTemplateValueSetting rowSize,
			TPDTemplateValueString diskPattern) {
		// The first three arguments go to TPDTemplateOp and the remaining seven are stored
		// directly; any of the seven may be null to leave that setting unset.
		super(name, description, notListedPropsRO);

		this.raid = raid;
		this.avail = avail;
		this.setSize = setSize;
		this.stepSize = stepSize;
		this.prefCh = prefCh;
		this.rowSize = rowSize;
		this.diskPattern = diskPattern;
	}

	/* 
	 * Setters
	 */

	@Override
	public void setRaid(TPDTemplateValueSetting raid) {
		this.raid = raid;
	}

	@Override
	public void setAvail(TPDTemplateValueSetting avail) {
		this.avail = avail;
	}

	@Override
	public void setSetSize(TPDTemplateValueSetting setSize) {
		this.setSize = setSize;
	}

	@Override
	public void setStepSize(TPDTemplateValueSetting stepSize) {
		this.stepSize = stepSize;
	}

	@Override
	public void setPrefCh(TPDTemplateValueSetting prefCh) {
		this.prefCh = prefCh;
	}

	@Override
	public void setRowSize(TPDTemplateValueSetting rowSize) {
		this.rowSize = rowSize;
	}

	@Override
	public void setDiskPattern(TPDTemplateValueString diskPattern) {
		this.diskPattern = diskPattern;
	}

	/*
	 * Getters
	 */

	@Override
	public TPDTemplateValueSetting getRaid() {
		return raid;
	}

	@Override
	public TPDTemplateValueSetting getAvail() {
		return avail;
	}

	@Override
	public TPDTemplateValueSetting getSetSize() {
		return setSize;
	}

	@Override
	public TPDTemplateValueSetting getStepSize() {
		return stepSize;
	}

	@Override
	public TPDTemplateValueSetting getPrefCh() {
		return prefCh;
	}

	@Override
	public TPDTemplateValueSetting getRowSize() {
		return rowSize;
	}

	@Override
	public TPDTemplateValueString getDiskPattern() {
		return diskPattern;
	}

}
