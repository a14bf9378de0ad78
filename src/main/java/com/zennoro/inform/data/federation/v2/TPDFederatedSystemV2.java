/*
 * Holds one member array of a federation as a mutable bean: its version, model, a type tag, a
 * zoning flag, a status and four federation ports. The host and peer ports each have a paired
 * port, and this class keeps no link between the four references. getName falls back to the array
 * UID inherited from the base object when no name is set, so callers still get an identifier for
 * an unnamed member.
 */
package com.zennoro.inform.data.federation.v2;

import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.federation.TPDFederationStatus;

import org.apache.commons.lang3.StringUtils;

/**
 * A Federated System element.
 */
public class TPDFederatedSystemV2 extends TPDBaseObject {
	
    private TPDFederationPortV2 hostPort = null;
    private TPDFederationPortV2 hostPairedPort = null;
    private TPDFederationPortV2 peerPort = null;
    private TPDFederationPortV2 peerPairedPort = null;
	
    private String version = null;
    private String model = null; // array model of this array
    
    /**
     * Starts as "FED" and is protected, so a subclass can read it directly. setType replaces it
     * with any value, null included, and does no check.
     */
    protected String type = "FED";
    
    private TPDFederationStatus stateDescription = null;
    
    /**
     * Package-private rather than private, so other classes in this package can read and write it
     * directly as well as through the accessors.
     */
    boolean isSmartSANZoned = false;

    public TPDFederatedSystemV2() {
    }
    
    /**
     * Returns the name, or the array UID if no name is set.
     */
    @Override
    public String getName(){
        // isNotEmpty treats null and "" alike, so either one makes the name fall back to the array
        // UID. For example, a name of "" returns getArrayUID(), which is itself null if no array
        // UID was set.
        if ( StringUtils.isNotEmpty(super.getName()) ) {
            return super.getName();
        }
        return getArrayUID();
    }
    
    public String getVersion(){
        return this.version;
    }
    
    public void setVersion(String version){
       this.version = version;     
    }
    
    public String getModel(){
        return this.model;
    }
    
    public void setModel(String model) {
        this.model = model;
    }
    
    public boolean isSmartSANZoned() { return isSmartSANZoned; }
    
    public void setIsSmartSANZoned(boolean isSmartSANZoned) { this.isSmartSANZoned = isSmartSANZoned; }
    
    public String getType(){
        return this.type;
    }
    
    public void setType(String type) {
        this.type = type;
    }
    
    public TPDFederationPortV2 getHostPort() {
        return hostPort;
    }
    public void setHostPort(TPDFederationPortV2 hostPort) {
        this.hostPort = hostPort;
    }

    public TPDFederationPortV2 getHostPairedPort() {
        return hostPairedPort;
    }
    public void setHostPairedPort(TPDFederationPortV2 hostPairedPort) {
        this.hostPairedPort = hostPairedPort;
    }

    public TPDFederationPortV2 getPeerPort() {
        return peerPort;
    }
    public void setPeerPort(TPDFederationPortV2 peerPort) {
        this.peerPort = peerPort;
    }

    public TPDFederationPortV2 getPeerPairedPort() {
        return peerPairedPort;
    }
    public void setPeerPairedPort(TPDFederationPortV2 peerPairedPort) {
        this.peerPairedPort = peerPairedPort;
    }
    
    public TPDFederationStatus getStateDescription() {
        return stateDescription;
    }
    public void setStateDescription(TPDFederationStatus stateDescription) {
        this.stateDescription = stateDescription;
    }
}
