/*
 * Holds an immutable set of four byte counts (total, user, copy and admin) that are built only
 * through the nested Builder. Jackson also deserializes through that Builder, matching JSON
 * properties to its set-prefixed methods. A Builder starts every count at 0; it can copy another
 * instance, subtract one field by field, or add to any single count before build. Equality and
 * hash code use all four counts, and INITIAL is one shared all-zero instance.
 */
package com.zennoro.inform.data.capacity;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.google.common.base.Preconditions;
import com.zennoro.inform.data.Immutable;
import com.zennoro.inform.data.base.TPDUpdateable;
import com.zennoro.inform.util.TPDCapacityUnit;

import java.util.Objects;

/**
 * Class to represent capacity in bytes.
 */
@JsonDeserialize(builder = TPDBaseVolumes.Builder.class)
public class TPDBaseVolumes implements TPDUpdateable, Immutable {

    private static final long serialVersionUID = 1L;

    /**
     * allocated total
     */
    private final long total;

    private final long user;

    private final long copy;

    private final long admin;

    /**
     * Copies the builder's counts, so later changes to the builder do not alter this instance.
     */
    private TPDBaseVolumes(Builder builder) {
        admin = builder.admin;
        total = builder.total;
        user = builder.user;
        copy = builder.copy;
    }


    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * A null source gives a builder with all counts at 0, unlike Builder.set, which rejects null.
     */
    public static Builder newBuilder(TPDBaseVolumes copy) {
        if (copy == null) return TPDBaseVolumes.newBuilder();
        return TPDBaseVolumes.newBuilder()
                .setAdmin(copy.admin)
                .setTotal(copy.total)
                .setUser(copy.user)
                .setCopy(copy.copy);
    }


    public long getTotal() {
        return total;
    }

    public long getUser() {
        return user;
    }

    public long getCopy() {
        return copy;
    }

    public long getAdmin() {
        return admin;
    }

    /**
     * Delegates to equals, so only an instance of exactly this class with the same four counts
     * matches.
     */
    @Override
    public boolean equalProperties(Object obj) {
        return this.equals(obj);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TPDBaseVolumes that = (TPDBaseVolumes) o;

        if (total != that.total) return false;
        if (user != that.user) return false;
        if (copy != that.copy) return false;
        return admin == that.admin;

    }

    @Override
    public int hashCode() {
        return Objects.hash(total, user, copy, admin);
    }


    /**
     * Shared instance returned by every makeInitial call; since instances cannot change, callers
     * may hold it in common.
     */
    public static final TPDBaseVolumes INITIAL = TPDBaseVolumes.Build(0, 0, 0, 0);

    public static TPDBaseVolumes Build(long total, long user, long copy, long admin) {
        return TPDBaseVolumes.newBuilder()
                .setTotal(total)
                .setUser(user)
                .setCopy(copy)
                .setAdmin(admin)
                .build();
    }

    public static TPDBaseVolumes makeInitial() {
        return INITIAL;
    }

    @JsonPOJOBuilder(withPrefix = "set")
    public final static class Builder {
        private long admin;
        private long total;
        private long user;
        private long copy;

        public Builder setAdmin(long val) {
            admin = val;
            return this;
        }

        public Builder setTotal(long val) {
            total = val;
            return this;
        }

        public Builder setUser(long val) {
            user = val;
            return this;
        }

        public Builder setCopy(long val) {
            copy = val;
            return this;
        }


        public Builder set(TPDBaseVolumes copy) {
            Preconditions.checkNotNull(copy);
            this.admin = copy.admin;
            this.total = copy.total;
            this.user = copy.user;
            this.copy = copy.copy;
            return this;
        }

        /**
         * Subtracts each count of other from this builder's count; for example, total 10 and user
         * 4 minus total 3 and user 1 leaves total 7 and user 3. Counts may go negative, and a null
         * other throws a NullPointerException from Preconditions.
         */
        public Builder subtract(TPDBaseVolumes other) {
            Preconditions.checkNotNull(other);
            this.total -= other.total;
            this.user -= other.user;
            this.copy -= other.copy;
            this.admin -= other.admin;
            return this;
        }


        /**
         * Each add method changes one count and returns the builder, so calls can be chained.
         */
        public Builder addTotal(long addValue) {
            total = total + addValue;
            return this;
        }

        public Builder addUser(long addValue) {
            user = user + addValue;
            return this;
        }

        public Builder addCopy(long addValue) {
            copy = copy + addValue;
            return this;
        }

        public Builder addAdmin(long addValue) {
            admin = admin + addValue;
            return this;
        }


        /**
         * Can be called repeatedly; each call returns a new instance with the builder's current
         * counts.
         */
        public TPDBaseVolumes build() {
            return new TPDBaseVolumes(this);
        }
    }

    /**
     * Each count is converted from B to MB through TPDCapacityUnit, and the four are separated by
     * semicolons.
     */
    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("total=" + TPDCapacityUnit.MB.valueOf(total, TPDCapacityUnit.B));
        buf.append(";user=" + TPDCapacityUnit.MB.valueOf(user, TPDCapacityUnit.B));
        buf.append(";copy=" + TPDCapacityUnit.MB.valueOf(copy, TPDCapacityUnit.B));
        buf.append(";admin=" + TPDCapacityUnit.MB.valueOf(admin, TPDCapacityUnit.B));
        return buf.toString();
    }

}
