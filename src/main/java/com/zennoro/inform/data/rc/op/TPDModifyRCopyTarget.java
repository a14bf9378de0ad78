/*
 * Describes changes to one remote-copy target: a new name, a mirror-configuration policy,
 * throughput, link bandwidth and latency, enable state, automatic tuning, and links to add or
 * remove. Numeric settings use -1 for "not set" and Boolean fields use null for "not set";
 * predicates such as isTuningLinks derive from those markers whether a change was asked for. The
 * link setters turn port pairs, or existing links, into TPDRCopyLinkOp objects and record the port
 * type seen first, which isFC reads. Call setName before setAddLinks, since each new link copies
 * the current name, and call setNoPrefixIP after both link setters, since it only changes links
 * that already exist.
 */
package com.zennoro.inform.data.rc.op;

import com.zennoro.inform.data.base.op.TPDBaseOp;
import com.zennoro.inform.data.base.op.TPDOpUtil;
import com.zennoro.inform.data.port.TPDPortType;
import com.zennoro.inform.data.rc.TPDRemoteCopyLink;
import com.zennoro.inform.util.TPDCapacityUnit;

import java.util.ArrayList;
import java.util.List;

public class TPDModifyRCopyTarget extends TPDBaseOp {
    private static final long serialVersionUID = -4092870385474520684L;

    private String newName = null;
    private Boolean polMirrorConfig = null;
    /**
     * -1 means unset, and the same marker is used for bandwidth and latency.
     */
    private long throughput = -1;
    private long bandwidth = -1;
    private long latency = -1;
    private Boolean enable = null;
    private Boolean isAutomatic = null;
    private Boolean isPerformanceTuningModified = null;
    /**
     * Stays UNKNOWN until a link setter sees a port; the first type seen wins, and later ports
     * never change it.
     */
    private TPDPortType portType = TPDPortType.UNKNOWN;
    private List<TPDRCopyLinkOp> addLinks = null;
    private List<TPDRCopyLinkOp> removeLinks = null;

    public void setNewName(String newName) {
	this.newName = newName;
    }

    public void setPolMirrorConfig(Boolean polMirrorConfig) {
	this.polMirrorConfig = polMirrorConfig;
    }

    public void setThroughput(long throughput) {
	this.throughput = throughput;
    }

    /**
     * Sets both values together, and isTuningLinks needs both to differ from -1.
     */
    public void setTuneLinks(long bandwidth, long latency) {
	this.bandwidth = bandwidth;
	this.latency = latency;
    }
    public void setEnable(Boolean enable){
	this.enable = enable;
    }

    public void setAddLinks(List<TPDPortPair> portPairs) {
	// A null argument leaves any earlier list in place; an empty list yields an empty, non-null
	// list, so isAddingLinks returns true with nothing to add.
	if (portPairs != null) {
	    // A fresh list replaces any earlier add list instead of extending it.
	    addLinks = new ArrayList<>();
	    for (TPDPortPair pair : portPairs) {
		// Only the first pair's local port type is recorded; if setRemoveLinks ran first, its type
		// is kept.
		if (this.portType == TPDPortType.UNKNOWN) {
		    this.portType = pair.getLocal().getType();
		}
		// Copies the name as it is now, so renaming later does not reach links already built.
		TPDRCopyLinkOp linkOp = new TPDRCopyLinkOp(name, pair.getLocal(), pair.getRemote());
		linkOp.setUseNodeOnly(pair.isUseNodeOnly());
		addLinks.add(linkOp);
	    }
	}
    }
    
    public void setAutoTuneLinks(boolean isAutomatic){
    	this.isAutomatic = isAutomatic;
    }

    public void setPerformanceTuning(boolean isPerformanceTuningModified) {
		this.isPerformanceTuningModified = isPerformanceTuningModified;
	}

    public void setRemoveLinks(List<TPDRemoteCopyLink> links) {
	if (links != null) {
	    // Like the add list, a fresh list replaces any earlier one, and a null argument leaves the
	    // old one in place.
	    removeLinks = new ArrayList<>();
	    for (TPDRemoteCopyLink rcLink : links) {
		if (this.portType == TPDPortType.UNKNOWN) {
		    this.portType = rcLink.getPortType();
		}
		// Each existing link is wrapped as a link operation.
		removeLinks.add(new TPDRCopyLinkOp(rcLink));
	    }
	}
    }

    public void setNoPrefixIP(boolean noPrefixIP) {
	// Changes only links built so far; links set afterwards keep their own default.
	if (addLinks != null) {
	    for (TPDRCopyLinkOp addLink : addLinks) {
		addLink.setNoPrefixIP(noPrefixIP);
	    }
	}
	if (removeLinks != null) {
	    for (TPDRCopyLinkOp removeLink : removeLinks) {
		removeLink.setNoPrefixIP(noPrefixIP);
	    }
	}
    }

    public String getNewName() {
	return newName;
    }
    
    public Boolean isPolMirrorConfig() {
	return polMirrorConfig;
    }

    public long getThroughput() {
    // Passes the -1 marker through unchanged so callers can still see that throughput is unset.
    if (throughput == -1) {
    	return -1;
    }
	// Any other value, negatives included, goes through the TPDCapacityUnit conversion between B
	// and KB.
	return TPDCapacityUnit.KB.valueOf(throughput, TPDCapacityUnit.B);
    }

    public long getBandwidth() {
	return bandwidth;
    }

    public long getLatency() {
	return latency;
    }

    public Boolean isEnable(){
	return enable;
    }

    public String getAddLinksOperationString() {
	return TPDOpUtil.convert(addLinks);
    }

    public String getRemoveLinksOperationString() {
	return TPDOpUtil.convert(removeLinks);
    }

    public boolean isFC() {
	// Returns false while no link has been set, because the type is still UNKNOWN.
	return this.portType == TPDPortType.RCFC;
    }

    public boolean isTuningLinks() {
	return this.bandwidth != -1 && this.latency != -1;
    }

    public boolean isAddingLinks() {
	// A list that is present counts as adding links even when it is empty.
	return this.addLinks != null;
    }

    public boolean isRemovingLinks() {
	return this.removeLinks != null;
    }

    public List<TPDRCopyLinkOp> getAddLinks() {
	return addLinks;
    }

    public List<TPDRCopyLinkOp> getRemoveLinks() {
	return removeLinks;
    }
    
    public boolean isAutoTuningLinks(){
        // The null check runs first, so unboxing never sees null; both null and false give false.
        return this.isAutomatic != null && this.isAutomatic == true;
    }

    public boolean isPerformanceTuningModified() {
        // As with automatic tuning, an unset value reads as false.
        return this.isPerformanceTuningModified != null && this.isPerformanceTuningModified == true;
    }
}
