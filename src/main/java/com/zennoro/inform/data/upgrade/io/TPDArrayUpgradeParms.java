/*
 * Carries the request parameters of an upgrade or check call: the action, the kind of check or
 * upgrade, and the package. A JSON library fills it through the setters, and the enums list the
 * accepted values for each choice.
 */
package com.zennoro.inform.data.upgrade.io;

/**
 * 
 * Class that contains all input parms coming from POST. It is populated by Json library from json string.
 */
public class TPDArrayUpgradeParms {
    
    public enum ActionType
    {
        upgrade,
        check
    }
    
    public enum UpgradeType
    {
        simple,
        offline,
        patch
    }
    
    public enum CheckType
    {
        pre,
        upgrade,
        post
    }
    
    public ActionType getAction() {
        return action;
    }

    public void setAction(ActionType action) {
        this.action = action;
    }

    public CheckType getChecktype() {
        return checktype;
    }

    public void setChecktype(CheckType checktype) {
        this.checktype = checktype;
    }

    public UpgradeType getUpgradetype() {
        return upgradetype;
    }

    public void setUpgradetype(UpgradeType upgradetype) {
        this.upgradetype = upgradetype;
    }

    public String getPkg() {
        return pkg;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    /**
     * All four stay null when the request leaves them out, so callers must check for null before
     * use.
     */
    private ActionType action = null;
    private CheckType checktype = null;
    private UpgradeType upgradetype = null;
    private String pkg;
}
