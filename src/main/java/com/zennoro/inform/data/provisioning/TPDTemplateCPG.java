/*
 * Holds a template made of four numeric growth and warning settings, added to what TPDTemplate
 * holds. Each setting is a TPDTemplateValueNumber with its own readOnly and unspecified flags. The
 * fields start null and are filled only through the setters, and the getters hand back the stored
 * objects themselves. equalProperties runs the TPDTemplate comparison first, then compares the
 * four values pairwise through TPDCompareUtil.
 */
package com.zennoro.inform.data.provisioning;

import com.zennoro.inform.data.util.TPDCompareUtil;

public class TPDTemplateCPG extends TPDTemplate {

	private static final long serialVersionUID = 1L;

	/**
	 * Each of these stays null until its setter runs, and a null is handed to TPDCompareUtil
	 * unchanged during comparison.
	 */
	private TPDTemplateValueNumber growthIncrProp = null;
	private TPDTemplateValueNumber growthLimitProp = null;
	private TPDTemplateValueNumber growthWarnProp = null;
	private TPDTemplateValueNumber warnAlertProp = null;

	public TPDTemplateCPG() {
	}
	
	public TPDTemplateCPG(String UID, String parentUID) {
		super(UID, parentUID);
	}

	public void setGrowthIncrProp(TPDTemplateValueNumber growthIncrProp) {
		this.growthIncrProp = growthIncrProp;
	}

	public void setGrowthLimitProp(TPDTemplateValueNumber growthLimitProp) {
		this.growthLimitProp = growthLimitProp;
	}

	public void setGrowthWarnProp(TPDTemplateValueNumber growthWarnProp) {
		this.growthWarnProp = growthWarnProp;
	}

	public void setWarnAlertProp(TPDTemplateValueNumber warnAlertProp) {
		this.warnAlertProp = warnAlertProp;
	}

	public TPDTemplateValueNumber getGrowthIncrProp() {
		return this.growthIncrProp;
	}

	public TPDTemplateValueNumber getGrowthLimitProp() {
		return this.growthLimitProp;
	}

	public TPDTemplateValueNumber getGrowthWarnProp() {
		return this.growthWarnProp;
	}

	public TPDTemplateValueNumber getWarnAlertProp() {
		return this.warnAlertProp;
	}

	@Override
	public boolean equalProperties(Object obj) {
		if (obj == null)
			return false;

		if (!(obj instanceof TPDTemplateCPG))
			return false;

		// A subclass instance also passes the instanceof test above; the TPDTemplate part is
		// compared before any of the four values.
		if (!super.equalProperties(obj))
			return false;

		TPDTemplateCPG other = (TPDTemplateCPG) obj;

		if (!TPDCompareUtil.equalProperties(this.growthIncrProp, other.growthIncrProp))
			return false;

		if (!TPDCompareUtil.equalProperties(this.growthLimitProp, other.growthLimitProp))
			return false;

		if (!TPDCompareUtil.equalProperties(this.growthWarnProp, other.growthWarnProp))
			return false;

		if (!TPDCompareUtil.equalProperties(this.warnAlertProp, other.warnAlertProp))
			return false;

		return true;
	}

}
