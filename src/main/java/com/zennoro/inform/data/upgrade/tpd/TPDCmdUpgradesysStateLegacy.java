/*
 * Narrows the state to five flags, upgdinprog, xferinprog, unpkinprog, expectdisc and masterdisc,
 * which are the only ones used by validation, the summary string and the script-phase test. The
 * getters for the remaining flags are overridden to report 0. Inherited methods that read the
 * fields directly still see whatever the setters stored.
 */
package com.zennoro.inform.data.upgrade.tpd;

/**
 * This class defines the data object for TPD gigabase object corresponding to the legacy upgrade state. 
 */
public class TPDCmdUpgradesysStateLegacy extends TPDCmdUpgradesysState {

	public TPDCmdUpgradesysStateLegacy() {
	}

	public TPDCmdUpgradesysStateLegacy(String UID, String parentUID) {
		super(UID, parentUID);
	}

	/**
	 * Zeroes the five required flags so that validateData passes and getStates begins "upg(0)
	 * xfe(0) unp(0) exp(0)".
	 */
	public void setSuccessValue() {
        setUpgdinprog("0");
        setXferinprog("0");
        setUnpkinprog("0");
        setExpectdisc("0");
        setMasterdisc("0");
        setRebootnode(null);
	}
	
	@Override
	public String getStates() {
		// validate data value
		if (!validateData())
			return null;

		// There is no node list or lastError here, and a null rebootnode is again printed as 9.
		String str = String.format("upg(%d) xfe(%d) unp(%d) exp(%d)--mas(%d) reb(%d) \n", 
		        getUpgdinprog(),
				getXferinprog(), 
				getUnpkinprog(), 
				getExpectdisc(),
				getMasterdisc(), 
				getRebootnode() != null ? getRebootnode() : 9);

		return str;
	}

	@Override
	public boolean isScriptPhase() {
		// Any complete legacy object counts as in the script phase, whatever its flag values.
		return validateData();
	}

	/**
	 * must not be null
	 */
	@Override
	public boolean validateData() {
		if (getUpgdinprog() != null && getXferinprog() != null
				&& getUnpkinprog() != null && getExpectdisc() != null
				&& getMasterdisc() != null) {
			return true;
		}

		return false;
	}
	   
   // not valid for the legacy state
    @Override
    public Integer getErrorfound() {
        // Because getIdle also returns 0, the inherited initFirstPauseFlag never sets its flag for
        // a legacy object.
        return 0;
    }

    @Override
    public Integer getScripterror() {
        return 0;
    }

    @Override
    public Integer getReboottime() {
        return 0;
    }

    @Override
    public Integer getPreupgrade() {
        return 0;
    }

    @Override
    public Integer getPostunpack() {
        return 0;
    }

    @Override
    public Integer getIdle() {
        return 0;
    }

    @Override
    public Integer getPreboot() {
        return 0;
    }

    @Override
    public Integer getRebooting() {
        return 0;
    }

    @Override
    public Integer getPostboot() {
        return 0;
    }

    @Override
    public Integer getFinishing() {
        return 0;
    }

    @Override
    public Integer getPostupgrade() {
        return 0;
    }
}
