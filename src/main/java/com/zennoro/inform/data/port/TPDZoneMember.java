/*
 * Immutable value object for one zone member: a number, name, alias and initiator port info. As
 * with the zone, instances are built through the Builder, either directly via newBuilder and the
 * setters or by Jackson using the set-prefixed setters. newBuilder(copy) gives a builder seeded
 * from an existing member.
 */
package com.zennoro.inform.data.port;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.zennoro.inform.data.Immutable;
import com.zennoro.inform.data.base.TPDNoStateNoIdBaseObject;

import org.apache.commons.lang.builder.EqualsBuilder;

@JsonDeserialize(builder = TPDZoneMember.Builder.class)
public class TPDZoneMember extends TPDNoStateNoIdBaseObject implements Immutable {

    private static final long serialVersionUID = 1596682680254392808L;
    private final String number;
    private final String name;
    private final String alias;
    private final TPDInitiatorPortInfo portInfo;

    public String getNumber() {
        return this.number;
    }

    /**
     * Overrides the base getter to return this class's own name field, which is filled from the
     * Builder's overridden setName.
     */
    @Override
    public String getName() {
        return this.name;
    }

    public String getAlias() {
        return this.alias;
    }

    public TPDInitiatorPortInfo getPortInfo() {
        return this.portInfo;
    }

    /**
     * Compares only the four member fields and folds in no base-class result. Two members with
     * equal number, name, alias and portInfo therefore compare equal whatever else the base object
     * holds.
     */
    @Override
    public boolean equalProperties(final Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof TPDZoneMember)) {
            return false;
        }
        final TPDZoneMember other = (TPDZoneMember) obj;
        return new EqualsBuilder()
                .append(this.number, other.number)
                .append(this.name, other.name)
                .append(this.alias, other.alias)
                .append(this.portInfo, other.portInfo)
                .isEquals();
    }

    @Override
    public String toString() {
        return new StringBuilder()
                .append("TPDZoneMember{")
                .append("number='").append(this.number).append('\'')
                .append(", name='").append(this.name).append('\'')
                .append(", alias='").append(this.alias).append('\'')
                .append(", portInfo=").append(this.portInfo)
                .append('}')
                .toString();
    }

    @JsonPOJOBuilder(withPrefix = "set")
    public static class Builder extends TPDNoStateNoIdBaseObject.Builder<Builder> {
        private String number;
        private String name;
        private String alias;
        private TPDInitiatorPortInfo portInfo;

        /**
         * Copies all four fields, so build with no setter calls reproduces the source member's
         * values.
         */
        Builder(final TPDZoneMember copy) {
            super(copy);
            this.number = copy.number;
            this.name = copy.name;
            this.alias = copy.alias;
            this.portInfo = copy.portInfo;
        }

        public Builder() {}

        public Builder setNumber(final String number) {
            this.number = number;
            return this;
        }

        /**
         * Overridden so the name goes into this builder's own field, which the member constructor
         * copies and getName reads. It still returns this Builder for chaining.
         */
        @Override
        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setAlias(final String alias) {
            this.alias = alias;
            return this;
        }

        public Builder setPortInfo(final TPDInitiatorPortInfo portInfo) {
            this.portInfo = portInfo;
            return this;
        }

        /**
         * @return the new {@link TPDZoneMember}
         */
        public TPDZoneMember build() {
            return new TPDZoneMember(this);
        }
    }

    TPDZoneMember(final Builder builder) {
        super(builder);
        this.number = builder.number;
        this.name = builder.name;
        this.alias = builder.alias;
        this.portInfo = builder.portInfo;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Returns a new {@link Builder}, pre-populated with the {@code copy}
     * configuration.
     */
    public static Builder newBuilder(final TPDZoneMember copy) {
        // A null source gives an empty builder rather than failing.
        if (copy == null) {
            return newBuilder();
        }
        return new Builder(copy);
    }
}
