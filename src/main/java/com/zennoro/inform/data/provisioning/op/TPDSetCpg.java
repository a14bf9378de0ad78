/*
 * Carries the parameters for modifying a CPG: every setting that TPDCpgOp takes, plus an optional
 * new name. The shorter constructor delegates to the longer one with a null new name. The longer
 * one passes all other values to TPDCpgOp unchanged and keeps only newName itself.
 */
package com.zennoro.inform.data.provisioning.op;

import com.zennoro.inform.data.provisioning.TPDSettingValue;

/**
 * <b>
 * The TPDSetCpg operation is a container for parameters of CPG modification operation.
 * </b>
 * 
 * @see com.zennoro.inform.data.provisioning.op.TPDProvisioningOp
 */

public class TPDSetCpg extends TPDCpgOp {
    private static final long serialVersionUID = -1753269636340667616L;

    /*
     * Attributes
     */

    private String newName = null;

    /*
     * Constructors
     */

    public TPDSetCpg() {
    }

    /**
     * For a change that keeps the CPG's name: forwards all twelve values to the longer constructor
     * with newName set to null.
     */
    public TPDSetCpg(String name, int warnAlert, long growthIncrement, long growthWarn,
            long growthLimit, TPDSettingValue raid, TPDSettingValue avail, TPDSettingValue setSize,
            TPDSettingValue stepSize, TPDSettingValue prefCh, TPDSettingValue rowSize,
            String diskPattern) {
        this(name,
                warnAlert,
                growthIncrement,
                growthWarn,
                growthLimit,
                raid,
                avail,
                setSize,
                stepSize,
                prefCh,
                rowSize,
                diskPattern,
                null);
    }

    public TPDSetCpg(String name, int warnAlert, long growthIncrement, long growthWarn,
            long growthLimit, TPDSettingValue raid, TPDSettingValue avail, TPDSettingValue setSize,
            TPDSettingValue stepSize, TPDSettingValue prefCh, TPDSettingValue rowSize,
            String diskPattern, String newName) {
        super(name,
                warnAlert,
                growthIncrement,
                growthWarn,
                growthLimit,
                raid,
                avail,
                setSize,
                stepSize,
                prefCh,
                rowSize,
                diskPattern);

        // newName is the only state this class adds. Null is also its value after the no-argument
        // constructor, and setNewName can change it after construction.
        this.newName = newName;
    }

    /*
     * Setters
     */

    public void setNewName(String newName) {
        this.newName = newName;
    }

    /*
     * Getters
     */

    public String getNewName() {
        return newName;
    }
}
