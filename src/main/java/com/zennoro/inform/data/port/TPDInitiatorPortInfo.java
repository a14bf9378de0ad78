/*
 * Holds descriptive details of an initiator port and its host bus adapter as eleven string values
 * that cannot change once built. Values are gathered in the nested Builder in one of three ways:
 * starting empty, starting from an existing instance through newBuilder(copy), or filled by
 * Jackson, which the annotations point at the Builder and its set-prefixed methods. build() then
 * passes the builder to the package-private constructor, which copies each value into a final
 * field. Instances have only getters, so changing a value means copying into a new builder,
 * setting it and building again.
 */
package com.zennoro.inform.data.port;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.zennoro.inform.data.Immutable;
import com.zennoro.inform.data.base.TPDNoStateNoIdBaseObject;

import org.apache.commons.lang.builder.EqualsBuilder;

/**
 * The initiator port information.
 */
@JsonDeserialize(builder = TPDInitiatorPortInfo.Builder.class)
public class TPDInitiatorPortInfo extends TPDNoStateNoIdBaseObject implements Immutable {

    /**
     * All eleven values are free-form strings with no validation or defaults, and any of them is
     * null when the builder never set it.
     */
    private final String portHostname;
    private final String hbaManufacturer;
    private final String hbaModelDesc;
    private final String hbaDriverVersion;
    private final String hbaFirmwareVersion;
    private final String hbaOsNameVersion;
    private final String portSupportedSpeed;
    private final String portCurrentSpeed;
    private final String portOsDeviceName;
    private final String portSsanQosSupport;
    private final String portSsanSecuritySupport;

    /**
     * Package-private, so outside code must go through the Builder. The builder is handed to the
     * base class before the eleven values are copied.
     */
    TPDInitiatorPortInfo(Builder builder) {
        super(builder);
        portHostname = builder.portHostname;
        hbaManufacturer = builder.hbaManufacturer;
        hbaModelDesc = builder.hbaModelDesc;
        hbaDriverVersion = builder.hbaDriverVersion;
        hbaFirmwareVersion = builder.hbaFirmwareVersion;
        hbaOsNameVersion = builder.hbaOsNameVersion;
        portSupportedSpeed = builder.portSupportedSpeed;
        portCurrentSpeed = builder.portCurrentSpeed;
        portOsDeviceName = builder.portOsDeviceName;
        portSsanQosSupport = builder.portSsanQosSupport;
        portSsanSecuritySupport = builder.portSsanSecuritySupport;
    }

    /**
     * Every value in the returned builder starts as null.
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * A null copy gives an empty builder instead of reaching Builder(copy), which reads copy's
     * fields directly and would throw NullPointerException. A non-null copy seeds all eleven
     * values, so setting one field and calling build() gives a modified duplicate while the
     * original stays unchanged.
     */
    public static Builder newBuilder(TPDInitiatorPortInfo copy) {
        if (copy == null) {
            return newBuilder();
        }
        return new Builder(copy);
    }

    public String getPortHostname() {
        return this.portHostname;
    }

    public String getHbaManufacturer() {
        return this.hbaManufacturer;
    }

    public String getHbaModelDesc() {
        return this.hbaModelDesc;
    }

    public String getHbaDriverVersion() {
        return this.hbaDriverVersion;
    }

    public String getHbaFirmwareVersion() {
        return this.hbaFirmwareVersion;
    }

    public String getHbaOsNameVersion() {
        return this.hbaOsNameVersion;
    }

    public String getPortSupportedSpeed() {
        return this.portSupportedSpeed;
    }

    public String getPortCurrentSpeed() {
        return this.portCurrentSpeed;
    }

    public String getPortOsDeviceName() {
        return this.portOsDeviceName;
    }

    public String getPortSsanQosSupport() {
        return this.portSsanQosSupport;
    }

    public String getPortSsanSecuritySupport() {
        return this.portSsanSecuritySupport;
    }

    /**
     * Returns false for null or for anything that is not a TPDInitiatorPortInfo. Otherwise
     * EqualsBuilder starts from the superclass equals result and compares the eleven strings
     * null-safely, and one differing pair makes the result false. For example, instances differing
     * only in portCurrentSpeed, null on one side and set on the other, are unequal, while both
     * null counts as equal.
     */
    @Override
    public boolean equalProperties(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj instanceof TPDInitiatorPortInfo == false) {
            return false;
        }

        TPDInitiatorPortInfo other = (TPDInitiatorPortInfo) obj;

        return new EqualsBuilder().appendSuper(super.equals(obj))
                .append(this.portHostname, other.portHostname)
                .append(this.hbaManufacturer, other.hbaManufacturer)
                .append(this.hbaModelDesc, other.hbaModelDesc)
                .append(this.hbaDriverVersion, other.hbaDriverVersion)
                .append(this.hbaFirmwareVersion, other.hbaFirmwareVersion)
                .append(this.hbaOsNameVersion, other.hbaOsNameVersion)
                .append(this.portSupportedSpeed, other.portSupportedSpeed)
                .append(this.portCurrentSpeed, other.portCurrentSpeed)
                .append(this.portOsDeviceName, other.portOsDeviceName)
                .append(this.portSsanQosSupport, other.portSsanQosSupport)
                .append(this.portSsanSecuritySupport, other.portSsanSecuritySupport)
                .isEquals();

    }

    /**
     * Lists all eleven values in declaration order, and unset values appear as the text null.
     */
    @Override
    public String toString() {
        return "TPDInitiatorPortInfo{" + "portHostname=" + portHostname
                + ", hbaManufacturer=" + hbaManufacturer
                + ", hbaModelDesc=" + hbaModelDesc
                + ", hbaDriverVersion=" + hbaDriverVersion
                + ", hbaFirmwareVersion=" + hbaFirmwareVersion
                + ", hbaOsNameVersion=" + hbaOsNameVersion
                + ", portSupportedSpeed=" + portSupportedSpeed
                + ", portCurrentSpeed=" + portCurrentSpeed
                + ", portOsDeviceName=" + portOsDeviceName
                + ", portSsanQosSupport=" + portSsanQosSupport
                + ", portSsanSecuritySupport="
                + portSsanSecuritySupport
                + '}';
    }

    /**
     * Jackson deserializes through this class: withPrefix set maps a JSON property such as
     * portHostname to setPortHostname, and Jackson then calls build(), its default build method
     * name.
     */
    @JsonPOJOBuilder(withPrefix = "set")
    public static class Builder<T extends Builder>
            extends TPDNoStateNoIdBaseObject.Builder<Builder> {

        private String portHostname;
        private String hbaManufacturer;
        private String hbaModelDesc;
        private String hbaDriverVersion;
        private String hbaFirmwareVersion;
        private String hbaOsNameVersion;
        private String portSupportedSpeed;
        private String portCurrentSpeed;
        private String portOsDeviceName;
        private String portSsanQosSupport;
        private String portSsanSecuritySupport;

        /**
         * Assumes copy is non-null, which newBuilder(copy) ensures. super(copy) lets the base
         * builder take its values from the instance first.
         */
        Builder(TPDInitiatorPortInfo copy) {
            super(copy);
            this.portHostname = copy.portHostname;
            this.hbaManufacturer = copy.hbaManufacturer;
            this.hbaModelDesc = copy.hbaModelDesc;
            this.hbaDriverVersion = copy.hbaDriverVersion;
            this.hbaFirmwareVersion = copy.hbaFirmwareVersion;
            this.hbaOsNameVersion = copy.hbaOsNameVersion;
            this.portSupportedSpeed = copy.portSupportedSpeed;
            this.portCurrentSpeed = copy.portCurrentSpeed;
            this.portOsDeviceName = copy.portOsDeviceName;
            this.portSsanQosSupport = copy.portSsanQosSupport;
            this.portSsanSecuritySupport = copy.portSsanSecuritySupport;
        }

        /**
         * Jackson needs this public no-argument constructor to create the builder before it calls
         * the setters.
         */
        public Builder() {

        }

        /**
         * Each setter stores its value unchecked, accepts null, overwrites any earlier value and
         * returns this builder so calls can be chained.
         */
        public Builder setPortHostname(String portHostname) {
            this.portHostname = portHostname;
            return this;
        }

        public Builder setHbaManufacturer(String hbaManufacturer) {
            this.hbaManufacturer = hbaManufacturer;
            return this;
        }

        public Builder setHbaModelDesc(String hbaModelDesc) {
            this.hbaModelDesc = hbaModelDesc;
            return this;
        }

        public Builder setHbaDriverVersion(String hbaDriverVersion) {
            this.hbaDriverVersion = hbaDriverVersion;
            return this;
        }

        public Builder setHbaFirmwareVersion(String hbaFirmwareVersion) {
            this.hbaFirmwareVersion = hbaFirmwareVersion;
            return this;
        }

        public Builder setHbaOsNameVersion(String hbaOsNameVersion) {
            this.hbaOsNameVersion = hbaOsNameVersion;
            return this;
        }

        public Builder setPortSupportedSpeed(String portSupportedSpeed) {
            this.portSupportedSpeed = portSupportedSpeed;
            return this;
        }

        public Builder setPortCurrentSpeed(String portCurrentSpeed) {
            this.portCurrentSpeed = portCurrentSpeed;
            return this;
        }

        public Builder setPortOsDeviceName(String portOsDeviceName) {
            this.portOsDeviceName = portOsDeviceName;
            return this;
        }

        public Builder setPortSsanQosSupport(String portSsanQosSupport) {
            this.portSsanQosSupport = portSsanQosSupport;
            return this;
        }

        public Builder setPortSsanSecuritySupport(String portSsanSecuritySupport) {
            this.portSsanSecuritySupport = portSsanSecuritySupport;
            return this;
        }

        /**
         * Each call creates a new instance from the builder's current values, so one builder can
         * produce several instances, and later setter calls leave already built instances
         * untouched.
         */
        public TPDInitiatorPortInfo build() {
            return new TPDInitiatorPortInfo(this);
        }
    }
}
