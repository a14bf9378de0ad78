/*
 * Describes one member of a federation cluster, as held in the member lists of the
 * cluster-creation and migration-source operations. A member has a storage array, a host port
 * pair, a peer port pair and a member type string. The constructor used decides the type: a
 * TPDStorageArray gives TYPE_FED, an OIUStorageArray gives TYPE_OIU with the storage array left
 * null, and the copy constructor repeats the source's type. No constructor assigns TYPE_SMS, so
 * that type can only come from setMemberType.
 */
package com.zennoro.inform.data.federation.op;

import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.base.op.TPDBaseOp;
import com.zennoro.inform.data.federation.TPDFederationPortPair;
import com.zennoro.inform.data.oiu.OIUStorageArray;

public class TPDCreateClusterMember extends TPDBaseOp {

    private static final long serialVersionUID = 1L;

    /**
     * Federated array
     */
    public static final String TYPE_FED = "FED";
    /**
     * SMS Federation
     */
    public static final String TYPE_SMS = "SMS";
    /**
     * OIU array member (SMS)
     */
    public static final String TYPE_OIU = "OIU";

    private TPDStorageArray storageArray = null;
    private TPDFederationPortPair hostPortPair = null;
    private TPDFederationPortPair peerPortPair = null;

    /**
     * setMemberType stores any string and does not check it against the TYPE_ constants.
     */
    private String memberType = TYPE_FED; // Default, but can be changed

    /**
     * Note the parameter order, with the peer pair before the host pair. The base arrayUID is
     * taken from the array's UID.
     */
    public TPDCreateClusterMember(TPDStorageArray storageArray, TPDFederationPortPair peerPortPair, TPDFederationPortPair hostPortPair) {
        super(storageArray.getName());
        this.arrayUID = storageArray.getUID();
        this.storageArray = storageArray;
        this.peerPortPair = peerPortPair;
        this.hostPortPair = hostPortPair;
        this.memberType = TYPE_FED;
    }

    public TPDCreateClusterMember(OIUStorageArray storageArray, TPDFederationPortPair peerPortPair, TPDFederationPortPair hostPortPair) {
        super(storageArray.getName());
        this.arrayUID = storageArray.getArrayUID();
        this.storageArray = null; // Can't have TPDStorageArray for external OIU SMS system
        this.peerPortPair = peerPortPair;
        this.hostPortPair = hostPortPair;
        this.memberType = TYPE_OIU;
    }

    /**
     * Name and arrayUID are read from the source's storage array rather than from its own name and
     * arrayUID, so the source must hold a storage array. An OIU member, whose array is null, makes
     * this constructor throw NullPointerException. The array and both port pairs are shared by
     * reference, not copied.
     */
    public TPDCreateClusterMember(TPDCreateClusterMember clusterMember) {
        super(clusterMember.getStorageArray().getName());
        this.arrayUID = clusterMember.getStorageArray().getUID();
        this.storageArray = clusterMember.getStorageArray();
        this.peerPortPair = clusterMember.getPeerPortPair();
        this.hostPortPair = clusterMember.getHostPortPair();
        this.memberType = clusterMember.getMemberType();
    }

    public TPDStorageArray getStorageArray() {
        return storageArray;
    }

    public void setStorageArray(TPDStorageArray storageArray) {
        this.storageArray = storageArray;
    }

    public TPDFederationPortPair getPeerPortPair() {
        return peerPortPair;
    }

    public void setPeerPortPair(TPDFederationPortPair peerPortPair) {
        this.peerPortPair = peerPortPair;
    }

    public TPDFederationPortPair getHostPortPair() {
        return hostPortPair;
    }

    public void setHostPortPair(TPDFederationPortPair hostPortPair) {
        this.hostPortPair = hostPortPair;
    }

    public String getMemberType() {
        return memberType;
    }

    public void setMemberType(String memberType) {
        this.memberType = memberType;
    }
}
