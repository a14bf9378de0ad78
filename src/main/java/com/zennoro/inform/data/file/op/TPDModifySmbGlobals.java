/*
 * Carries global SMB settings to change, as a set of boxed Boolean switches with plain getters and
 * setters. Every field starts null, so a caller can tell true, false and unset apart; the
 * no-argument constructor leaves all of them unset and the setters fill only the ones wanted. The
 * long constructor assigns fields from the arguments with matching names, by position.
 */
package com.zennoro.inform.data.file.op;

import com.zennoro.inform.data.base.op.TPDBaseOp;

public class TPDModifySmbGlobals extends TPDBaseOp {

    /**
     * Oplock and signing switches; signingEnabled and signingRequired are stored separately and no
     * combination of them is checked here.
     */
    private Boolean enableOpLocks = null;
    private Boolean signingEnabled = null;
    private Boolean signingRequired = null;

    /**
     * No link between these three flags is enforced; each setter touches only its own field.
     */
    private Boolean ignoreWriteThroughRequests = null;
    private Boolean supportPersistentHandles = null;
    private Boolean smb3DialectEnable = null;

    /**
     * Another group of independent switches, again null until assigned.
     */
    private Boolean enableSmb2Ad = null;
    private Boolean enableSmbLeases = null;
    private Boolean enableDirLeases = null;
    private Boolean enableSmb2 = null;
    private Boolean leave = null;

    /**
     * Leaves every switch null.
     */
    public TPDModifySmbGlobals() {

    }

    /**
     * Every parameter is a Boolean, so the compiler cannot catch arguments in the wrong position;
     * callers must follow the declared order exactly. Passing null for an argument stores null,
     * leaving that setting unset.
     */
    public TPDModifySmbGlobals(Boolean allowsymlinks, Boolean enableoplocks,
            Boolean signingenabled, Boolean signingrequired, Boolean ignorewritethroughrequests,
            Boolean supportpersistenthandles, Boolean smb3dialectenable, Boolean enablesmb2ad,
            Boolean enablesmbleases, Boolean enabledirleases, Boolean dcnusesinotify,
            Boolean enablesmb2) {

        this.enableOpLocks = enableoplocks;
        this.signingEnabled = signingenabled;
        this.signingRequired = signingrequired;
        this.ignoreWriteThroughRequests = ignorewritethroughrequests;
        this.supportPersistentHandles = supportpersistenthandles;
        this.smb3DialectEnable = smb3dialectenable;

        this.enableSmb2Ad = enablesmb2ad;
        this.enableSmbLeases = enablesmbleases;
        this.enableDirLeases = enabledirleases;
        this.enableSmb2 = enablesmb2;
    }

    public Boolean getEnableOpLocks() {
        return enableOpLocks;
    }

    public void setEnableOpLocks(Boolean enableOpLocks) {
        this.enableOpLocks = enableOpLocks;
    }

    public Boolean getSigningEnabled() {
        return signingEnabled;
    }

    public void setSigningEnabled(Boolean signingEnabled) {
        this.signingEnabled = signingEnabled;
    }

    public Boolean getSigningRequired() {
        return signingRequired;
    }

    public void setSigningRequired(Boolean signingRequired) {
        this.signingRequired = signingRequired;
    }

    public Boolean getIgnoreWriteThroughRequests() {
        return ignoreWriteThroughRequests;
    }

    public void setIgnoreWriteThroughRequests(Boolean ignoreWriteThroughRequests) {
        this.ignoreWriteThroughRequests = ignoreWriteThroughRequests;
    }

    public Boolean getSupportPersistentHandles() {
        return supportPersistentHandles;
    }

    public void setSupportPersistentHandles(Boolean supportPersistentHandles) {
        this.supportPersistentHandles = supportPersistentHandles;
    }

    public Boolean getSmb3DialectEnable() {
        return smb3DialectEnable;
    }

    public void setSmb3DialectEnable(Boolean smb3DialectEnable) {
        this.smb3DialectEnable = smb3DialectEnable;
    }

    public Boolean getEnableSmb2Ad() {
        return enableSmb2Ad;
    }

    public void setEnableSmb2Ad(Boolean enableSmb2Ad) {
        this.enableSmb2Ad = enableSmb2Ad;
    }

    public Boolean getEnableSmbLeases() {
        return enableSmbLeases;
    }

    public void setEnableSmbLeases(Boolean enableSmbLeases) {
        this.enableSmbLeases = enableSmbLeases;
    }

    public Boolean getEnableDirLeases() {
        return enableDirLeases;
    }

    public void setEnableDirLeases(Boolean enableDirLeases) {
        this.enableDirLeases = enableDirLeases;
    }

    /**
     * Independent of smb3DialectEnable and enableSmb2Ad; setting this one does not change the
     * others.
     */
    public Boolean getEnableSmb2() {
        return enableSmb2;
    }

    public void setEnableSmb2(Boolean enableSmb2) {
        this.enableSmb2 = enableSmb2;
    }

}
