/*
 * Template form of CPG creation: alongside the LD-setting template values held by
 * TPDLdSettingsTemplateOp, it carries the warning-alert value and three growth values as
 * TPDTemplateValueNumber objects. Unlike TPDCpgOp, these values are returned exactly as stored,
 * with no unit conversion or -1 handling. The class is final, so no subclass can alter that
 * behaviour.
 */
package com.zennoro.inform.data.provisioning.op;

import com.zennoro.inform.data.provisioning.TPDTemplateValueNumber;
import com.zennoro.inform.data.provisioning.TPDTemplateValueSetting;
import com.zennoro.inform.data.provisioning.TPDTemplateValueString;

public final class TPDCreateSetTemplateCpg extends TPDLdSettingsTemplateOp {
	private static final long serialVersionUID = -2787123797253031398L;
	
	/**
	 * Each stays null until the full constructor or its setter supplies it; the no-argument
	 * constructor leaves all four null.
	 */
	private TPDTemplateValueNumber warnAlert = null;
	private TPDTemplateValueNumber growthIncrement = null;
	private TPDTemplateValueNumber growthWarn = null;
	private TPDTemplateValueNumber growthLimit = null;

	public TPDCreateSetTemplateCpg() {
	}
	
	public TPDCreateSetTemplateCpg(String name, String description, boolean notListedPropsRO, TPDTemplateValueSetting raid, TPDTemplateValueSetting avail, TPDTemplateValueSetting setSize, TPDTemplateValueSetting stepSize, TPDTemplateValueSetting prefCh, TPDTemplateValueSetting rowSize, TPDTemplateValueString diskPattern, TPDTemplateValueNumber warnAlert, TPDTemplateValueNumber growthIncrement, TPDTemplateValueNumber growthWarn, TPDTemplateValueNumber growthLimit) {
		// The name, description, notListedPropsRO flag, six LD-setting templates and diskPattern
		// go to the parent; only the four CPG-specific values are kept in this class.
		super(name, description, notListedPropsRO, raid, avail, setSize, stepSize, prefCh, rowSize, diskPattern);
		
		this.warnAlert = warnAlert;
		this.growthIncrement = growthIncrement;
		this.growthWarn = growthWarn;
		this.growthLimit = growthLimit;
	}
	
	public void setWarnAlert(TPDTemplateValueNumber warnAlert) {
		this.warnAlert = warnAlert;
	}

	public void setGrowthIncrement(TPDTemplateValueNumber growthIncrement) {
		this.growthIncrement = growthIncrement;
	}

	public void setGrowthWarn(TPDTemplateValueNumber growthWarn) {
		this.growthWarn = growthWarn;
	}

	public void setGrowthLimit(TPDTemplateValueNumber growthLimit) {
		this.growthLimit = growthLimit;
	}

	public TPDTemplateValueNumber getWarnAlert() {
		return warnAlert;
	}
	
	public TPDTemplateValueNumber getGrowthIncrement() {
		return growthIncrement;
	}

	public TPDTemplateValueNumber getGrowthWarn() {
		return growthWarn;
	}

	public TPDTemplateValueNumber getGrowthLimit() {
		return growthLimit;
	}
}
