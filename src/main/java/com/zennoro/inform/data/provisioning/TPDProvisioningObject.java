/*
 * Base for provisioned storage objects. It adds failed, degraded and additional state arrays to
 * TPDBaseSetObject and requires subclasses to report device type, device speed and RAID.
 * equalProperties chains the superclass check with equalGeneralProperties, which compares overall
 * state, the three arrays, and then the RAID, type and speed that each side reports through the
 * abstract getters. Objects come either from the constructors, which set domainAllowed to true, or
 * from the generic Builder. The Builder's self-typed setters let subclass builders chain calls,
 * and the protected constructor copies its values in.
 */
package com.zennoro.inform.data.provisioning;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.zennoro.inform.data.base.TPDBaseSetObject;
import com.zennoro.inform.data.base.TPDDevSpeed;
import com.zennoro.inform.data.base.TPDDevType;
import com.zennoro.inform.data.base.TPDXlatType;
import com.zennoro.inform.data.util.TPDCompareUtil;

/**
 * Provisioned Object
 *
 */
@JsonTypeInfo(
    use = JsonTypeInfo.Id.CLASS,
    include = JsonTypeInfo.As.PROPERTY,
    property = "@class")
public abstract class TPDProvisioningObject extends TPDBaseSetObject {

    private static final long serialVersionUID = 1L;

    protected TPDXlatType[] failedStates = null;

    protected TPDXlatType[] degradedStates = null;

    protected TPDXlatType[] additionalStates = null;

    /* ---------------------------------------------------------------------- */
    // SETTERS
    /* ---------------------------------------------------------------------- */

    public TPDProvisioningObject() {

        // Delegates with null identifiers, so the no-argument path also sets domainAllowed.
        this(null, null);
    }

    public TPDProvisioningObject(String UID,
        String parentUID)
    {

        super(UID, parentUID);
        // domainAllowed is inherited; the Builder-based constructor further down does not set it.
        this.domainAllowed = true;
    }

    public void setFailedStates(TPDXlatType[] failedStates) {

        // Stores the caller's array itself, not a copy, so later changes to that array show
        // through the getter and in comparisons.
        this.failedStates = failedStates;
    }

    public void setDegradedStates(TPDXlatType[] degradedStates) {

        this.degradedStates = degradedStates;
    }

    public void setAdditionalStates(TPDXlatType[] additionalStates) {

        this.additionalStates = additionalStates;
    }

    /* ---------------------------------------------------------------------- */
    // GETTERS
    /* ---------------------------------------------------------------------- */

    public TPDXlatType[] getFailedStates() {

        return failedStates;
    }

    public TPDXlatType[] getDegradedStates() {

        return degradedStates;
    }

    public TPDXlatType[] getAdditionalStates() {

        return additionalStates;
    }

    public abstract TPDDevType getDeviceType();

    public abstract TPDDevSpeed getDeviceSpeed();

    public abstract TPDRaid getRaid();

    /* ---------------------------------------------------------------------- */
    // EQUALS
    /* ---------------------------------------------------------------------- */

    @Override
    public boolean equalProperties(Object obj) {

        // Checks run cheapest first: null and type, then every inherited property, then the
        // provisioning-specific ones, stopping at the first difference.
        if (obj == null) {
            return false;
        }

        if (!(obj instanceof TPDProvisioningObject)) {
            return false;
        }

        if (!super.equalProperties(obj)) {
            return false;
        }

        TPDProvisioningObject other = (TPDProvisioningObject) obj;

        if (!equalGeneralProperties(other)) {
            return false;
        }

        return true;
    }

    /**
     * Public so callers can compare only the provisioning attributes of two objects, without the
     * inherited properties that equalProperties also checks; a null other gives false.
     */
    public boolean equalGeneralProperties(TPDProvisioningObject other) {

        if (other == null) {
            return false;
        }

        // Check states
        if (overallState != other.overallState) {
            return false;
        }
        if (!TPDCompareUtil.equals(failedStates, other.failedStates)) {
            return false;
        }
        if (!TPDCompareUtil.equals(degradedStates, other.degradedStates)) {
            return false;
        }
        if (!TPDCompareUtil.equals(additionalStates, other.additionalStates)) {
            return false;
        }

        // Check RAID
        if (!equalRaid(other)) {
            return false;
        }

        // Check Device Type
        if (!equalDeviceType(other)) {
            return false;
        }

        // Check Device Speed
        if (!equalDeviceSpeed(other)) {
            return false;
        }

        return true;
    }

    private boolean equalRaid(TPDProvisioningObject other) {

        // Goes through getRaid() rather than a field, so each subclass decides where its RAID
        // comes from. The enum constants compare by identity, and two UNKNOWN values match.
        TPDRaid thisRaid = getRaid();
        TPDRaid otherRaid = other.getRaid();
        return (thisRaid == otherRaid);
    }

    private boolean equalDeviceType(TPDProvisioningObject other) {

        // Compared with ==, so a match requires both getters to return the identical TPDDevType
        // instance.
        TPDDevType thisDevtype = getDeviceType();
        TPDDevType otherDevtype = other.getDeviceType();
        return (thisDevtype == otherDevtype);
    }

    private boolean equalDeviceSpeed(TPDProvisioningObject other) {

        TPDDevSpeed thisDevspeed = getDeviceSpeed();
        TPDDevSpeed otherDevspeed = other.getDeviceSpeed();

        // Unlike type and RAID, speed goes through TPDCompareUtil.equalProperties instead of ==.
        return TPDCompareUtil.equalProperties(thisDevspeed, otherDevspeed);
    }

    /* ---------------------------------------------------------------------- */
    // CONSTRUCTORS & BUILDERS
    /* ---------------------------------------------------------------------- */

    public static class Builder<T extends Builder> extends TPDBaseSetObject.Builder<T> {

        /**
         * State arrays gathered before construction; each stays null unless set or copied from an
         * existing object.
         */
        protected TPDXlatType[] failedStates = null;

        protected TPDXlatType[] degradedStates = null;

        protected TPDXlatType[] additionalStates = null;

        public Builder() {

            super();
        }

        public Builder(TPDProvisioningObject copy) {

            // super(copy) runs first. copy must not be null, since its arrays are read directly
            // afterwards and would raise NullPointerException.
            super(copy);
            this.failedStates = copy.failedStates;
            this.degradedStates = copy.degradedStates;
            this.additionalStates = copy.additionalStates;
        }

        /**
         * The self type T lets each setter return the concrete subclass builder through an
         * unchecked cast, so chained calls keep subclass setters available.
         */
        public T setFailedStates(TPDXlatType[] failedStates) {

            this.failedStates = failedStates;
            return (T) this;
        }

        public T setDegradedStates(TPDXlatType[] degradedStates) {

            this.degradedStates = degradedStates;
            return (T) this;
        }

        public T setAdditionalStates(TPDXlatType[] additionalStates) {

            this.additionalStates = additionalStates;
            return (T) this;
        }

    }

    protected TPDProvisioningObject(Builder builder) {

        super(builder);
        // The arrays are taken from the builder by reference, so the builder and the built object
        // share them.
        this.failedStates = builder.failedStates;
        this.degradedStates = builder.degradedStates;
        this.additionalStates = builder.additionalStates;
    }

    /**
     * Returns a raw Builder, so chained setters return Builder rather than a subclass type.
     */
    public static Builder newBuilder() {

        return new Builder<>();
    }

    public static Builder newBuilder(TPDProvisioningObject copy) {

        // Unlike TPDLdData.newBuilder(copy), there is no null fallback here; a null copy fails in
        // the Builder constructor.
        return new Builder<>(copy);
    }
}
