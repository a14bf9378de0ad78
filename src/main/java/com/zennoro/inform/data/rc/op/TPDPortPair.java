/*
 * Pairs a local and a remote port of the same type to form one remote-copy link, and renders the
 * pair as text. The constructor rejects a missing port and ports of different types, so later
 * methods assume both are present and of one type. toString chooses the fibre-channel form for
 * RCFC ports and the IP form for every other type, casting the remote port to TPDFCPort or
 * TPDRCIPPort. TPDModifyRCopyTarget reads the local port, the remote port and the node-only flag
 * when it builds link operations.
 */
package com.zennoro.inform.data.rc.op;

import com.zennoro.inform.data.base.TPDLpid;
import com.zennoro.inform.data.port.TPDFCPort;
import com.zennoro.inform.data.port.TPDPort;
import com.zennoro.inform.data.port.TPDPortType;
import com.zennoro.inform.data.port.TPDRCIPPort;

import java.math.BigInteger;

public class TPDPortPair {
    private TPDPort local = null;
    private TPDPort remote = null;
    /**
     * Only affects the IP form: when true, the text names just the local node.
     */
    private boolean useNodeOnly = false;

    public TPDPortPair(TPDPort local, TPDPort remote) {
	// Fails at construction with an unchecked RuntimeException rather than leaving a half-built
	// pair.
	if ((local == null) || (remote == null)) {
	    throw new RuntimeException("Both local and remote ports are required!");
	}
	// Because both types match, the type of the local port alone stands for the pair.
	if (local.getType() != remote.getType()) {
	    throw new RuntimeException("Only same type ports are allowed in the pair");
	}
	this.local = local;
	this.remote = remote;
    }

    public void setUseNodeOnly(boolean useNodeOnly) {
	this.useNodeOnly = useNodeOnly;
    }

    public TPDPort getLocal() {
	return this.local;
    }

    public TPDPort getRemote() {
	return this.remote;
    }

    TPDPortType getPortType() {
	return this.local.getType();
    }

    BigInteger getRemoteSystemWWN() {
	// Gives the remote node WWN for RCFC pairs and null for all others.
	if (this.remote.getType() == TPDPortType.RCFC) {
	    return ((TPDFCPort) this.remote).getNodeWWN();
	} else {
	    return null;
	}
    }

    public boolean isUseNodeOnly() {
	return this.useNodeOnly;
    }

    @Override
    public String toString() {
	// Any type other than RCFC takes the IP path, which requires the remote port to be a
	// TPDRCIPPort; any other class throws ClassCastException.
	if (local.getType() == TPDPortType.RCFC) {
	    return toStringFC();
	} else {
	    return toStringIP();
	}
    }

    private String toStringFC() {
	StringBuilder buf = new StringBuilder();
	
	// The local port is written as node, slot and port, separated by spaces.
	TPDLpid lpid = this.local.getLpid();
	buf.append(lpid.getNode());
	buf.append(" ").append(lpid.getSlot());
	buf.append(" ").append(lpid.getPort());
	
	TPDFCPort fcPort = (TPDFCPort) this.remote;
	BigInteger remoteWWN = fcPort.getPortWWN();
	
	// Hex in upper case with no leading zeros; for example, local node 0, slot 2, port 1 and a
	// remote port WWN of 255 give "0 2 1 FF".
	buf.append(" ").append(remoteWWN.toString(16).toUpperCase());

	return buf.toString();
    }

    private String toStringIP() {
	StringBuilder buf = null;
	// NODEIP marks a node-only link and NSP a full node/slot/port link.
	if (this.useNodeOnly) {
	    buf = new StringBuilder("NODEIP ");
	} else {
	    buf = new StringBuilder("NSP ");
	}
	
	TPDLpid lpid = this.local.getLpid();
	buf.append(lpid.getNode());
	// The node-only form leaves out slot and port: node 1, slot 3, port 2 gives "NODEIP 1 ..." or
	// "NSP 1 3 2 ...".
	if (!this.useNodeOnly) {
	    buf.append(" ").append(lpid.getSlot());
	    buf.append(" ").append(lpid.getPort());
	}
	
	TPDRCIPPort rcipPort = (TPDRCIPPort) this.remote;
	// The remote port's active IP address always ends the text.
	buf.append(" ").append(rcipPort.getActiveIPAddress());

	return buf.toString();
    }
}
