/*
 * Holds an immutable SFP port record for a drive cage interface card, adding the owning cage id to
 * the inherited SFP port data. Instances are made only through the nested Builder. newBuilder
 * starts empty or copies an existing instance, the setters fill in values, and build passes the
 * builder to the package-private constructor, which copies each value. Jackson deserializes
 * through the same Builder, mapping each JSON property to its set-prefixed method.
 */
package com.zennoro.inform.data.cage;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.zennoro.inform.data.Immutable;
import com.zennoro.inform.data.port.TPDFCPortSFP;

/**
 * Treat a SFP port on an interface card within a drive cage
 */
@JsonDeserialize(builder = TPDCageInterfaceCardPortSFP.Builder.class)
public class TPDCageInterfaceCardPortSFP extends TPDFCPortSFP implements Immutable {

    private static final long serialVersionUID = 1L;

    private final long cageID;

    public long getCageID() {
        return cageID;
    }

    @Override
    public boolean equalProperties(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof TPDCageInterfaceCardPortSFP)) {
            return false;
        }
        if (!super.equalProperties(obj)) {
            return false;
        }
        final TPDCageInterfaceCardPortSFP other = (TPDCageInterfaceCardPortSFP) obj;

        if (cageID != other.cageID) {
            return false;
        }

        return true;
    }

    /**
     *
     * Builder for immutables
     */
    @JsonPOJOBuilder(withPrefix = "set")
    public static class Builder extends TPDFCPortSFP.Builder<Builder> {

        /**
         * Stays -1 when setCageID is never called, so a port built that way reports cage id -1.
         */
        private long cageID = -1;

        Builder(TPDCageInterfaceCardPortSFP copy) {
            super(copy);
            this.cageID = copy.cageID;
        }

        public Builder() {
            super();
        }

        public Builder setCageID(long cageID) {
            this.cageID = cageID;
            return this;
        }

        @Override
        public TPDCageInterfaceCardPortSFP build() {
            return new TPDCageInterfaceCardPortSFP(this);
        }
    }

    /**
     * Hidden constructor for immutable pattern
     *
     * @param builder builder holding the values
     */
    TPDCageInterfaceCardPortSFP(Builder builder) {
        super(builder);
        cageID = builder.cageID;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static Builder newBuilder(TPDCageInterfaceCardPortSFP copy) {
        // A null source yields an empty builder instead of failing, so callers can pass an
        // existing port that may be absent.
        if (copy == null) {
            return newBuilder();
        } else {
            return new Builder(copy);
        }
    }
}
