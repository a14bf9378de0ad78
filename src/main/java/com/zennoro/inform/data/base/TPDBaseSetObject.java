/*
 * Extends the base object with two optional string lists naming the sets, and their UIDs, that the
 * object belongs to. With the plain constructors both lists start null; objects made through the
 * builder get fresh ArrayLists, empty when none were given. The add methods create a list lazily
 * and skip duplicates, and equalProperties adds both lists to the base comparison.
 */
package com.zennoro.inform.data.base;

import com.zennoro.inform.data.util.TPDCompareUtil;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

public abstract class TPDBaseSetObject extends TPDBaseObject {

    private static final long serialVersionUID = 1L;

    /**
     * Null until set or until the first addSetName; isInSet treats null and empty alike.
     */
    private volatile List<String> setNames = null;

    private volatile List<String> setUIDs = null;

    public TPDBaseSetObject() {}

    public TPDBaseSetObject(final String UID, final String parentUID) {
        super(UID, parentUID);
    }

    public void setSetNames(final List<String> setNames) {
        // Trims the caller's ArrayList in place and then keeps that same list, so later changes by
        // the caller show through here.
        if (setNames != null && setNames instanceof ArrayList) {
            final ArrayList names = (ArrayList) setNames;
            names.trimToSize();
        }
        this.setNames = setNames;
    }

    public void addSetName(final String setName) {
        if (setNames == null) {
            // Starts with capacity 1; the contains check keeps names unique, at the cost of a
            // linear scan per add.
            setNames = new ArrayList<>(1);
        }
        if (!setNames.contains(setName)) {
            setNames.add(setName);
        }
    }

    public void removeSetName(final String setName) {
        if (setNames != null) {
            // Removes the first equal entry; with no list it does nothing.
            setNames.remove(setName);
        }
    }

    public void setSetUIDs(final List<String> setUIDs) {
        if (setUIDs != null && setUIDs instanceof ArrayList) {
            final ArrayList UIDs = (ArrayList) setUIDs;
            UIDs.trimToSize();
        }
        this.setUIDs = setUIDs;
    }

    public void addSetUID(final String setUID) {
        if (setUIDs == null) {
            setUIDs = new ArrayList<>(1);
        }
        if (!setUIDs.contains(setUID)) {
            setUIDs.add(setUID);
        }
    }

    public void removeSetUID(final String setUID) {
        if (setUIDs != null) {
            setUIDs.remove(setUID);
        }
    }

    public List<String> getSetNames() {
        // Returns the internal list itself, or null, so changes to it change this object.
        return setNames;
    }

    public List<String> getSetUIDs() {
        return setUIDs;
    }

    public boolean isInSet() {
        return setNames != null && !setNames.isEmpty();
    }

    @Override
    public boolean equalProperties(final Object thatGeneric) {
        if (thatGeneric == null) {
            return false;
        }
        // Requires a TPDBaseSetObject before running the base comparison and then the two lists.
        if (!(thatGeneric instanceof TPDBaseSetObject)) {
            return false;
        }
        if (!super.equalProperties(thatGeneric)) {
            return false;
        }

        final TPDBaseSetObject other = (TPDBaseSetObject) thatGeneric;

        if (!TPDCompareUtil.equalsString(setNames, other.setNames)) {
            return false;
        }

        if (!TPDCompareUtil.equalsString(setUIDs, other.setUIDs)) {
            return false;
        }

        return true;
    }

    public static Builder newBuilder() {
        return new TPDBaseSetObject.Builder<>();
    }

    public static Builder newBuilder(@Nonnull final TPDBaseSetObject copy) {
        return new TPDBaseSetObject.Builder<>(copy);
    }

    public static class Builder<T extends TPDBaseSetObject.Builder> extends TPDBaseObject.Builder<T> {

        private volatile List<String> setNames = null;

        private volatile List<String> setUIDs = null;

        public Builder() {}

        public Builder(final TPDBaseSetObject copy) {
            super(copy);
            // Copies both lists into new ArrayLists, with null becoming empty, so an object built
            // from this copy has non-null lists even when the source had nulls.
            setNames = copy.setNames == null ? new ArrayList<String>() : new ArrayList<>(copy.setNames);
            setUIDs = copy.setUIDs == null ? new ArrayList<String>() : new ArrayList<>(copy.setUIDs);
        }

        @SuppressWarnings("unchecked")
        public T setSetNames(final List<String> setNames) {
            this.setNames = setNames;
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public T setSetUIDs(final List<String> setUIDs) {
            this.setUIDs = setUIDs;
            return (T) this;
        }
    }

    protected TPDBaseSetObject(final TPDBaseSetObject.Builder builder) {
        super(builder);
        // Copies the builder's lists again, so a reused builder never shares a list with a built
        // object.
        this.setNames = builder.setNames == null ? new ArrayList<String>() : new ArrayList<>(builder.setNames);
        this.setUIDs = builder.setUIDs == null ? new ArrayList<String>() : new ArrayList<>(builder.setUIDs);
    }
}
