/*
 * Holds an immutable record of an lpid, a remote node WWN, a remote port WWN and a translated
 * state, created through its nested Builder. Jackson also deserializes through that builder,
 * calling its set-prefixed methods and then build. To change a value, buildFrom or
 * newBuilder(copy) seeds a builder with the current values, which is then modified and built into
 * a new instance. isNew and isReady test the state's description text.
 */
package com.zennoro.inform.data.port;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.zennoro.inform.data.Immutable;
import com.zennoro.inform.data.base.TPDLpid;
import com.zennoro.inform.data.base.TPDNoStateNoIdBaseObject;
import com.zennoro.inform.data.base.TPDXlatType;
import com.zennoro.inform.data.util.TPDCompareUtil;
import com.zennoro.inform.util.TPDStringUtil;

import java.math.BigInteger;

/**
 * The builder route lets Jackson fill the final fields, which have no setters on this class.
 */
@JsonDeserialize( builder=TPDRCFCData.Builder.class )
public class TPDRCFCData extends TPDNoStateNoIdBaseObject implements Immutable {
    private static final long serialVersionUID = 1L;

    private final TPDLpid lpid;

    private final BigInteger remoteNodeWWN;

    private final BigInteger remotePortWWN;

    private final TPDXlatType state;

    // ///////////////////////////////////////////////////////////////////////////
    //
    // PUBLIC METHODS
    //
    // ///////////////////////////////////////////////////////////////////////////

    public TPDLpid getLpid() {
        return this.lpid;
    }

    public BigInteger getRemoteNodeWWN() {
        return this.remoteNodeWWN;
    }

    public BigInteger getRemotePortWWN() {
        return this.remotePortWWN;
    }

    public TPDXlatType getState() {
        return this.state;
    }

    public boolean isNew() {
        // Uses TPDStringUtil.nonNullEquals rather than the IgnoreCase variant used in TPDPort; a
        // null state counts as not new.
        if (this.state == null) {
            return false;
        }

        if (TPDStringUtil.nonNullEquals(this.state.getDescription(), "New")) {
            return true;
        }

        return false;
    }

    public boolean isReady() {
        // Same test as isNew, against "Ready".
        if (this.state == null) {
            return false;
        }
        if (TPDStringUtil.nonNullEquals(this.state.getDescription(), "Ready")) {
            return true;
        }
        return false;
    }

    @Override
    public boolean equalProperties(Object obj) {
        // Same shape as the other equalProperties methods: type and base checks first, then each
        // field, stopping at the first mismatch.
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof TPDRCFCData)) {
            return false;
        }

        if (!super.equalProperties(obj)) {
            return false;
        }

        TPDRCFCData other = ((TPDRCFCData) obj);

        if (!TPDCompareUtil.equalProperties(this.lpid, other.lpid)) {
            return false;
        }

        // The WWNs are BigIntegers compared through TPDCompareUtil.equals.
        if (!TPDCompareUtil.equals(this.remoteNodeWWN, other.remoteNodeWWN)) {
            return false;
        }

        if (!TPDCompareUtil.equals(this.remotePortWWN, other.remotePortWWN)) {
            return false;
        }

        if (!TPDCompareUtil.equalProperties(this.state, other.state)) {
            return false;
        }
        return true;
    }

    /**
     * withPrefix="set" makes Jackson map each JSON property to the matching setX method below.
     */
    @JsonPOJOBuilder(withPrefix="set")
    public static class Builder extends TPDNoStateNoIdBaseObject.Builder<Builder> {
        private TPDLpid lpid = null;

        private BigInteger remoteNodeWWN = null;

        private BigInteger remotePortWWN = null;

        private TPDXlatType state = null;

        /**
         * Package-private copy constructor, reached through newBuilder(copy); super(copy) carries
         * over the base values before the four fields here.
         */
        Builder(final TPDRCFCData copy) {
            super(copy);
            this.lpid = copy.lpid;
            this.remoteNodeWWN = copy.remoteNodeWWN;
            this.remotePortWWN = copy.remotePortWWN;
            this.state = copy.state;
        }

        /**
         * Starts with every field null.
         */
        public Builder() {
        }

        public Builder setLpid(TPDLpid lpid) {
            this.lpid = lpid;
            return this;
        }

        public Builder setRemoteNodeWWN(BigInteger remoteNodeWWN) {
            this.remoteNodeWWN = remoteNodeWWN;
            return this;
        }

        public Builder setRemotePortWWN(BigInteger remotePortWWN) {
            this.remotePortWWN = remotePortWWN;
            return this;
        }

        public Builder setState(TPDXlatType state) {
            this.state = state;
            return this;
        }

        /**
         * Each call creates a fresh instance from the builder's current values, so one builder can
         * produce several objects.
         */
        public TPDRCFCData build() {
            return new TPDRCFCData(this);
        }

        
    }

    /**
     * Package-private, so code outside the package reaches it only through Builder.build.
     */
    TPDRCFCData(final TPDRCFCData.Builder builder) {
        super(builder);
        this.lpid = builder.lpid;
        this.remoteNodeWWN = builder.remoteNodeWWN;
        this.remotePortWWN = builder.remotePortWWN;
        this.state = builder.state;
    }
    
    public static Builder newBuilder() {
        return new TPDRCFCData.Builder();
    }
    
    public static Builder newBuilder(TPDRCFCData copy) {
        // A null source yields an empty builder instead of failing.
        if (copy == null) return newBuilder();
        return new TPDRCFCData.Builder(copy);
    }
    
    /**
     * Returns a builder preloaded with this object's values; the object itself stays unchanged.
     */
    public Builder buildFrom() {
        return newBuilder(this);
    }

}
