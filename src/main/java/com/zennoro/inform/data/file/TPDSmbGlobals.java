/*
 * Holds ten boolean SMB server-wide switches with their defaults, exposes each through a get/set
 * pair, and compares or prints them as a group. Nine flags start true and only signingRequired
 * starts false. The fields are independent: no setter checks or changes another flag, so a
 * combination such as signingRequired true with signingEnabled false is stored as given.
 * equalProperties and toString read all ten flags and nothing else declared here.
 */
package com.zennoro.inform.data.file;

import com.zennoro.inform.data.base.TPDBaseObject;

import org.apache.commons.lang3.builder.EqualsBuilder;

/**
 * Extends TPDBaseObject, yet its equalProperties decides on the flags declared below alone and
 * compares no inherited properties.
 */
public class TPDSmbGlobals extends TPDBaseObject{

    private boolean enableOpLocks           = true;

    private boolean signingEnabled          = true;

    /**
     * Defaults to false, the only one of the ten flags that does not start true;
     * getSigningRequired reports this default until setSigningRequired is called.
     */
    private boolean signingRequired         = false;

    private boolean ignoreWriteThroughRequests = true;

    private boolean supportPersistentHandles= true;

    private boolean smb3DialectEnable       =true;

    private boolean enableSmb2Ad            = true;

    private boolean enableSmbLeases         = true;

    private boolean enableDirLeases         = true;

    private boolean enableSmb2              = true;

    /**
     * @return the enableOpLocks
     */
    public boolean getEnableOpLocks(){
        return enableOpLocks;
    }

    /**
     * @param enableOpLocks the enableOpLocks to set
     */
    public void setEnableOpLocks(boolean enableOpLocks){
        this.enableOpLocks = enableOpLocks;
    }

    /**
     * @return the signingEnabled
     */
    public boolean getSigningEnabled(){
        return signingEnabled;
    }

    /**
     * @param signingEnabled the signingEnabled to set
     */
    public void setSigningEnabled(boolean signingEnabled){
        this.signingEnabled = signingEnabled;
    }

    /**
     * @return the signingRequired
     */
    public boolean getSigningRequired(){
        return signingRequired;
    }

    /**
     * @param signingRequired the signingRequired to set
     */
    public void setSigningRequired(boolean signingRequired){
        this.signingRequired = signingRequired;
    }

    /**
     * @return the ignoreWriteThroughRequests
     */
    public boolean getIgnoreWriteThroughRequests(){
        return ignoreWriteThroughRequests;
    }

    /**
     * @param ignoreWriteThroughRequests the ignoreWriteThroughRequests to set
     */
    public void setIgnoreWriteThroughRequests(boolean ignoreWriteThroughRequests){
        this.ignoreWriteThroughRequests = ignoreWriteThroughRequests;
    }

    /**
     * @return the supportPersistentHandles
     */
    public boolean getSupportPersistentHandles(){
        return supportPersistentHandles;
    }

    /**
     * @param supportPersistentHandles the supportPersistentHandles to set
     */
    public void setSupportPersistentHandles(boolean supportPersistentHandles){
        this.supportPersistentHandles = supportPersistentHandles;
    }

    /**
     * @return the smb3DialectEnable
     */
    public boolean getSmb3DialectEnable(){
        return smb3DialectEnable;
    }

    /**
     * @param smb3DialectEnable the smb3DialectEnable to set
     */
    public void setSmb3DialectEnable(boolean smb3DialectEnable){
        this.smb3DialectEnable = smb3DialectEnable;
    }

    /**
     * @return the enableSmb2Ad
     */
    public boolean getEnableSmb2Ad(){
        return enableSmb2Ad;
    }

    /**
     * @param enableSmb2Ad the enableSmb2Ad to set
     */
    public void setEnableSmb2Ad(boolean enableSmb2Ad){
        this.enableSmb2Ad = enableSmb2Ad;
    }

    /**
     * @return the enableSmbLeases
     */
    public boolean getEnableSmbLeases(){
        return enableSmbLeases;
    }

    /**
     * @param enableSmbLeases the enableSmbLeases to set
     */
    public void setEnableSmbLeases(boolean enableSmbLeases){
        this.enableSmbLeases = enableSmbLeases;
    }

    /**
     * @return the enableDirLeases
     */
    public boolean getEnableDirLeases(){
        return enableDirLeases;
    }

    /**
     * @param enableDirLeases the enableDirLeases to set
     */
    public void setEnableDirLeases(boolean enableDirLeases){
        this.enableDirLeases = enableDirLeases;
    }

    /**
     * @return the enableSmb2
     */
    public boolean getEnableSmb2(){
        return enableSmb2;
    }

    /**
     * @param enablesmb2 the enableSmb2 to set
     */
    public void setEnableSmb2(boolean enablesmb2){
        this.enableSmb2 = enablesmb2;
    }

    @Override
    public boolean equalProperties(Object obj){
        // A null argument is never equal; the identity check comes before the class test, so an
        // instance matches itself without any flag comparison.
        if(obj == null){
            return false;
        }
        if(this == obj){
            return true;
        }
        // Uses an exact class match rather than instanceof, so an instance of a subclass never has
        // equal properties with a plain TPDSmbGlobals, in either direction.
        if(this.getClass() != obj.getClass()){
            return false;
        }
        final TPDSmbGlobals other = (TPDSmbGlobals) obj;

        // EqualsBuilder collects the ten pairwise comparisons, and isEquals is true only if every
        // pair matched; for example, two default instances that differ only in enableDirLeases
        // yield false.
        final EqualsBuilder eb = new EqualsBuilder();
        eb.append(enableOpLocks, other.enableOpLocks);
        eb.append(signingEnabled, other.signingEnabled);
        eb.append(signingRequired, other.signingRequired);
        eb.append(ignoreWriteThroughRequests, other.ignoreWriteThroughRequests);
        eb.append(supportPersistentHandles, other.supportPersistentHandles);
        eb.append(smb3DialectEnable, other.smb3DialectEnable);
        eb.append(enableSmb2Ad, other.enableSmb2Ad);
        eb.append(enableSmbLeases, other.enableSmbLeases);
        eb.append(enableDirLeases, other.enableDirLeases);
        eb.append(enableSmb2, other.enableSmb2);

        return eb.isEquals();
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString(){
        // Builds a single line of the form SmbGlob{enableOpLocks=true; signingEnabled=true; ...;
        // enableSmb2=true}. Values are read through the getters, so a subclass that overrides a
        // getter changes the printed value.
        final StringBuilder buf = new StringBuilder();

        buf.append("SmbGlob{enableOpLocks=" + getEnableOpLocks());

        buf.append("; signingEnabled=" + getSigningEnabled() + "; signingRequired=" + getSigningRequired());
        buf.append("; ignoreWriteThroughRequests=" + getIgnoreWriteThroughRequests());
        buf.append("; supportPersistentHandles=" + getSupportPersistentHandles() + "; smb3DialectEnable=" + getSmb3DialectEnable());
        buf.append("; enableSmb2Ad=" + getEnableSmb2Ad() + "; enableSmbLeases=" + getEnableSmbLeases());
        buf.append("; enableDirLeases=" + getEnableDirLeases() + "; enableSmb2=" + getEnableSmb2());

        // The closing brace is followed by a space, so outputs appended one after another stay
        // separated.
        buf.append("} ");
        return buf.toString();
    }

}
