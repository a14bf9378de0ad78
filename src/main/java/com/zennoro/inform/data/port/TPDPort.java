/*
 * Holds the configuration and status of one array port as a mutable bean, filled through its
 * setters and read back through getters and derived predicates. Each predicate, such as
 * isHostConnected, isTarget, isReady or isCNA, tests one stored translated value (deviceConnected,
 * mode, the actual part of state, or pciCardType) by comparing its description text to a fixed
 * word. A predicate answers false whenever that value is absent. getActualSpeed and
 * getOverallState also depend on state, and the speed reading is hidden while the port is not in a
 * NORMAL overall state. equalProperties compares the port field by field after the base class
 * check, and toString renders a summary for logs.
 */
package com.zennoro.inform.data.port;

import com.zennoro.inform.data.base.TPDComponentState;
import com.zennoro.inform.data.base.TPDLpid;
import com.zennoro.inform.data.base.TPDNoStateNoIdBaseObject;
import com.zennoro.inform.data.base.TPDOverallState;
import com.zennoro.inform.data.base.TPDXlatType;
import com.zennoro.inform.data.util.TPDCompareUtil;
import com.zennoro.inform.util.TPDStringUtil;

import java.util.Calendar;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Extends the no-state, no-id base object, which supplies the UID and parent UID; a port made with
 * the no-argument constructor has neither.
 */
public class TPDPort extends TPDNoStateNoIdBaseObject {
    private static final long serialVersionUID = 1L;

    private TPDLpid lpid = null;

    private TPDLpid partnerLpid = null;

    private TPDXlatType failoverState;

    /**
     * Starts as UNKNOWN rather than null, so getType and the identity check in equalProperties see
     * a real constant unless setType(null) is called.
     */
    private TPDPortType type = TPDPortType.UNKNOWN;

    /**
     * Stored as given, but getActualSpeed hides it unless the port state is NORMAL;
     * equalProperties reads this field directly instead.
     */
    private TPDXlatType actualSpeed = null;

    private TPDXlatType configuredSpeed = null;

    private TPDXlatType maxSpeed = null;

    private TPDXlatType minSpeed = null;

    private TPDXlatType mode = null; // target, initiator

    /**
     * Protected so subclasses can read it; its description drives isHostConnected,
     * isDiskConnected, isFree, isPeer, isRCopy and isSystemConnected.
     */
    protected TPDXlatType deviceConnected = null; // Peer, Host, RC, InServ

    /**
     * May be null: isReady, isLossSync and isPendingReset then return false, getActualSpeed
     * returns null and getOverallState returns UNKNOWN.
     */
    private TPDComponentState state = null;

    private boolean offline = false;

    /**
     * Defaults to true, so a newly made port counts as editable until
     * setConnectionModeEditable(false) is called.
     */
    private boolean connectionModeEditable = true;

    /**
     * Compared in equalProperties through TPDCompareUtil.equals, not the equalProperties helper
     * used for single values; the initiators list below is handled the same way.
     */
    private List<TPDDevicePos> connectedTo = null;

    private TPDXlatType pciCardType = null;

    private TPDXlatType smartSANType = null;

    private String label = null;

    private List<TPDAllInitiator> initiators = null;

    /**
     * Plain switches with their own accessors; equalProperties and toString do not read them, so
     * two ports that differ only here compare equal.
     */
    private boolean copyInititators = false;

    private boolean copyZoneMembers = false;

    public boolean isCopyInititators() {
        return copyInititators;
    }

    public boolean isCopyZoneMembers() {
        return copyZoneMembers;
    }

    /**
     * Leaves UID and parent UID unset; makeNone relies on it to produce a placeholder port.
     */
    protected TPDPort() { // no uid

    }

    protected TPDPort(String UID, String parentUID) {
        super(UID, parentUID);
    }

    /**
     * Returns a new placeholder on each call, with every field at its default (type UNKNOWN,
     * connectionModeEditable true, lists null) and no UID.
     */
    public static TPDPort makeNone() {
        return new TPDPort();
    }

    public void setLpid(TPDLpid lpid) {
        this.lpid = lpid;
    }

    public void setPartnerLpid(TPDLpid partnerLpid) {
        this.partnerLpid = partnerLpid;
    }

    public void setFailoverState(TPDXlatType failoverState) {
        this.failoverState = failoverState;
    }

    public void setType(TPDPortType type) {
        this.type = type;
    }

    public void setActualSpeed(TPDXlatType ss) {
        this.actualSpeed = ss;
    }

    public void setConfiguredSpeed(TPDXlatType ss) {
        this.configuredSpeed = ss;
    }

    public void setMaxSpeed(TPDXlatType ms) {
        this.maxSpeed = ms;
    }

    public void setMinSpeed(TPDXlatType ms) {
        this.minSpeed = ms;
    }

    public void setMode(TPDXlatType mode) {
        this.mode = mode;
    }

    public void setDeviceConnected(TPDXlatType dc) {
        this.deviceConnected = dc;
    }

    public void setState(TPDComponentState state) {
        this.state = state;
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    public void setConnectionModeEditable(boolean connectionModeEditable) {
        this.connectionModeEditable = connectionModeEditable;
    }

    public void setConnectedTo(List<TPDDevicePos> connectedTo) {
        this.connectedTo = connectedTo;
    }

    public void setPciCardType(TPDXlatType pciCardType) {
        this.pciCardType = pciCardType;
    }

    public void setSmartSANType(TPDXlatType smartSANType) {
        this.smartSANType = smartSANType;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public void setLocateON(boolean locateON) {
        // Stamps the base object's modification time before storing the inherited flag;
        // Calendar.getInstance gives the current time in the default time zone and locale.
        super.setAtlasModified(Calendar.getInstance());
        this.locateON = locateON;
    }

    public TPDLpid getLpid() {
        return this.lpid;
    }

    public TPDLpid getPartnerLpid() {
        return this.partnerLpid;
    }

    public TPDXlatType getFailoverState() {
        return this.failoverState;
    }

    public TPDPortType getType() {
        return this.type;
    }

    public TPDXlatType getActualSpeed() {
        // Returns null both when state is missing and when its overall value is anything but
        // NORMAL, so a caller cannot tell a hidden speed from an unset one; a port holding an
        // actual speed with a non-NORMAL state yields null here and in toString.
        if (this.state == null || this.state.getOverall() != TPDOverallState.NORMAL) {
            return null;
        }

        return this.actualSpeed;
    }

    public TPDXlatType getConfiguredSpeed() {
        return this.configuredSpeed;
    }

    public TPDXlatType getMaxSpeed() {
        return this.maxSpeed;
    }

    public TPDXlatType getMinSpeed() {
        return this.minSpeed;
    }

    public TPDXlatType getMode() {
        return this.mode;
    }

    public TPDXlatType getDeviceConnected() {
        return this.deviceConnected;
    }

    public TPDComponentState getState() {
        return this.state;
    }

    public boolean isOffline() {
        return this.offline;
    }

    public boolean isConnectionModeEditable() {
        return this.connectionModeEditable;
    }

    public List<TPDDevicePos> getConnectedTo() {
        return this.connectedTo;
    }

    public TPDXlatType getPciCardType() {
        return this.pciCardType;
    }

    public TPDXlatType getSmartSANType() {
        return this.smartSANType;
    }

    public List<TPDAllInitiator> getInitiators() {
        return this.initiators;
    }

    /**
     * Sets the initiators list to the provided list.
     */
    public void setInitiators(List<TPDAllInitiator> initiators) {
        this.initiators = initiators;
    }

    /**
     * Returns the count of connected devices.
     */
    public int getConnectedToCount() {
        // A null list counts as 0, so callers need no null check; a list of three entries gives 3.
        return (this.connectedTo == null) ? 0 : this.connectedTo.size();
    }

    public boolean isHostConnected() {
        // Matches the description of deviceConnected against "Host" through
        // TPDStringUtil.nonNullEqualsIgnoreCase; a missing deviceConnected returns false before
        // any description is read.
        if (this.deviceConnected == null) {
            return false;
        }

        if (TPDStringUtil.nonNullEqualsIgnoreCase(this.deviceConnected.getDescription(), "Host")) {
            return true;
        }

        return false;
    }

    /**
     * Indicates whether this port has a disk connected.
     */
    public boolean isDiskConnected() {
        // Same pattern as isHostConnected, with the word "Disk".
        if (this.deviceConnected == null) {
            return false;
        }

        if (TPDStringUtil.nonNullEqualsIgnoreCase(this.deviceConnected.getDescription(), "Disk")) {
            return true;
        }

        return false;
    }

    public boolean isFree() {
        // A port whose deviceConnected is null is reported as not free, rather than as free.
        if (this.deviceConnected == null) {
            return false;
        }

        if (TPDStringUtil.nonNullEqualsIgnoreCase(this.deviceConnected.getDescription(), "Free")) {
            return true;
        }

        return false;
    }

    /**
     * Indicates whether this port is a target port.
     */
    public boolean isTarget() {
        // Reads mode, not type, so the port's TPDPortType has no bearing on the answer.
        if (this.mode == null) {
            return false;
        }

        if (TPDStringUtil.nonNullEqualsIgnoreCase(this.mode.getDescription(), "Target")) {
            return true;
        }

        return false;
    }

    /**
     * Indicates whether this port is an initiator port.
     * 
     */
    public boolean isInitiator() {
        // Tested independently of isTarget, so a mode whose description is neither word makes both
        // methods return false.
        if (this.mode == null) {
            return false;
        }

        if (TPDStringUtil.nonNullEqualsIgnoreCase(this.mode.getDescription(), "Initiator")) {
            return true;
        }

        return false;
    }

    /**
     * Indicates whether this port has a peer connected.
     * 
     */
    public boolean isPeer() {
        // Same deviceConnected test as isHostConnected, with "Peer".
        if (this.deviceConnected == null) {
            return false;
        }

        if (TPDStringUtil.nonNullEqualsIgnoreCase(
                this.deviceConnected.getDescription(), "Peer")) {
            return true;
        }

        return false;
    }

    public boolean isRCopy() {
        // Same deviceConnected test, with "RC".
        if (this.deviceConnected == null) {
            return false;
        }

        if (TPDStringUtil.nonNullEqualsIgnoreCase(this.deviceConnected.getDescription(), "RC")) {
            return true;
        }

        return false;
    }

    public boolean isSystemConnected() {
        // Same deviceConnected test, with "InServ".
        if (this.deviceConnected == null) {
            return false;
        }

        if (TPDStringUtil.nonNullEqualsIgnoreCase(this.deviceConnected.getDescription(), "InServ")) {
            return true;
        }

        return false;
    }

    /**
     * Indicates whether this port is ready.
     * 
     */
    public boolean isReady() {
        // Reads the actual part of state, not the overall part used by getActualSpeed and
        // getOverallState; both state and its actual value must be present for a true result.
        if (this.state == null) {
            return false;
        }

        TPDXlatType actual = this.state.getActual();
        if (actual == null) {
            return false;
        }

        if (TPDStringUtil.nonNullEqualsIgnoreCase(actual.getDescription(), "Ready")) {
            return true;
        }

        return false;
    }

    /**
     * 
     * Indicates whether this port is Loss Sync.
     * 
     */
    public boolean isLossSync() {
        // Same two-level null guard as isReady, matching the text "Loss Sync" including its space.
        if (this.state == null) {
            return false;
        }

        TPDXlatType actual = this.state.getActual();
        if (actual == null) {
            return false;
        }

        if (TPDStringUtil.nonNullEqualsIgnoreCase(actual.getDescription(), "Loss Sync")) {
            return true;
        }

        return false;
    }

    /**
     * Indicates whether this port is Pending Reset.
     * 
     */
    public boolean isPendingReset() {
        // Same two-level null guard as isReady, matching "Pending Reset".
        if (this.state == null) {
            return false;
        }

        TPDXlatType actual = this.state.getActual();
        if (actual == null) {
            return false;
        }

        if (TPDStringUtil.nonNullEqualsIgnoreCase(actual.getDescription(), "Pending Reset")) {
            return true;
        }

        return false;
    }

    /**
     * Indicates whether this port is of CNA type.
     * 
     */
    public boolean isCNA() {
        // Tests pciCardType, not the type field, so a port whose type is TPDPortType.CNA still
        // answers false here unless its card description reads CNA.
        if (this.pciCardType == null) {
            return false;
        }

        // FIXME: localized string must not determine code paths
        if (TPDStringUtil.nonNullEqualsIgnoreCase(this.pciCardType.getDescription(), "CNA")) {
            return true;
        }

        return false;
    }

    public String getLabel() {
        return this.label;
    }

    @Override
    public boolean getLocateON() {
        return this.locateON;
    }

    @Override
    public TPDOverallState getOverallState() {
        // A missing state maps to UNKNOWN rather than null; otherwise the overall value of the
        // state is returned unchanged.
        if (this.state == null) {
            return TPDOverallState.UNKNOWN;
        }

        return this.state.getOverall();
    }

    @Override
    public boolean equalProperties(Object obj) {
        // Rejects null and non-port objects, then defers to the base comparison before checking
        // the port fields in turn, returning false at the first difference.
        if (obj == null) {
            return false;
        }

        if (!(obj instanceof TPDPort)) {
            return false;
        }

        if (!super.equalProperties(obj)) {
            return false;
        }

        TPDPort other = ((TPDPort) obj);

        if (!TPDCompareUtil.equalProperties(this.lpid, other.lpid)) {
            return false;
        }
        // Enum constants are singletons, so identity comparison is enough for type.
        if (this.type != other.type) {
            return false;
        }
        // Compares the stored actualSpeed, not getActualSpeed, so two ports with different hidden
        // speeds still differ when both states are non-NORMAL.
        if (!TPDCompareUtil.equalProperties(this.actualSpeed, other.actualSpeed)) {
            return false;
        }
        if (!TPDCompareUtil.equalProperties(this.configuredSpeed, other.configuredSpeed)) {
            return false;
        }
        if (!TPDCompareUtil.equalProperties(this.maxSpeed, other.maxSpeed)) {
            return false;
        }
        // TODO: also minSpeed?
        if (!TPDCompareUtil.equalProperties(this.mode, other.mode)) {
            return false;
        }
        if (!TPDCompareUtil.equalProperties(this.deviceConnected, other.deviceConnected)) {
            return false;
        }
        if (!TPDCompareUtil.equalProperties(this.state, other.state)) {
            return false;
        }
        if (this.offline != other.offline) {
            return false;
        }
        if (this.connectionModeEditable != other.connectionModeEditable) {
            return false;
        }
        if (!TPDCompareUtil.equals(this.connectedTo, other.connectedTo)) {
            return false;
        }
        if (!TPDCompareUtil.equalProperties(this.pciCardType, other.pciCardType)) {
            return false;
        }
        // TODO: smartSANType?
        if (!StringUtils.equals(this.label, other.label)) {
            return false;
        }

        if (!TPDCompareUtil.equalProperties(this.partnerLpid, other.partnerLpid)) {
            return false;
        }

        if (!TPDCompareUtil.equalProperties(this.failoverState, other.failoverState)) {
            return false;
        }

        if (!TPDCompareUtil.equals(this.initiators, other.initiators)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        final StringBuilder buf = new StringBuilder();
        // The summary opens and closes with a newline, so consecutive ports in a log each start on
        // a fresh line.
        buf.append("\nPort{");
        buf.append("name=" + this.getName());
        buf.append("; lpid=" + this.getLpid());
        buf.append("; type=" + this.getType());
        // Prints only the actual part of state, and prints null when state is missing instead of
        // dereferencing it.
        buf.append("; state=" + (this.getState() == null ? null : this.getState().getActual()));
        // Goes through the getter, so the speed prints as null whenever the overall state is not
        // NORMAL.
        buf.append("; actualSpeed=" + this.getActualSpeed());
        buf.append("; configuredSpeed=" + this.getConfiguredSpeed());
        buf.append("; maxSpeed=" + this.getMaxSpeed());
        buf.append("; mode=" + this.getMode());
        buf.append("; devConn=" + this.getDeviceConnected());

        buf.append("; failState=" + this.getFailoverState());

        buf.append("; offline=" + this.isOffline());
        buf.append("; connModeEdit=" + this.isConnectionModeEditable());
        buf.append("; connTo=" + this.getConnectedTo());
        buf.append("; pciCardType=" + this.getPciCardType());
        // TODO: smartSANType?
        buf.append("; label=" + this.getLabel());
        buf.append("; partnerLpId=" + this.getPartnerLpid());
        buf.append("; UID=" + this.getUID());
        buf.append("; parentUID=" + this.getParentUID());
        buf.append("; arrayUID=" + this.getArrayUID());
        buf.append("}\n");
        return buf.toString();
    }

    public void setCopyInititators(boolean copyInititators) {
        this.copyInititators = copyInititators;
    }

    public void setCopyZoneMembers(boolean copyZoneMembers) {
        this.copyZoneMembers = copyZoneMembers;
    }
}
