package com.zennoro.inform.data.upgrade.tpd;

import com.zennoro.inform.data.base.TPDBaseObject;

/**
 * The CLI Command - getmsgcatalog
 * 
 * One message catalog entry: message key and its localized text
 */
public class TPDCmdUpgradeMsgCatalogEntry extends TPDBaseObject {

    /**
     * Key and text start null and stay so until set, so lookups must allow for a missing text.
     */
    private String key = null;
    private String value = null;

    public TPDCmdUpgradeMsgCatalogEntry() {

    }

    public TPDCmdUpgradeMsgCatalogEntry(String UID, String parentUID) {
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
