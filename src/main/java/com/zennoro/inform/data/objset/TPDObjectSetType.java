/*
 * Lists the kinds of object set, each with a fixed integer code from -1 for UNKNOWN to 5 for
 * DOMAIN; getState turns a code back into a constant, toString gives a localized label and
 * getMembersClass the class of the members.
 */
package com.zennoro.inform.data.objset;

import com.zennoro.inform.data.host.TPDHost;
import com.zennoro.inform.data.provisioning.TPDCpg;
import com.zennoro.inform.data.provisioning.TPDLd;
import com.zennoro.inform.data.provisioning.TPDVolume;
import com.zennoro.inform.data.rc.TPDRemoteCopyGroup;
import com.zennoro.inform.data.user.TPDDomain;
import com.zennoro.inform.util.TPDI18N;

public enum TPDObjectSetType {
    UNKNOWN(-1),
    HOST(0),
    VOLUME(1),
    CPG(2),
    LD(3),
    RCOPY_GROUP(4),
    DOMAIN(5);

    private int value;


    private TPDObjectSetType(int value) {
        this.value = value;
    }


    public int getStateValue() {
        return this.value;
    }


    public static TPDObjectSetType getState(int value) {
        // Linear search over all constants; an unmatched code falls back to UNKNOWN, e.g. 3 gives
        // LD and 9 gives UNKNOWN.
        for (TPDObjectSetType state : TPDObjectSetType.values()) {
            if (state.value == value) {
                return state;
            }
        }
        return UNKNOWN;
    }


    @Override
    public String toString() {
        // The lookup key is the simple class name plus the constant name, e.g.
        // "TPDObjectSetType.HOST", so use name() rather than toString() where the constant's own
        // name is needed.
        String key = this.getClass().getSimpleName() + '.' + super.toString();
        return TPDI18N.getLocalizedString(key);
    }


    public Class getMembersClass() {
        // UNKNOWN has no case and returns null.
        switch (this) {
        case HOST:
            return TPDHost.class;
        case VOLUME:
            return TPDVolume.class;
        case CPG:
            return TPDCpg.class;
        case LD:
            return TPDLd.class;
        case RCOPY_GROUP:
            return TPDRemoteCopyGroup.class;
        case DOMAIN:
            return TPDDomain.class;
        }
        return null;
    }
}
