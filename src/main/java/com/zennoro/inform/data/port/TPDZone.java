/*
 * Immutable value object holding one zone's data: its lpid, name, count, state, member list and
 * principal. Instances come only from the nested Builder, either through newBuilder, the setters
 * and build, or through Jackson, which the annotations point at the Builder's set-prefixed
 * methods. A JSON property such as zoneName is therefore applied through setZoneName. To change a
 * zone, call buildFrom to get a builder seeded with the current values, adjust it, and build a new
 * instance, leaving the original as it was.
 */
package com.zennoro.inform.data.port;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.google.common.collect.ImmutableList;
import com.zennoro.inform.data.Immutable;
import com.zennoro.inform.data.base.TPDLpid;
import com.zennoro.inform.data.base.TPDNoStateNoIdBaseObject;
import com.zennoro.inform.data.base.TPDXlatType;

import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;

/**
 * Container class for FC Port CLI zone command(s) create and show
 *
 */

@JsonDeserialize(builder = TPDZone.Builder.class)
public class TPDZone extends TPDNoStateNoIdBaseObject implements Immutable {
    private static final long serialVersionUID = -5768836343584918570L;
    private final TPDLpid lpid;
    private final String zoneName;
    private final int count;
    private final TPDXlatType zoneState;
    /**
     * Stored as a Guava ImmutableList produced by unmodifiable from the builder's list, so callers
     * of getZoneMembers cannot add or remove members through the returned List.
     */
    private final ImmutableList<TPDZoneMember> zoneMembers;
    private final String principal;

    public String getPrincipal() {
        return principal;
    }

    public TPDLpid getLpid() {
        return lpid;
    }

    public String getZoneName() {
        return zoneName;
    }

    public int getCount() {
        return count;
    }

    public TPDXlatType getZoneState() {
        return zoneState;
    }

    public List<TPDZoneMember> getZoneMembers() {
        return zoneMembers;
    }

    @Override
    public boolean equalProperties(final Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof TPDZone)) {
            return false;
        }
        final TPDZone other = (TPDZone) obj;
        // Equal only when the base class's equals agrees and all six fields match. The member
        // lists are compared element by element in order, so the same members in a different order
        // make two zones unequal.
        return new EqualsBuilder().appendSuper(super.equals(obj))
                .append(this.lpid, other.lpid)
                .append(this.zoneName, other.zoneName)
                .append(this.count, other.count)
                .append(this.zoneState, other.zoneState)
                .append(this.zoneMembers, other.zoneMembers)
                .append(this.principal, other.principal).isEquals();
    }

    @Override
    public String toString() {
        return new StringBuilder()
                .append("TPDZone{")
                .append("lpid=").append(this.lpid)
                .append(", zoneName='").append(this.zoneName).append('\'')
                .append(", count=").append(this.count)
                .append(", zoneState=").append(this.zoneState)
                .append(", zoneMembers=").append(this.zoneMembers)
                .append(", principal=").append(this.principal)
                .append('}')
                .toString();
    }

    @JsonPOJOBuilder(withPrefix = "set")
    public static class Builder extends TPDNoStateNoIdBaseObject.Builder<Builder> {
        private TPDLpid lpid;
        private String zoneName;
        /**
         * Stays 0 when setCount is never called, because an int field has no null state.
         */
        private int count;
        private TPDXlatType zoneState;
        private List<TPDZoneMember> zoneMembers;
        private String principal;

        /**
         * Copies every field of an existing zone, including its member list as it stands, so
         * calling build with no setter calls yields the same field values.
         */
        Builder(final TPDZone copy) {
            super(copy);
            this.lpid = copy.lpid;
            this.zoneName = copy.zoneName;
            this.count = copy.count;
            this.zoneState = copy.zoneState;
            this.zoneMembers = copy.zoneMembers;
            this.principal = copy.principal;
        }

        public Builder() {}

        public Builder setLpid(final TPDLpid lpid) {
            this.lpid = lpid;
            return this;
        }

        public Builder setZoneName(final String zoneName) {
            this.zoneName = zoneName;
            return this;
        }

        public Builder setCount(final int count) {
            this.count = count;
            return this;
        }

        public Builder setZoneState(final TPDXlatType zoneState) {
            this.zoneState = zoneState;
            return this;
        }

        public Builder setZoneMembers(final List<TPDZoneMember> zoneMembers) {
            this.zoneMembers = zoneMembers;
            return this;
        }

        public Builder setPrincipal(final String principal) {
            this.principal = principal;
            return this;
        }

        /**
         * @return the new {@link TPDZone}
         */
        public TPDZone build() {
            return new TPDZone(this);
        }
    }

    TPDZone(final Builder builder) {
        super(builder);
        this.lpid = builder.lpid;
        this.zoneName = builder.zoneName;
        this.count = builder.count;
        this.zoneState = builder.zoneState;
        this.zoneMembers = unmodifiable(builder.zoneMembers);
        this.principal = builder.principal;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Returns a new {@link Builder}, pre-populated with the {@code copy}
     * configuration.
     */
    public static Builder newBuilder(final TPDZone copy) {
        // A null source gives an empty builder instead of a NullPointerException, so callers can
        // pass an optional zone.
        if (copy == null) {
            return newBuilder();
        }
        return new Builder(copy);
    }

    /**
     * Shortcut for newBuilder(this), the starting point for making a modified copy of this zone.
     */
    public Builder buildFrom() {
        return newBuilder(this);
    }
}
