/*
 * Holds one PM target: the source port it uses, the node and port WWNs, and its state. Fields are
 * filled through setters after construction and read back through getters. Nothing is checked or
 * defaulted, so any getter returns null until its setter has run.
 */
package com.zennoro.inform.data.pm;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDLpid;
import com.zennoro.inform.data.base.TPDXlatType;

import java.math.BigInteger;

@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property="@class")
public class TPDPMTarget extends TPDBaseObject{	
	
	private static final long serialVersionUID = -5838428296441698887L;

	/** InServ SRC port information */
	private TPDLpid port	= null;
	
    /** array node WWN */
    private BigInteger nodeWWN = null;

    /** FC array port WWN */
    private BigInteger portWWN = null;
    
    /** PM states */
    private TPDXlatType state = null;
    
    public void setPort(TPDLpid port) {
    	this.port = port;
    }
    
    public void setNodeWWN(BigInteger nodeWWN) {
    	this.nodeWWN = nodeWWN;
    }
    
    public void setPortWWN(BigInteger portWWN) {
    	this.portWWN = portWWN;
    }
    
    public void setState(TPDXlatType state) {
    	this.state = state;
    }
    
    public TPDLpid getPort() {
    	return this.port;
    }
    
    public BigInteger getNodeWWN() {
    	return this.nodeWWN;
    }
    
    public BigInteger getPortWWN() {
    	return this.portWWN;
    }
    
    public TPDXlatType getState() {
    	return this.state;
    }
}
