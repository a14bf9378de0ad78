/*
 * Describes a remote copy link to a named target and renders it as an argument string. The link
 * comes either from a local and remote port pair or from an existing TPDRemoteCopyLink. Both paths
 * settle the local LPID, the remote address and whether the link is Fibre Channel or IP.
 * toOperationString then picks the FC or IP layout based on that type.
 */
package com.zennoro.inform.data.rc.op;

import com.zennoro.inform.data.base.TPDLpid;
import com.zennoro.inform.data.base.op.TPDBaseOp;
import com.zennoro.inform.data.port.TPDFCPort;
import com.zennoro.inform.data.port.TPDPort;
import com.zennoro.inform.data.port.TPDPortType;
import com.zennoro.inform.data.port.TPDRCIPPort;
import com.zennoro.inform.data.rc.TPDRemoteCopyLink;

/**
 * A remote copy link operation.
 */
public class TPDRCopyLinkOp extends TPDBaseOp { 
    private static final long serialVersionUID = 5702090828287717073L;

    private TPDPort localPort = null;
    private TPDPort remotePort = null;

    private TPDLpid localLpid = null;
    private String remoteAddress = null;
    
    private boolean typeFC = true;
    private boolean useNodeOnly = false;
    private boolean noPrefixIP = false;
    
    private String linkUID  = null;

    /**
     * The checks run in order: target name, both ports, then equal port types. Any failure throws
     * a RuntimeException after the base constructor has already run with the name.
     */
    public TPDRCopyLinkOp(String targetName, TPDPort localPort, TPDPort remotePort) {
        super(targetName);

        if (targetName == null) {
            throw new RuntimeException("Target name is required");
        }

        if (localPort == null || remotePort == null) {
            throw new RuntimeException("Both local and remote ports are required!");
        }

        if (localPort.getType() != remotePort.getType()) {
            throw new RuntimeException("Local and remote ports must be of the same type");
        }

        this.localPort = localPort;
        this.localLpid = localPort.getLpid();

        // Only an RCFC port counts as Fibre Channel. Every other type takes the IP path, and the
        // remote port is then cast to TPDRCIPPort.
        if (localPort.getType() == TPDPortType.RCFC) {
            this.typeFC = true;
        } else {
            this.typeFC = false;
        }

        this.remotePort = remotePort;

        if (typeFC) {
            // The WWN is written in base 16 and upper-cased, the form the FC argument string
            // carries.
            this.remoteAddress = ((TPDFCPort)remotePort).getPortWWN().toString(16).toUpperCase();

        } else {
        	this.remoteAddress =((TPDRCIPPort)remotePort).getActiveIPAddress();
        }
    }

    /**
     * Ports stay null on this path; only the LPID, the address and the link UID are copied from
     * the link. The target name checked below is the inherited name field, set through super.
     */
    public TPDRCopyLinkOp(TPDRemoteCopyLink link) {
        super(link.getTarget());
        this.localLpid = link.getLpid();
        this.remoteAddress = link.getAddress();
        this.linkUID = link.getUID();

        if (name == null) {
            throw new RuntimeException("Target name is required");
        }

        if (localLpid == null) {
            throw new RuntimeException("Local port LPID is required");
        }

        if (remoteAddress == null) {
            throw new RuntimeException("Remote address is required");
        }

        // A dotted address is an IP address, otherwise a FC WWN.
        if (remoteAddress.contains(".")) {
        	typeFC = false;
        } else {
        	typeFC = true;
        }
        
        
        // A port value of -1 in the LPID selects node-only addressing for IP links.
        if (localLpid != null && localLpid.getPort() == -1) {
            this.useNodeOnly = true;
        }
    }

    public void setUseNodeOnly(boolean useNodeOnly) {
        this.useNodeOnly = useNodeOnly;
    }

    /**
     * This setter is the only way to turn off the prefix; both constructors leave it false.
     */
    public void setNoPrefixIP(boolean noPrefixIP) {
        this.noPrefixIP = noPrefixIP;
    }


    public boolean isUseNodeOnly() {
        return useNodeOnly;
    }

    public TPDPort getLocalPort() {
        return localPort;
    }

    public TPDPort getRemotePort() {
        return remotePort;
    }

    public String getRemoteAddress() {
        return remoteAddress;
    }
    
    public TPDLpid getLocalLPID() {
        return localLpid;
    }

    public boolean isFC() {
    	return typeFC;
    }

    public String toOperationString() {
        if (typeFC) {
            return toStringFC();
        } else {
            return toStringIP();
        }
    }

    /**
     * Example: node 1, slot 2, port 3 and address 5000ABCD give "1 2 3 5000ABCD". The node-only
     * and prefix flags play no part in this layout.
     */
    private String toStringFC() {
        StringBuilder buf = new StringBuilder();

        buf.append(this.localLpid.getNode());
        buf.append(" ").append(this.localLpid.getSlot());
        buf.append(" ").append(this.localLpid.getPort());
        buf.append(" ").append(this.remoteAddress);

        return buf.toString();
    }

    private String toStringIP() {
        StringBuilder buf = new StringBuilder();

        // Examples with node 1, slot 2 and port 3: by default "NSP 1 2 3 addr", with useNodeOnly
        // "NODEIP 1 addr", and with noPrefixIP "1 addr" whatever useNodeOnly holds.
        if (!noPrefixIP) {
            if (useNodeOnly) {
                buf.append("NODEIP ");
            } else {
                buf.append("NSP ");
            }
        }

        buf.append(this.localLpid.getNode());
        if (!noPrefixIP && !useNodeOnly) {
            buf.append(" ").append(this.localLpid.getSlot());
            buf.append(" ").append(this.localLpid.getPort());
        }
        buf.append(" ").append(remoteAddress);

        return buf.toString();
    }

	public String getLinkUID() {
		return linkUID;
	}

	public void setLinkUID(String linkUID) {
		this.linkUID = linkUID;
	}


}
