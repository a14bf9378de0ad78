/*
 * Adds an integer prefix to the network port and extends equality and update so that the prefix
 * takes part in both.
 */
package com.zennoro.inform.data.port;

/**
 * Represents a network port where the IP address is IPv6 format.
 *
 */
public class TPDNetPortIPv6 extends TPDNetPort {

    private static final long serialVersionUID = 1L;

    /*
     * Additional fields.
     */
    private int prefix = -1;

    /**
     * Stores any value unchecked, and until this is called the prefix stays -1.
     */
    public void setPrefix(int prefix) {
        this.prefix = prefix;
    }

    public int getPrefix() {
        return prefix;
    }

    /**
     * The IPv6 type check comes first, so any IPv4 port is unequal. The prefix is compared only
     * after the inherited fields match.
     */
    @Override
    public boolean equalProperties(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj instanceof TPDNetPortIPv6 == false) {
            return false;
        }
        if (super.equalProperties(obj) == false) {
            return false;
        }

        TPDNetPortIPv6 other = (TPDNetPortIPv6) obj;

        if (this.prefix != other.prefix) {
            return false;
        }

        return true;
    }

    /**
     * The type check comes before super.update, so a non-IPv6 port throws before any inherited
     * field is overwritten.
     */
    @Override
    public void update(Object obj) {
        if (obj == null) {
            return;
        }
        if (obj instanceof TPDNetPortIPv6 == false) {
            throw new IllegalArgumentException("Invalidobject" + obj.getClass().getName());
        }
        super.update(obj);

        TPDNetPortIPv6 other = (TPDNetPortIPv6) obj;

        this.prefix = other.prefix;
    }
}
