/*
 * Describes extending an existing remote copy configuration with another storage array, with a
 * target and groups on each side. The constructor validates the array and each non-null group list
 * against its own array UID, stores everything, and then reconciles node-only settings between the
 * two targets' links.
 */
package com.zennoro.inform.data.rc.op;

import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.port.TPDPort;
import com.zennoro.inform.data.rc.TPDRemoteCopy;

import java.util.List;

public final class TPDAddToRCopyConfig extends TPDCreateRCopyBase {

	private TPDRemoteCopy rcopy = null;
	private TPDStorageArray system = null;
	private TPDCreateRCopyTarget rcopyTarget = null;
	private TPDCreateRCopyTarget systemTarget = null;
	private List<TPDCreateRCopyGroup> rcopyGroups = null;
	private List<TPDCreateRCopyGroup> systemGroups = null;
	
	public TPDAddToRCopyConfig(TPDRemoteCopy rcopy,
			TPDCreateRCopyTarget rcopyTarget,
			List<TPDCreateRCopyGroup> rcopyGroups, TPDStorageArray system,
			TPDCreateRCopyTarget systemTarget,
			List<TPDCreateRCopyGroup> systemGroups) {

		validateSystem(system);
		if (rcopyGroups != null) {
			validateVolumes(rcopy.getArrayUID(), rcopyGroups, false);
		}
		if (systemGroups != null) {
			validateVolumes(system.getUID(), systemGroups, false);	
		}
		
		this.rcopy = rcopy;
		this.rcopyTarget = rcopyTarget;
		this.rcopyGroups = rcopyGroups;
		this.system = system;
		this.systemTarget = systemTarget;
		this.systemGroups = systemGroups;
		
		// Must run after the fields are assigned, because it reads rcopy, rcopyTarget and
		// systemTarget; both targets must be non-null at this point.
		validateLinks();
	}
	
	public TPDRemoteCopy getRcopy() {
		return rcopy;
	}

	public TPDStorageArray getSystem() {
		return system;
	}

	public TPDCreateRCopyTarget getRcopyTarget() {
		return rcopyTarget;
	}

	public TPDCreateRCopyTarget getSystemTarget() {
		return systemTarget;
	}

	public List<TPDCreateRCopyGroup> getRcopyGroups() {
		return rcopyGroups;
	}

	public List<TPDCreateRCopyGroup> getSystemGroups() {
		return systemGroups;
	}
	
	/**
	 * Changes the link objects of the passed-in targets. For each rcopy-side link that is marked
	 * node-only, the first system link not yet node-only whose local and remote ports match the
	 * rcopy link's remote and local ports is marked as well.
	 */
	private void validateLinks() {
		List<TPDRCopyLinkOp> rcopyLinks = rcopyTarget.getLinks();
		for (TPDRCopyLinkOp rcopyLink : rcopyLinks) {
			TPDPort rcLocalPort = rcopyLink.getLocalPort();
			TPDPort rcRemotePort = rcopyLink.getRemotePort();
			
			/*
			 * If another target to rcopy's system uses node only for this node, 
			 * then node_only should be used for all ip links of this node
			 * In this case, set the the main target link node_only to true
			 */
			if (rcopy.isNodeOnlyUsed(rcLocalPort.getLpid().getNode())) {
				rcopyLink.setUseNodeOnly(true);
			}
			
			if (rcopyLink.isUseNodeOnly()) {
				List<TPDRCopyLinkOp> systemLinks = systemTarget.getLinks();
				for (TPDRCopyLinkOp systemLink : systemLinks) {
					if (systemLink.isUseNodeOnly()) {
						continue;
					}
					
					TPDPort sysLocalPort = systemLink.getLocalPort();
					TPDPort sysRemotePort = systemLink.getRemotePort();
					if (sysLocalPort.equals(rcRemotePort) &&
						sysRemotePort.equals(rcLocalPort)) {
						//set the system target link to be node_only
						systemLink.setUseNodeOnly(true);
						// Stops after the first mirrored link, so at most one system link is
						// changed per rcopy link.
						break;
					}
 				}
			}
		}
	}
}
