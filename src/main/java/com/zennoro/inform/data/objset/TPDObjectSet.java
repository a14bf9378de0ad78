/*
 * Holds a named set of member names with a set type, a comment and three service flags, built
 * through the nested Builder, which Jackson also uses to deserialize it. Member counting,
 * membership checks and equalProperties read the member list fixed at construction. Static helpers
 * add, detect and strip the "set:" prefix that gives a set name its command form, and
 * getMemberClass maps the type to the class of its members for volume, host and domain sets.
 */
package com.zennoro.inform.data.objset;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.google.common.collect.ImmutableList;
import com.zennoro.inform.data.Immutable;
import com.zennoro.inform.data.base.Shadowable;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.host.TPDHost;
import com.zennoro.inform.data.provisioning.TPDVolume;
import com.zennoro.inform.data.user.TPDDomain;
import com.zennoro.inform.data.util.TPDCompareUtil;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.StringUtils;

@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "@class")
@JsonDeserialize(builder = TPDObjectSet.Builder.class)
public class TPDObjectSet extends TPDBaseObject implements Immutable, Shadowable {
    private static final long serialVersionUID = 1L;
    /**
     * Prefix that marks a set name in command form, e.g. "web" becomes "set:web".
     */
    private static final String CMD_PREFIX = "set:";

    private final TPDObjectSetType type;
    private final String comment;
    private final ImmutableList<String> members;

    private final boolean bVVolSC;
    private final boolean bFlashCache;
    private final boolean bQos;

    public TPDObjectSet(Builder builder) {
        super(builder);
        this.type = builder.type;
        this.comment = builder.comment;
        this.members = unmodifiable(builder.getMembers());
        this.bVVolSC = builder.bVVolSC;
        this.bFlashCache = builder.bFlashCache;
        this.bQos = builder.bQos;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static Builder newBuilder(@Nonnull TPDObjectSet copy) {
        return new Builder(copy);
    }

    public boolean isVVolSC() {
        return bVVolSC;
    }

    public boolean isFlashCache() {
        return bFlashCache;
    }

    public boolean isQos() {
        return bQos;
    }

    public TPDObjectSetType getType() {
        return type;
    }

    public String getComment() {
        return comment;
    }

    public List<String> getMembers() {
        return members;
    }

    /**
     * If type is Volume, count does not include "--" entries
     */
    public int getMemberCount() {
        List<String> names = getMembers();
        if (names == null) {
            return 0;
        }

        // For volume sets both null entries and "--" placeholders are skipped, e.g. ["a", "--",
        // null] counts 1; other types count every entry, giving 3 for the same list.
        if (TPDObjectSetType.VOLUME == getType()) {
            int count = 0;
            for (String memberName : names) {
                if ((memberName != null) && !"--".equals(memberName)) {
                    count++;
                }
            }
            return count;
        }

        return names.size();
    }

    public String getCmdName() {
        // name is the inherited field, so a set named "web" yields "set:web".
        return addPrefix(name);
    }

    public boolean containsMember(String member) {
        if (members == null) {
            return false;
        }

        return members.contains(member);
    }

    public boolean isEmpty() {
        return ((members == null) || members.isEmpty());
    }

    @Override
    public boolean equalProperties(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof TPDObjectSet)) {
            return false;
        }

        // Base properties are compared first; then type, comment (null-safe), members via
        // TPDCompareUtil and the three flags must all match.
        if (!super.equalProperties(obj)) {
            return false;
        }

        TPDObjectSet other = (TPDObjectSet) obj;
        if (this.type != other.type) {
            return false;
        }
        if (!StringUtils.equals(this.comment, other.comment)) {
            return false;
        }
        if (!TPDCompareUtil.equalsString(this.members, other.members)) {
            return false;
        }
        if (this.bFlashCache != other.bFlashCache) {
            return false;
        }
        if (this.bQos != other.bQos) {
            return false;
        }
        if (this.bVVolSC != other.bVVolSC) {
            return false;
        }

        return true;
    }

    public static boolean isObjectSet(String name) {
        if (name == null) {
            return false;
        }
        // A null name is not a set name, and the check is case-sensitive, so "SET:web" gives
        // false.
        return name.startsWith(CMD_PREFIX);
    }

    public static String addPrefix(String name) {
        // There is no null check: a null name gives "set:null", as StringBuilder appends null as
        // that text.
        StringBuilder buf = new StringBuilder();
        buf.append(CMD_PREFIX).append(name);
        return buf.toString();
    }

    public static String removePrefix(String setName) {
        // Names without the prefix, and null, come back unchanged; "set:web" becomes "web".
        if (!isObjectSet(setName)) {
            return setName;
        }
        return new String(setName.substring(CMD_PREFIX.length()));
    }

    public Class getMemberClass() {
        // Only volume, host and domain sets map to a class; CPG, LD, remote copy group and UNKNOWN
        // fall through to null, unlike TPDObjectSetType.getMembersClass, which also covers CPG, LD
        // and remote copy group.
        switch (type) {
        case VOLUME:
            return TPDVolume.class;
        case HOST:
            return TPDHost.class;
        case DOMAIN:
            return TPDDomain.class;
        }
        return null;
    }

    /**
     * With the "set" prefix Jackson maps each JSON property to the matching setter, e.g. "comment"
     * to setComment and "bQos" to setbQos.
     */
    @JsonPOJOBuilder(withPrefix = "set")
    public static class Builder extends TPDBaseObject.Builder<Builder> {

        private TPDObjectSetType type = TPDObjectSetType.UNKNOWN;
        private String comment = null;
        private List<String> members = new ArrayList<>();

        private boolean bVVolSC = false;
        private boolean bFlashCache = false;
        private boolean bQos = false;

        public Builder() {
            super();
            // domainAllowed is a base builder field that this constructor turns on for each new
            // set.
            domainAllowed = true;
        }

        public Builder(TPDObjectSet copy) {
            super(copy);
            this.type = copy.type;
            this.comment = copy.comment;
            // copy.members is an ImmutableList, so the members go into a new ArrayList that
            // addMember and removeMember can change.
            this.members = new ArrayList<>(copy.members);

            this.bVVolSC = copy.bVVolSC;
            this.bFlashCache = copy.bFlashCache;
            this.bQos = copy.bQos;
        }

        @Nonnull
        public Builder addMember(@Nonnull String member) {
            // The list can be null after setMembers was given null, so it is recreated before
            // adding; duplicates are kept.
            if (this.members == null) {
                this.members = new ArrayList<>();
            }
            this.members.add(member);
            return this;
        }

        @Nonnull
        public Builder removeMember(@Nonnull String member) {
            // Removes only the first equal entry, leaving any duplicates.
            this.members.remove(member);
            return this;
        }

        public TPDObjectSetType getType() {
            return type;
        }

        @Nonnull
        public Builder setType(@Nonnull TPDObjectSetType type) {
            this.type = type;
            return this;
        }

        public String getComment() {
            return comment;
        }

        @Nonnull
        public Builder setComment(@Nonnull String comment) {
            this.comment = comment;
            return this;
        }

        public List<String> getMembers() {
            return members;
        }

        @Nonnull
        public Builder setMembers(@Nonnull List<String> members) {
            // The given list is kept by reference until build, so changes the caller makes to it
            // before build show up in the built set.
            this.members = members;
            return this;
        }

        public boolean isbVVolSC() {
            return bVVolSC;
        }

        @Nonnull
        public Builder setbVVolSC(boolean bVVolSC) {
            this.bVVolSC = bVVolSC;
            return this;
        }

        public boolean isbFlashCache() {
            return bFlashCache;
        }

        @Nonnull
        public Builder setbFlashCache(boolean bFlashCache) {
            this.bFlashCache = bFlashCache;
            return this;
        }

        public boolean isbQos() {
            return bQos;
        }

        @Nonnull
        public Builder setbQos(boolean bQos) {
            this.bQos = bQos;
            return this;
        }

        @Nonnull
        public TPDObjectSet build() {
            // Each call makes a new instance from the builder's current values, so one builder can
            // build several sets.
            return new TPDObjectSet(this);
        }
    }
}
