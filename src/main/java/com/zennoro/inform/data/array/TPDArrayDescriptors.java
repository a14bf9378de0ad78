/*
 * Holds an immutable descriptor set that adds an owner string to the inherited TPDDescriptors
 * properties. Instances are created through the nested Builder. Callers, or Jackson during
 * deserialization, set values on a builder and call build, which passes the builder to the
 * constructor so it can copy the fields. newBuilder(copy) seeds a builder from an existing
 * instance, so one value can be changed while the rest carry over. isEmpty and equalProperties
 * each combine an owner check with the superclass's own check.
 */
package com.zennoro.inform.data.array;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.zennoro.inform.data.Immutable;
import com.zennoro.inform.data.base.TPDDescriptors;

import org.apache.commons.lang3.StringUtils;

/**
 * Extended TPDDescriptors POJO for TPD Array-related properties.
 */
@JsonDeserialize(builder = TPDArrayDescriptors.Builder.class)
public class TPDArrayDescriptors
    extends TPDDescriptors
    implements Immutable
{
    private static final long serialVersionUID = 1L;

    // ---------- 3par API properties

    private final String owner;

    // ---------- 

    public String getOwner()
    {
        return owner;
    }

    // ----------

    @Override
    public boolean isEmpty()
    {
        // Empty only when owner is null or "" and the inherited descriptors are also empty; a
        // blank string such as " " counts as a value.
        return ((owner == null || owner.isEmpty()) && super.isEmpty());
    }

    @Override
    public boolean equalProperties(Object obj)
    {
        if (obj == null)
        {
            return false;
        }
        if (!(obj instanceof TPDArrayDescriptors))
        {
            return false;
        }
        if (!super.equalProperties(obj))
        {
            return false;
        }
        TPDArrayDescriptors other = (TPDArrayDescriptors) obj;
        // StringUtils.equals is null-safe: two null owners match, but a null owner and a non-null
        // owner do not.
        if (!StringUtils.equals(owner, other.owner))
        {
            return false;
        }

        return true;
    }

    // ---------- Builder

    @JsonPOJOBuilder(withPrefix = "set")
    public static class Builder
        extends TPDDescriptors.Builder<TPDArrayDescriptors.Builder>
    {
        /**
         * Starts null, so a builder that never receives setOwner produces an instance with no
         * owner, which isEmpty treats as empty.
         */
        private String owner = null;

        public Builder()
        {
            // nothing
        }

        /**
         * The superclass constructor copies the inherited fields, then the owner is copied, so the
         * new builder starts from copy's values.
         */
        public Builder(TPDArrayDescriptors copy)
        {
            super(copy);
            this.owner = copy.owner;
        }

        /**
         * Jackson calls this for the JSON property owner because the annotation maps set-prefixed
         * methods to properties; returning this lets calls chain.
         */
        public TPDArrayDescriptors.Builder setOwner(String owner)
        {
            this.owner = owner;
            return this;
        }

        @Override
        public TPDArrayDescriptors build()
        {
            return new TPDArrayDescriptors(this);
        }
    }

    // ----------

    public TPDArrayDescriptors(TPDArrayDescriptors.Builder builder)
    {
        super(builder);

        this.owner = builder.owner;
    }

    public static TPDArrayDescriptors.Builder newBuilder()
    {
        return new TPDArrayDescriptors.Builder();
    }

    /**
     * A null copy yields a blank builder instead of reaching the copy constructor, which reads
     * copy.owner.
     */
    public static TPDArrayDescriptors.Builder newBuilder(TPDArrayDescriptors copy)
    {
        if (copy == null)
            return newBuilder();
        else
            return new TPDArrayDescriptors.Builder(copy);
    }

}
