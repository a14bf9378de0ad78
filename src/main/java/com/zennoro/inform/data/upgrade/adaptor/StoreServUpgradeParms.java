/*
 * Holds the options for one upgrade or check request: an action, a type within that action, an
 * online or offline mode, a package name, lists of workarounds and prechecks, and two flags.
 * Callers fill it through setters and read it back. isAdvancedUpgrade is the only value it
 * derives.
 */
package com.zennoro.inform.data.upgrade.adaptor;

import java.util.ArrayList;
import java.util.List;

public class StoreServUpgradeParms {
	/**
	 * The type constants from here to TYPE_ADVANCED go with ACTION_UPGRADE; TYPE_PRE and TYPE_POST
	 * go with ACTION_CHECK.
	 */
	public static final String ACTION_UPGRADE = "upgrade";
	public static final String TYPE_PATCH = "patch";
	public static final String TYPE_SIMPLE = "simple";
	public static final String TYPE_OFFLINE = "offline";
	public static final String TYPE_REVERT_MU = "revertmu";
	public static final String TYPE_REVERT_PATCH = "revertpatch";
	public static final String TYPE_ADV_RECOVER_RESUME = "advanced_next";
	public static final String TYPE_RECOVER_REVERT = "recover_revert";
	public static final String TYPE_RECOVER_RESUME = "recover_resume";
	public static final String TYPE_ADVANCED = "advanced";

	public static final String ACTION_CHECK = "check";
	public static final String TYPE_PRE = "pre";
	public static final String TYPE_POST = "post";

	public static final String TYPE_ADMITHW = "admithw";

	public static final String UPGRADETYPE_OFFLINE = "offline";
	public static final String UPGRADETYPE_ONLINE = "online";

	private boolean isAdvancedOperation = false;
	private String action = null;
	private String type = null;
	private String upgradetype = null;
	private String pkgName = null;
	/**
	 * Stays true until setRunAdmithw(false) is called.
	 */
	private boolean runAdmithw = true;
	private List<String> workarounds = new ArrayList<String>();
	private List<String> precheckList = new ArrayList<String>();

	public boolean isRunAdmithw() {
		return runAdmithw;
	}

	public void setRunAdmithw(boolean runAdmithw) {
		this.runAdmithw = runAdmithw;
	}

	public String getUpgradetype() {
		return upgradetype;
	}

	public void setUpgradetype(String upgradetype) {
		this.upgradetype = upgradetype;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPkgName() {
		return pkgName;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	/**
	 * A non-null list is kept by reference and not copied, so later changes the caller makes to it
	 * show through here. Null empties the list already held instead of storing null, so the getter
	 * never returns null.
	 */
	public void setUpgradeWorkarounds(List<String> workarounds) {
		if (workarounds != null)
			this.workarounds = workarounds;
		else
			this.workarounds.clear();
	}

	public List<String> getUpgradeWorkarounds() {
		return this.workarounds;
	}

	public void setPrecheckList(List<String> precheckList) {
		if (precheckList != null)
			this.precheckList = precheckList;
		else
			this.precheckList.clear();
	}

	public List<String> getPrecheckList() {
		return this.precheckList;
	}

	/**
	 * True only for type advanced or advanced_next. Type must be set first, because equals is
	 * called on it.
	 */
	public boolean isAdvancedUpgrade() {
		return type.equals(TYPE_ADVANCED) || type.equals(TYPE_ADV_RECOVER_RESUME);

	}

	/**
	 * This flag is kept apart from type; isAdvancedUpgrade does not read it.
	 */
	public boolean getAdvancedOperation() {
		return this.isAdvancedOperation;
	}
	public void setAdvancedOperation(boolean isAdvancedOperation) {
		this.isAdvancedOperation = isAdvancedOperation;
	}
}
