/*
 * Describes one peer link between two arrays, named by source and destination array UIDs. It also
 * holds the host and peer port ids, a host port name, a status, a boolean flag and the virtual
 * ports carried over the link. Every field is plain state written through setters. The virtual
 * port list starts empty and is handed out and replaced by reference.
 */
package com.zennoro.inform.data.federation.v2;

import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDLpid;
import com.zennoro.inform.data.federation.TPDFederationStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * A federation peer link element.
 * 
 */
public class TPDFederationPeerLinkV2 extends TPDBaseObject {
    private String srcArrayUID = null;
    private String dstArrayUID = null;
    private String oiuHostPortName = null;
    private TPDLpid hostPort = null;
    private TPDLpid peerPort = null;
    /**
     * Starts as an empty list, so a new link reports no virtual ports instead of null.
     * getVirtualPorts returns this same list, so adding to its result changes the link itself.
     */
    private List<TPDFederationPortV2> virtualPorts = new ArrayList<>();
    private TPDFederationStatus stateDescription = null;
    private boolean non3parPeerLink = false;
	
	public String getSrcArrayUID() {
        return srcArrayUID;
    }

    public void setSrcArrayUID(String srcArrayUID) {
        this.srcArrayUID = srcArrayUID;
    }

    public String getDstArrayUID() {
        return dstArrayUID;
    }

    public void setDstArrayUID(String dstArrayUID) {
        this.dstArrayUID = dstArrayUID;
    }
    
    public TPDLpid getHostPort() {
		return hostPort;
	}

	public void setHostPort(TPDLpid hostPort) {
		this.hostPort = hostPort;
	}

	public TPDLpid getPeerPort() {
		return peerPort;
	}

	public void setPeerPort(TPDLpid peerPort) {
		this.peerPort = peerPort;
	}
	
	public List<TPDFederationPortV2> getVirtualPorts() {
		return virtualPorts;
	}

	public void setVirtualPorts(List<TPDFederationPortV2> virtualPorts) {
		this.virtualPorts = virtualPorts;
	}

	public boolean isNon3parPeerLink() { return non3parPeerLink; }

	public void setNon3parPeerLink(boolean non3parPeerLink) { this.non3parPeerLink = non3parPeerLink; }

	public TPDFederationStatus getStateDescription() {return stateDescription;}

	public void setStateDescription(TPDFederationStatus stateDescription) {this.stateDescription = stateDescription;}

	public String getOiuHostPortName() { return oiuHostPortName; }

	public void setOiuHostPortName(String oiuHostPortName) { this.oiuHostPortName = oiuHostPortName; }
}
