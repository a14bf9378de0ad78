package com.zennoro.inform.comm.tcl.event;

import com.zennoro.inform.data.event.internal.TPDEventComponentType;

/**
 * One component affected by a refresh event: its type, and the ID and name given by the array.
 * The type stays UNKNOWN until it is set, so a component of an unknown kind is left out.
 */
public class TPDRefreshEventComponent {
    /**
     * Never null unless set to null.
     */
    private TPDEventComponentType type = TPDEventComponentType.UNKNOWN;
    /**
     * ID and name stay null until set; toString then prints "null".
     */
    private String id = null;
    private String name = null;

    public TPDEventComponentType getType() {
        return type;
    }

    public void setType(TPDEventComponentType type) {
        this.type = type;
    }

    public String getID() {
        return id;
    }

    public void setID(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "type=" + type + "; id=" + id + "; name=" + name;
    }
}
