/*
 * Immutable mapping from an identifier to a description and an optional short description. The
 * identifier takes either a BigInteger or a long form: a longId other than -1 marks the long form,
 * and getID then converts longId to a BigInteger. Every instance is made by Builder.build, whether
 * called directly, through the static build helpers, or by Jackson, which reads an "@class"
 * property to choose the concrete class. build passes each new object through a Guava weak
 * interner, so equal objects built while one is still reachable come back as the same instance.
 */
package com.zennoro.inform.data.base;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.google.common.collect.Interner;
import com.google.common.collect.Interners;
import com.zennoro.inform.data.Immutable;
import com.zennoro.inform.data.util.TPDCompareUtil;
import com.zennoro.inform.util.TPDStringUtil;

import java.io.Serializable;
import java.math.BigInteger;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.StringUtils;

/**
 * This class represents a simple translation object for the mapping of IDs to descriptions and
 * short descriptions.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include=JsonTypeInfo.As.PROPERTY, property = "@class")
@JsonDeserialize(builder = TPDXlatType.Builder.class)
public class TPDXlatType implements TPDUpdateable, Comparable<TPDXlatType>, Serializable, Immutable {

    private static final long serialVersionUID = 1L;

    /**
     * Set by setId. When the long form is used it keeps the builder default.
     */
    protected final BigInteger id;
    protected final long longId;
    /**
     * Derived in the constructor and never taken from the builder, so it always agrees with
     * longId.
     */
    protected final boolean useLongId;
    protected final String description;
    protected final String shortDescription;

    public static TPDXlatType build(BigInteger id, String description) {
        return newBuilder().setId(id).setDescription(description).build();
    }

    public static TPDXlatType build(BigInteger id, String description, String shortDescription) {
        return newBuilder().setId(id).setDescription(description).setShortDescription(shortDescription).build();
    }

    /**
     * For example, build(42, "Disk") gives longId 42, useLongId true, and getID() equal to 42.
     */
    public static TPDXlatType build(long id, String description) {
        return newBuilder().setLongId(id).setDescription(description).build();
    }

    public static TPDXlatType build(long id, String description, String shortDescription) {
        return newBuilder().setLongId(id).setDescription(description).setShortDescription(shortDescription).build();
    }

    protected TPDXlatType(Builder builder) {
        this.id = builder.id;
        this.longId = builder.longId;
        // -1 is the marker for the BigInteger form, so passing -1 to setLongId selects that form.
        this.useLongId = (this.longId != -1);
        this.description = builder.description;
        this.shortDescription = builder.shortDescription;
    }

    /**
     * Returns new empty builder. No instances are created.
     */
    public static Builder newBuilder() {
        return new Builder<Builder>();
    }

    /**
     * Initialise builder with values copied from the object. No instances are created.
     */
    public static Builder newBuilder(@Nonnull TPDXlatType copy) {
        // copy must not be null, because the Builder copy constructor reads its fields directly.
        return new Builder<Builder>(copy);
    }

    public Builder buildFrom() {
        return new Builder<Builder>(this);
    }

    public BigInteger getID() {
        // In the long form the stored id field is ignored and longId is converted instead.
        if (useLongId) {
            return BigInteger.valueOf(longId);
        } else {
            return id;
        }
    }

    public long getLongID() {
        return longId;
    }

    public boolean useLongID() {
        return useLongId;
    }

    public String getDescription() {
        return description;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    @Override
    public int compareTo(TPDXlatType obj) {
        // Orders by the id field alone; longId and the descriptions play no part, and id must be
        // non-null on both sides.
        return (this.id.compareTo(obj.id));
    }

    @Override
    public boolean equals(Object o) {
        // Needs the exact same class. useLongId is left out because it follows from longId, and
        // hashCode combines the same four fields with the multiplier 31.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TPDXlatType that = (TPDXlatType) o;

        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (longId != that.longId) return false;
        if (description != null ? !description.equals(that.description) : that.description != null)
            return false;
        if (shortDescription != null ? !shortDescription.equals(that.shortDescription)
                : that.shortDescription != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = (id != null ? id.hashCode() : 0);
        result = 31 * result + Long.valueOf(longId).hashCode();
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (shortDescription != null ? shortDescription.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equalProperties(Object obj) {
        // Unlike equals, this accepts any subclass instance; it compares the same four fields.
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof TPDXlatType)) {
            return false;
        }

        TPDXlatType other = (TPDXlatType) obj;
        if (!TPDCompareUtil.equals(this.id, other.id)) {
            return false;
        }
        if (this.longId != other.longId) {
            return false;
        }
        if (!StringUtils.equals(this.description, other.description)) {
            return false;
        }
        if (!StringUtils.equals(this.shortDescription, other.shortDescription)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Returns the description as is, which may be null.
        return description;
    }

    public boolean equalDescription(String desc, boolean shortDesc) {
        // Matches desc against the short description when shortDesc is true, and otherwise against
        // the full description, using TPDStringUtil.nonNullEquals.
        if (shortDesc) {
            return TPDStringUtil.nonNullEquals(shortDescription, desc);
        }
        return TPDStringUtil.nonNullEquals(description, desc);
    }

    public boolean hasDescription(String[] strings, boolean shortDesc) {
        // Returns true as soon as one string matches; an empty array gives false.
        for (String string : strings) {
            if (this.equalDescription(string, shortDesc)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builder for immutable object of class {@link TPDXlatType}, via mutable state.
     */
    @JsonPOJOBuilder(withPrefix = "set")
    public static class Builder<T extends Builder> {

        public Builder() {
        }

        /**
         * Copies useLongId too, but the TPDXlatType constructor recomputes it from longId.
         */
        public Builder(TPDXlatType copy) {
            this.id = copy.id;
            this.longId = copy.longId;
            this.useLongId = copy.useLongId;
            this.description = copy.description;
            this.shortDescription = copy.shortDescription;
        }

        @Nonnull
        @SuppressWarnings("unchecked")
        public T setId(@Nonnull BigInteger val) {
            // Interns the BigInteger so that equal ids set here share one instance. Guava's
            // interner rejects null with NullPointerException.
            id = biInterner.intern(val);
            return (T) this;
        }

        @Nonnull
        @SuppressWarnings("unchecked")
        public T setLongId(long val) {
            longId = val;
            return (T) this;
        }

        // useLongId is derived from longId, so the given value is ignored.
        @Nonnull
        @SuppressWarnings("unchecked")
        public T setUseLongId(boolean useLongId) {
            return (T) this;
        }

        @Nonnull
        @SuppressWarnings("unchecked")
        public T setDescription(String val) {
            description = val;
            return (T) this;
        }

        @Nonnull
        @SuppressWarnings("unchecked")
        public T setShortDescription(String val) {
            shortDescription = val;
            return (T) this;
        }

        @Nonnull
        public TPDXlatType build() {
            // Returns an equal instance built earlier if one is still reachable, and otherwise
            // this new one. The builder can be reused afterwards.
            return xlatInterner.intern(new TPDXlatType(this));
        }

        /**
         * Get the description.
         *
         * @return The description.
         */
        public String getDescription() {
            return description;
        }

        /**
         * Get the id.
         *
         * @return The id.
         */
        public BigInteger getID() {
            return id;
        }

        public long getLongID() {
            return longId;
        }

        /**
         * Get the shortDescription.
         *
         * @return The shortDescription.
         */
        public String getShortDescription() {
            return shortDescription;
        }

        /**
         * Id left in place when only a long id is set; it is a shared constant from DefaultValues.
         */
        protected BigInteger id = DefaultValues.BIG_INT_NEG_1;
        /**
         * -1 means no long id; see the TPDXlatType constructor.
         */
        protected long longId = -1;
        protected boolean useLongId;
        protected String description;
        protected String shortDescription;
        /**
         * Both interners are static, so every builder shares them. Their weak references let
         * entries that are no longer used be garbage-collected.
         */
        static Interner<TPDXlatType> xlatInterner = Interners.newWeakInterner();
        static Interner<BigInteger> biInterner = Interners.newWeakInterner();
    }

}
