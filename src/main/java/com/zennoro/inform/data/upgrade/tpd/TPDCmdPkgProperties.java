/*
 * Holds one key and value pair of a staged package as a base object with its own UID and parent
 * UID; both fields stay null until their setters run.
 */
package com.zennoro.inform.data.upgrade.tpd;

import com.zennoro.inform.data.base.TPDBaseObject;

/**
 * The CLI Command - getstagedproperty
 * 
 * One "key=value" property of a staged package
 */
public class TPDCmdPkgProperties extends TPDBaseObject {

    private String key = null;
    private String value = null;

    public TPDCmdPkgProperties() {

    }

    /**
     * Passes both ids to the base object unchanged.
     */
    public TPDCmdPkgProperties(String UID, String parentUID) {
        super(UID, parentUID);
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
