/*
 * Mutable holder for a set of version numbers: a major, minor and release triple, a four-part
 * agent version, two destination values kept as strings, and an OperatorEnum. It only stores and
 * returns values; nothing here compares versions or applies the operator.
 */
package com.zennoro.inform.oiu.objects;

import com.zennoro.inform.oiu.utils.OperatorEnum;

public class XPFirmwareVO {
    /**
     * Int fields default to 0, so an unset part reads the same as an explicit zero.
     */
    private int             major;
    private int             minor;
    private int             release;
    private int             agentMajor;
    private int             agentMinor;
    private int             agentRelease;
    private int             agentBuild;
    /**
     * Held as strings, unlike the int parts above, so any numeric comparison needs parsing by the
     * caller.
     */
    private String          destFWMajor;
    private String          destFWBuild;
    /**
     * Starts as UNKNOWN rather than null, so getOperator returns a non-null value until
     * setOperator is given null.
     */
    private OperatorEnum    operator = OperatorEnum.UNKNOWN;

    public OperatorEnum getOperator() {
        return operator;
    }

    public void setOperator(OperatorEnum operator) {
        this.operator = operator;
    }

    public int getMajor() {
        return major;
    }

    public void setMajor(int major) {
        this.major = major;
    }

    public int getMinor() {
        return minor;
    }

    public void setMinor(int minor) {
        this.minor = minor;
    }

    public int getRelease() {
        return release;
    }

    public void setRelease(int release) {
        this.release = release;
    }

    public int getAgentMajor() {
        return this.agentMajor;
    }

    public void setAgentMajor(int major) {
        this.agentMajor = major;
    }

    public int getAgentMinor() {
        return this.agentMinor;
    }

    public void setAgentMinor(int minor) {
        this.agentMinor = minor;
    }

    public int getAgentRelease() {
        return this.agentRelease;
    }

    public void setAgentRelease(int release) {
        this.agentRelease = release;
    }

    public int getAgentBuild() {
        return this.agentBuild;
    }

    public void setAgentBuild(int build) {
        this.agentBuild = build;
    }

    public String getDestFWMajor() {
        return this.destFWMajor;
    }

    public void setDestFWMajor(String major) {
        this.destFWMajor = major;
    }

    public String getDestFWBuild() {
        return this.destFWBuild;
    }

    public void setDestFWBuild(String build) {
        this.destFWBuild = build;
    }
}
