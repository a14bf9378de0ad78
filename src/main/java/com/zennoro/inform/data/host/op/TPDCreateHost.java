/*
 * Gathers everything needed to create a host in a domain: a persona id, descriptors, optional FC
 * and iSCSI add-path ops, optional target and initiator CHAP ops, and optional port strings. Both
 * full constructors go through init, which renames each supplied sub-op to this op's name and
 * forces the iSCSI and initiator flags on the matching slots. The plain setters skip that step.
 * isCreateWithISCSI, isCreateWithForce and getCreatePaths each pick a single path op, and prefer
 * FC whenever both are set.
 */
package com.zennoro.inform.data.host.op;

import com.zennoro.inform.data.base.TPDLpid;
import com.zennoro.inform.data.base.op.TPDDomainOp;
import com.zennoro.inform.data.host.TPDHostDescriptors;
import com.zennoro.inform.data.host.TPDHostPersona;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class TPDCreateHost extends TPDDomainOp {

    private static final long serialVersionUID = -7014078645489895142L;

    /**
     * -1 stands for no persona; a null persona also maps to it.
     */
    private long persona = -1;
    private TPDHostDescriptors descriptors = null;
    private TPDAddPath fcPaths = null;
    private TPDAddPath iscsiPaths = null;
    private TPDSetHostChap targetChap = null;
    private TPDSetHostChap initiatorChap = null;
    private List<String> ports = null;

    public TPDCreateHost() {

    }

    public TPDCreateHost(String name, String domainName, TPDHostPersona persona, TPDHostDescriptors descriptors, TPDAddPath fcPaths, TPDAddPath iscsiPaths, TPDSetHostChap targetChap,
            TPDSetHostChap initiatorChap) {
        super(name, domainName);
        init(persona, descriptors, fcPaths, iscsiPaths, targetChap, initiatorChap, null);
    }

    public TPDCreateHost(String name, String domainName, TPDHostPersona persona, TPDHostDescriptors descriptors, TPDAddPath fcPaths, TPDAddPath iscsiPaths, TPDSetHostChap targetChap,
            TPDSetHostChap initiatorChap, TPDLpid port) {
        super(name, domainName);
        init(persona, descriptors, fcPaths, iscsiPaths, targetChap, initiatorChap, port);
    }

    /**
     * Runs after super(name, domainName) so this.name is in place; every non-null sub-op is
     * renamed to it, replacing the name it was built with.
     */
    private void init(TPDHostPersona persona, TPDHostDescriptors descriptors, TPDAddPath fcPaths, TPDAddPath iscsiPaths, TPDSetHostChap targetChap, TPDSetHostChap initiatorChap, TPDLpid port) {
        setPersona(persona);
        this.descriptors = descriptors;
        this.fcPaths = fcPaths;
        if (this.fcPaths != null) {
            this.fcPaths.setName(this.name);
        }
        this.iscsiPaths = iscsiPaths;
        if (this.iscsiPaths != null) {
            this.iscsiPaths.setName(this.name);
            // Forcing iscsi true makes any op placed in the iSCSI slot report iSCSI, even if it
            // was built with false.
            this.iscsiPaths.setIscsi(true);
        }
        this.targetChap = targetChap;
        if (this.targetChap != null) {
            this.targetChap.setName(this.name);
        }
        this.initiatorChap = initiatorChap;
        if (this.initiatorChap != null) {
            this.initiatorChap.setName(this.name);
            // Likewise, any op in the initiator slot is marked as an initiator regardless of how
            // it was built.
            this.initiatorChap.setInitiator(true);
        }

        // At most one port arrives through the constructors; setPorts replaces the whole list.
        if (port != null) {
            if (this.ports == null) {
                this.ports = new ArrayList<String>();
            }
            this.ports.add(port.toString());

        }
    }

    public void setPersona(TPDHostPersona persona) {
        // Only the persona's ID is kept, not the object, so later changes to that persona are not
        // seen here.
        this.persona = (persona == null) ? -1 : persona.getID();
    }

    public void setPersona(long personaId) {
        this.persona = personaId;
    }

    public void setDescriptors(TPDHostDescriptors descriptors) {
        this.descriptors = descriptors;
    }

    /**
     * Builds a fresh descriptor set, replacing any earlier one; each argument is passed to the
     * builder as given.
     */
    public void setDescriptors(String location, String ipAddress, String os, String model, String contact, String comment) {

        descriptors = TPDHostDescriptors.newBuilder()//
                .setLocation(location)//
                .setIpAddress(ipAddress)//
                .setOs(os)//
                .setModel(model)//
                .setContact(contact)//
                .setComment(comment).build();
    }

    public void setFCPaths(TPDAddPath fcPaths) {
        this.fcPaths = fcPaths;
    }

    /**
     * Null paths clear the FC op; otherwise a new op is built with iscsi false. The name argument
     * is used as given, unlike init, which renames to this host.
     */
    public void setFCPaths(String name, String[] paths, boolean force) {
        this.fcPaths = (paths == null) ? null : new TPDAddPath(name, paths, false, force);
    }

    public void setISCSIPaths(TPDAddPath iscsiPaths) {
        this.iscsiPaths = iscsiPaths;
    }

    /**
     * Same as setFCPaths, but the new op is built with iscsi true.
     */
    public void setISCSIPaths(String name, String[] paths, boolean force) {
        this.iscsiPaths = (paths == null) ? null : new TPDAddPath(name, paths, true, force);
    }

    public void setTargetChap(TPDSetHostChap targetChap) {
        this.targetChap = targetChap;
    }

    /**
     * A null chapName clears the target CHAP; otherwise initiator false marks it as the target
     * side.
     */
    public void setTargetChap(String hostName, String chapName, boolean inHex, String chapValue) {
        this.targetChap = (chapName == null) ? null : new TPDSetHostChap(hostName, false, chapName, inHex, chapValue);
    }

    public void setInitiatorChap(TPDSetHostChap initiatorChap) {
        this.initiatorChap = initiatorChap;
    }

    /**
     * A null chapName clears it; otherwise initiator true marks the initiator side.
     */
    public void setInitiatorChap(String hostName, String chapName, boolean inHex, String chapValue) {
        this.initiatorChap = (chapName == null) ? null : new TPDSetHostChap(hostName, true, chapName, inHex, chapValue);
    }

    public long getPersona() {
        return persona;
    }

    public TPDHostDescriptors getDescriptors() {
        return descriptors;
    }

    public TPDAddPath getFCPaths() {
        return fcPaths;
    }

    public TPDAddPath getISCSIPaths() {
        return iscsiPaths;
    }

    public TPDSetHostChap getTargetChap() {
        return targetChap;
    }

    public TPDSetHostChap getInitiatorChap() {
        return initiatorChap;
    }

    public void setPorts(List<String> ports) {
        this.ports = ports;
    }

    /**
     * Same joining as TPDAddPath.getPorts: null with no list, "" for an empty one.
     */
    public String getPorts() {

        if (ports == null) {
            return null;
        }
        return StringUtils.join(ports, ",");

    }

    /**
     * True only when no FC op exists and an iSCSI op does. With both set, FC wins and this returns
     * false.
     */
    public boolean isCreateWithISCSI() {
        if (fcPaths != null) {
            return false;
        } else if (iscsiPaths != null) { // fcPaths == null
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads the force flag from the same op chosen for creation; with neither op, false.
     */
    public boolean isCreateWithForce() {
        if (fcPaths != null) {
            return fcPaths.isForce();
        } else if (iscsiPaths != null) { // fcPaths == null
            return iscsiPaths.isForce();
        } else {
            return false;
        }
    }

    /**
     * For example, with fcPaths null and iscsiPaths holding ["x","y"], this returns the iSCSI op's
     * own array ["x","y"]; with neither op, null.
     */
    public String[] getCreatePaths() {
        if (fcPaths != null) {
            return fcPaths.getPaths();
        } else if (iscsiPaths != null) { // fcPaths == null
            return iscsiPaths.getPaths();
        } else {
            return null;
        }
    }
}
