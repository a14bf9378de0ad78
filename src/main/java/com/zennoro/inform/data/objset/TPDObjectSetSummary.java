/*
 * Mutable summary of one object set: its type, a stored member count, a set ID, an optional member
 * list and its service flags, all filled by setters. Defaults are UNKNOWN type, count 0, null ID
 * and members, and an all-false TPDObjectSetServiceType. containsMember and isEmpty read only the
 * member list, and equalProperties compares the base properties and then each field in turn.
 */
package com.zennoro.inform.data.objset;

import com.zennoro.inform.data.base.TPDNoStateNoIdBaseObject;
import com.zennoro.inform.data.util.TPDCompareUtil;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class TPDObjectSetSummary extends TPDNoStateNoIdBaseObject {
    private static final long serialVersionUID = 1L;

    private TPDObjectSetType type;
    /**
     * Set on its own and never derived from members, so it can differ from the list's size.
     */
    private long count;
    private String setId;
    private List<String> members;
    private TPDObjectSetServiceType serviceTypes;

    public TPDObjectSetSummary() {
        super();
        type = TPDObjectSetType.UNKNOWN;
        count = 0;
        // Null members means no list was given; containsMember then returns false and isEmpty
        // returns true.
        members = null;
        setId = null;
        serviceTypes = new TPDObjectSetServiceType();
    }

    public void setType(TPDObjectSetType type) {
        this.type = type;
    }

    public TPDObjectSetType getType() {
        return type;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public long getCount() {
        return count;
    }

    public void setSetId(String setId) {
        this.setId = setId;
    }

    public String getSetId() {
        return setId;
    }

    public void setMembers(List<String> members) {
        // The list is stored by reference, not copied.
        this.members = members;
    }

    public List<String> getMembers() {
        return members;
    }

    public void setServiceTypes(TPDObjectSetServiceType serviceTypes) {
        this.serviceTypes = serviceTypes;
    }

    public TPDObjectSetServiceType getSetServiceTypes() {
        return serviceTypes;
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
        if (!(obj instanceof TPDObjectSetSummary)) {
            return false;
        }

        if (!super.equalProperties(obj)) {
            return false;
        }

        TPDObjectSetSummary other = (TPDObjectSetSummary) obj;
        if (type != other.type) {
            return false;
        }
        if (count != other.count) {
            return false;
        }
        if (!StringUtils.equals(setId, other.setId)) {
            return false;
        }
        if (!TPDCompareUtil.equalsString(members, other.members)) {
            return false;
        }
        // Two null serviceTypes match; a null on only one side fails, since a non-null one's
        // equalProperties rejects null.
        if ((serviceTypes == null) ? (other.serviceTypes != null) : !serviceTypes.equalProperties(other.serviceTypes)) {
            return false;
        }

        return true;
    }
}
