/*
 * Describes a federated system taking part in a migration, adding a list of destination array UIDs
 * to the fields of TPDFederatedSystem. Objects are built only through the nested Builder, which
 * Jackson also uses to deserialize by calling its set-prefixed methods. The builder is mutable:
 * the init overloads fill base fields, set the type and mark the overall state NORMAL. The
 * destination list can be replaced, cleared or edited one UID at a time before build() passes it
 * through unmodifiable into the finished object.
 */
package com.zennoro.inform.data.federation;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.google.common.collect.ImmutableList;
import com.zennoro.inform.data.Immutable;
import com.zennoro.inform.data.base.TPDOverallState;
import com.zennoro.inform.data.federation.v2.TPDMigrationSystemV2;
import com.zennoro.inform.data.util.TPDCollectionUtil;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

@JsonDeserialize(builder = TPDMigrationSystem.Builder.class)
public class TPDMigrationSystem extends TPDFederatedSystem implements Immutable {
    private static final long serialVersionUID = 1L;

    private final ImmutableList<String> dstArrayUIDs;

    private TPDMigrationSystem(Builder build) {
        super(build);
        this.dstArrayUIDs = unmodifiable(build.dstArrayUIDs);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static Builder newBuilder(@Nonnull TPDMigrationSystem copy) {
        return new Builder(copy);
    }

    public List<String> getDestinationSystems() {
        return this.dstArrayUIDs;
    }

    public boolean containsDestinationSystem(String arrayUID) {
        // A null list counts as having no destinations instead of throwing.
        if (this.dstArrayUIDs == null) {
            return false;
        }

        return this.dstArrayUIDs.contains(arrayUID);
    }

    public boolean hasDestinationSystems() {
        return (this.dstArrayUIDs != null && !this.dstArrayUIDs.isEmpty());
    }

    @JsonPOJOBuilder(withPrefix = "set")
    public static class Builder<T extends Builder> extends TPDFederatedSystem.Builder<Builder> {
        private List<String> dstArrayUIDs = new ArrayList<String>();

        public Builder() {
        }

        public Builder(TPDMigrationSystem copy) {
            super(copy);
            // A fresh ArrayList keeps later add and remove calls on this builder from changing the
            // source object's list; copy must hold a non-null list, since new ArrayList(null)
            // throws NullPointerException.
            this.dstArrayUIDs = new ArrayList<String>(copy.dstArrayUIDs);
        }

        @Override
        @Nonnull
        public TPDMigrationSystem build() {
            return new TPDMigrationSystem(this);
        }

        @Nonnull
        public T init(String arrayName, String arrayUID, String type, List<String> dstArrayUIDs) {
            super.init(arrayName, arrayUID);

            this.type = type;
            super.setOverallState(TPDOverallState.NORMAL);

            // A null or empty argument leaves the current list unchanged, so init cannot clear
            // destinations. A non-empty one is stored by reference, and later add and remove calls
            // on the builder change the caller's list.
            if (!TPDCollectionUtil.nullOrEmpty(dstArrayUIDs)) {
                this.dstArrayUIDs = dstArrayUIDs;
            }
            // The unchecked cast to T lets builder subclasses keep chaining their own methods
            // after init.
            return (T) this;
        }

        @Nonnull
        public T init(String arrayName, String arrayUID, String type, TPDFederationPort hostPort, TPDFederationPort hostPairedPort, String version, String model,
                List<String> dstArrayUIDs) {
            super.init(arrayName, arrayUID, hostPort, hostPairedPort, null, null, version, model);

            this.type = type;
            super.setOverallState(TPDOverallState.NORMAL);

            if (!TPDCollectionUtil.nullOrEmpty(dstArrayUIDs)) {
                this.dstArrayUIDs = dstArrayUIDs;
            }
            return (T) this;
        }

        @Nonnull
        public T init(@Nonnull TPDMigrationSystemV2 v2) {
            // Unlike the other overloads, this one does not itself set type or overall state, and
            // it replaces the list even when v2 reports no destinations.
            super.init(v2);
            this.dstArrayUIDs = new ArrayList<String>(v2.getDestinationSystems());
            return (T) this;
        }

        @Nonnull
        public T setDstArrayUIDs(List<String> dstArrayUIDs) {
            // Null empties the current list in place rather than storing null, so add and remove
            // never meet a null list. setDestinationSystems does the same, and the set prefix lets
            // Jackson bind either property name.
            if (dstArrayUIDs == null) {
                this.dstArrayUIDs.clear();
            } else {
                this.dstArrayUIDs = dstArrayUIDs;
            }
            return (T) this;
        }

        @Nonnull
        public T setDestinationSystems(List<String> dstArrayUIDs) {
            if (dstArrayUIDs == null) {
                this.dstArrayUIDs.clear();
            } else {
                this.dstArrayUIDs = dstArrayUIDs;
            }
            return (T) this;
        }

        @Nonnull
        public T addDestinationSystem(String dstArrayUID) {
            // Duplicates are skipped, so the list keeps insertion order without repeats; contains
            // is a linear scan.
            if (this.dstArrayUIDs.contains(dstArrayUID)) {
                return (T) this;
            }
            this.dstArrayUIDs.add(dstArrayUID);
            return (T) this;
        }

        @Nonnull
        public T removeDestinationSystem(String dstArrayUID) {
            // Removes only the first matching entry, and a UID that is absent is ignored.
            this.dstArrayUIDs.remove(dstArrayUID);
            return (T) this;
        }

        public boolean hasDestinationSystems() {
            return (this.dstArrayUIDs != null && !this.dstArrayUIDs.isEmpty());
        }
    }
}
