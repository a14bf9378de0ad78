/*
 * Models one port on a drive cage interface card with two flags, enabled and online, and turns
 * them into a localized state text. Both flags are false until their setters are called.
 * getAbnormalStateString picks a message only when a flag is clear, and getStateString builds on
 * it by substituting the normal message when it returns null. getName derives a one-based label
 * from the inherited id, and equalProperties extends the inherited comparison with the two flags.
 * Jackson records the concrete class in an "@class" property, so polymorphic data restores this
 * subtype.
 */
package com.zennoro.inform.data.cage;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.zennoro.inform.util.TPDI18N;

/**
 * Treat a port on an interface card within a drive cage
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "@class")
public class TPDCageInterfaceCardPortDCS extends TPDCageInterfaceCardPort {

    private static final long serialVersionUID = 1L;

    protected boolean online = false;
    protected boolean enabled = false;

    public TPDCageInterfaceCardPortDCS() {
        super();
    }

    public TPDCageInterfaceCardPortDCS(final String UID, final String parentUID) {
        super(UID, parentUID);
    }

    public void setOnline(final boolean online) {
        this.online = online;
    }

    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * {@inheritDoc}
     *
     * Name is formatted as "DP-X" where X = id+1
     *
     */
    @Override
    public String getName() {
        // Example: id 0 gives "DP-1" and id 3 gives "DP-4".
        return String.format("DP-%d", id + 1L);
    }

    public boolean isOnline() {
        return online;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getAbnormalStateString() {
        String stateMeaning = null;

        // Disabled is checked first, so a port that is both disabled and offline reports only
        // disabled. With both flags true the result stays null.
        if (!enabled) {
            stateMeaning = TPDI18N.getString("LOCALIZED_API", "IfcPort.sas.disabled");
        } else if (!online) {
            stateMeaning = TPDI18N.getString("LOCALIZED_API", "IfcPort.sas.offline");
        }

        return stateMeaning;
    }

    public String getStateString() {
        String stateMeaning = getAbnormalStateString();
        if (stateMeaning == null) {
            stateMeaning = TPDI18N.getString("LOCALIZED_API", "IfcPort.sas.normal");
        }

        return stateMeaning;
    }

    @Override
    public boolean equalProperties(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof TPDCageInterfaceCardPortDCS)) {
            return false;
        }
        if (!super.equalProperties(obj)) {
            return false;
        }
        // The cast cannot fail here, because it is reached only after the type check and the
        // inherited comparison have both passed.
        final TPDCageInterfaceCardPortDCS other = (TPDCageInterfaceCardPortDCS) obj;

        if ((online != other.online) || (enabled != other.enabled)) {
            return false;
        }

        return true;
    }
}
