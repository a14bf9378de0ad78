/*
 * Groups the selectable values of one setting under a translated type and a command option, and
 * finds values by raid or by actual value. setValues copies the command option onto each value, so
 * setCmdOption must be called first.
 */
package com.zennoro.inform.data.provisioning;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.zennoro.inform.data.base.TPDXlatType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@JsonTypeInfo(
    use = JsonTypeInfo.Id.CLASS,
    include = JsonTypeInfo.As.PROPERTY,
    property = "@class")
public class TPDSetting implements Serializable {
    
    private static final long serialVersionUID = 1996500500623784072L;

    private TPDXlatType type = null;
    private String cmdOption = null;
    private List<TPDSettingValue> values = null;
    
    public TPDSetting() {
    }
    
    public void setType(TPDXlatType type) {
        this.type = type;
    }

    public void setCmdOption(String cmdOption) {
        this.cmdOption = cmdOption;
    }

    /**
     * setCmdOption does not update values already stored, so calling it after setValues leaves
     * them with the old option. A null element in the list throws here.
     */
    public void setValues(List<TPDSettingValue> values) {
        this.values = values;
        // set cmdOption on values
        if (values != null) {
            for (TPDSettingValue value : values) {
                value.setCmdOption(cmdOption);
            }
        }
    }
    
    public TPDXlatType getType() {
        return type;
    }
    
    public String getCmdOption() {
        return cmdOption;
    }
    
    public List<TPDSettingValue> getValues() {
        return values;
    }

    /**
     * Returns a new list of the values whose raid equals the argument. The list is empty if none
     * match, and the method returns null when no values are set.
     */
    public List<TPDSettingValue> getValues(int raid) {
        if (values == null) {
            return null;
        }
        List<TPDSettingValue> all = Collections.synchronizedList(new ArrayList<TPDSettingValue>());
        for (TPDSettingValue value : values) {
            if (value.getRaid() == raid) {
                all.add(value);
            }
        }
        return all;
    }
    
    public TPDSettingValue findByActual(long actual) {
        return findByActual(actual, -1);
    }
    
    public TPDSettingValue findByActual(long actual, int raid) {
        List<TPDSettingValue> rvalues = null;
        // -1 means any raid, so the full list is scanned. Otherwise, e.g. for raid 5, only values
        // with raid 5 are scanned, and the first one with a matching actual wins.
        if (raid != -1) {
            rvalues = getValues(raid);
        } else {
            rvalues = values;
        }
        if (rvalues == null) {
            return null;
        }
        for (TPDSettingValue value : rvalues) {
            if (value.getActual() == actual) {
                return value;
            }
        }
        return null;
    }
    
}
