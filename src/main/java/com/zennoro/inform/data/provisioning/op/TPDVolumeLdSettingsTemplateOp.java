/*
 * Volume template that adds logical-disk layout values (RAID, availability, set size, step size,
 * preferred chunklets, row size and disk pattern) to the type, size, snapshot, host and geometry
 * values kept by TPDVolumeTemplateOp. Each layout value is a template value object, and null means
 * the template does not define it. The accessors implement TPDLdSettingsTemplateIfc, so code
 * written against that interface reads and writes these same fields. The class is abstract and has
 * no logic beyond storing the values.
 */
package com.zennoro.inform.data.provisioning.op;

import com.zennoro.inform.data.provisioning.TPDTemplateValueBool;
import com.zennoro.inform.data.provisioning.TPDTemplateValueEnum;
import com.zennoro.inform.data.provisioning.TPDTemplateValueNumber;
import com.zennoro.inform.data.provisioning.TPDTemplateValueSetting;
import com.zennoro.inform.data.provisioning.TPDTemplateValueString;

public abstract class TPDVolumeLdSettingsTemplateOp extends TPDVolumeTemplateOp implements TPDLdSettingsTemplateIfc {
	private static final long serialVersionUID = 387828006259456817L;


	/**
	 * All layout values start null when the no-argument constructor is used.
	 */
	private TPDTemplateValueSetting raid = null;
	private TPDTemplateValueSetting avail = null;
	private TPDTemplateValueSetting setSize = null;
	private TPDTemplateValueSetting stepSize = null;
	private TPDTemplateValueSetting prefCh = null;
	private TPDTemplateValueSetting rowSize = null;
	private TPDTemplateValueString diskPattern = null;

	protected TPDVolumeLdSettingsTemplateOp() {
	}

	protected TPDVolumeLdSettingsTemplateOp(String name, String description, boolean notListedPropsRO, TPDTemplateValueEnum tpType, TPDTemplateValueNumber userSize, TPDTemplateValueSetting raid, TPDTemplateValueSetting avail, TPDTemplateValueSetting setSize, TPDTemplateValueSetting stepSize, TPDTemplateValueSetting prefCh, TPDTemplateValueSetting rowSize, TPDTemplateValueBool staleSnapshot, TPDTemplateValueBool oneHost, TPDTemplateValueString diskPattern, TPDTemplateValueNumber spt, TPDTemplateValueNumber hpc, TPDTemplateValueNumber ssz) {
		// Type, size, snapshot, host and geometry values go to the parent template, and only the
		// layout values are kept here.
		super(name, description, notListedPropsRO, tpType, userSize, staleSnapshot, oneHost, spt, hpc, ssz);
		this.raid = raid;
		this.avail = avail;
		this.setSize = setSize;
		this.stepSize = stepSize;
		this.prefCh = prefCh;
		this.rowSize = rowSize;
		this.diskPattern = diskPattern;
	}

	/**
	 * Each setter replaces the stored value object outright; passing null clears that setting from
	 * the template.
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
