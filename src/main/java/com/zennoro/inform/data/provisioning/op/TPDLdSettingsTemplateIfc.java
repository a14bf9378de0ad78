package com.zennoro.inform.data.provisioning.op;

import com.zennoro.inform.data.provisioning.TPDTemplateValueSetting;
import com.zennoro.inform.data.provisioning.TPDTemplateValueString;

/**
 * Accessors for the LD settings of a template: RAID, AVAIL, set size, step size, preferred chunklets,
 * row size and disk pattern.
 */
public interface TPDLdSettingsTemplateIfc
{
	/**
	 * Each setter takes the whole template value object; passing null clears that setting, so no
	 * selection limit is applied for it.
	 */
	public void setRaid(TPDTemplateValueSetting raid);

	public void setAvail(TPDTemplateValueSetting avail);

	public void setSetSize(TPDTemplateValueSetting setSize);

	public void setStepSize(TPDTemplateValueSetting stepSize);

	public void setPrefCh(TPDTemplateValueSetting prefCh);

	public void setRowSize(TPDTemplateValueSetting rowSize);

	public void setDiskPattern(TPDTemplateValueString diskPattern);

	/*
	 * Getters
	 */

	public TPDTemplateValueSetting getRaid();

	public TPDTemplateValueSetting getAvail();

	public TPDTemplateValueSetting getSetSize();

	public TPDTemplateValueSetting getStepSize();

	public TPDTemplateValueSetting getPrefCh();

	public TPDTemplateValueSetting getRowSize();

	/**
	 * Unlike the other settings, the disk pattern is held as a string template value and not as a
	 * setting value.
	 */
	public TPDTemplateValueString getDiskPattern();
}
