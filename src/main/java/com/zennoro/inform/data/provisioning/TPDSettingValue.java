/*
 * One choice for a setting: display text, command text, an actual numeric value, a raid and a
 * default flag. Equality and hashing use only actual, so values that differ in other fields count
 * as the same.
 */
package com.zennoro.inform.data.provisioning;

import com.zennoro.inform.util.TPDI18N;

import java.io.Serializable;

public class TPDSettingValue implements Serializable {
    
    private static final long serialVersionUID = 1993155003672604312L;
        
    /**
     * Actual value stamped on the placeholder from makeUnknownDefault; findByActual(-100) on a
     * setting holding that placeholder returns it.
     */
    public static int UNKNOWN_DEFAULT_ACTUAL = -100;
    
    private int raid = -1;
    private String display = null;
    private String cmd = null;
    private int actual = -1;
    private boolean deefault = false;
    /**
     * Filled by TPDSetting.setValues from the owning setting's cmdOption, and null until then.
     */
    private String cmdOption = null; // convenience field
    
    public TPDSettingValue() {
    }
    
    // setters
    public void setRaid(int raid) {
        this.raid = raid;
    }
    
    public void setDisplay(String display) {
        this.display = display;
    }
    
    public void setCmd(String cmd) {
        this.cmd = cmd;
    }
    
    public void setDefault(boolean deefault) {
        this.deefault = deefault;
    }
    
    public void setActual(int actual) {
        this.actual = actual;
    }

    public void setCmdOption(String cmdOption) {
        this.cmdOption = cmdOption;
    }

    // getters
    public int getRaid() {
        return this.raid;
    }
    
    public String getDisplay() {
        return this.display;
    }
    
    public String getCmd() {
        return this.cmd;
    }
    
    public boolean isDefault() {
        return this.deefault;
    }
    
    public int getActual() {
        return this.actual;
    }
    
    public String getCmdOption() {
        return this.cmdOption;
    }
        
    @Override
    public int hashCode() {
        // Matches equals, so an equal actual gives an equal hash; e.g. both values with actual 7
        // hash to 7.
        return actual;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof TPDSettingValue)) {
            return false;
        }
        TPDSettingValue other = (TPDSettingValue)obj;
        // In a HashSet, of two values with actual 2 but different raid, only the first one added
        // is kept.
        return actual == other.actual; // only care about actual
    }
    
    public static TPDSettingValue makeUnknownDefault() {
        // The placeholder keeps raid -1 and a null cmd; only display, actual and the default flag
        // are set.
        TPDSettingValue setting = new TPDSettingValue();
        setting.setDisplay(TPDI18N.SYSTEM_DEFAULT());
        setting.setActual(TPDSettingValue.UNKNOWN_DEFAULT_ACTUAL);
        setting.setDefault(true);
        return setting;
    }
        
}
