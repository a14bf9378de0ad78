/*
 * Models a network port as mutable state shared by the IPv4 and IPv6 variants: address, active
 * node, speed and duplex settings, component state, and route, NTP and DNS server values. Because
 * the class is abstract and carries Jackson type info, JSON must hold an @class property naming
 * one of the two subclasses by its full class name to pick the concrete type. Each subclass
 * extends equalProperties and update by checking its own type first, then calling the versions
 * here before handling its extra field.
 */
package com.zennoro.inform.data.port;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.zennoro.inform.data.base.TPDComponentState;
import com.zennoro.inform.data.base.TPDNoStateNoIdBaseObject;
import com.zennoro.inform.data.base.TPDOverallState;
import com.zennoro.inform.data.util.TPDCompareUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * Represents a network port.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@class")
@JsonSubTypes({
    // These name strings are written to @class on serialization and matched on reading, so moving
    // or renaming a subclass without changing them stops its JSON from resolving.
    @JsonSubTypes.Type(value = TPDNetPortIPv4.class, name = "com.zennoro.inform.data.port.TPDNetPortIPv4"),
    @JsonSubTypes.Type(value = TPDNetPortIPv6.class, name = "com.zennoro.inform.data.port.TPDNetPortIPv6")
})
public abstract class TPDNetPort extends TPDNoStateNoIdBaseObject {

    private static final long serialVersionUID = 1L;

    private String ipAddress = null;
    // Here -1 marks activeNode and speed as not set, and the setters store any value without a
    // range check.
    private int activeNode = -1;
    private int speed = -1;
    private boolean fullDuplex = false;
    private boolean autoSense = false;

    // A null state means no component state is known, which getOverallState reports as UNKNOWN.
    private TPDComponentState state = null;

    private String defaultRoute = null;
    private String defaultRouteIPv6 = null;
    private String ntpServer = null;
    private String dnsServer = null;

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setActiveNode(int activeNode) {
        this.activeNode = activeNode;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public void setFullDuplex(boolean fullDuplex) {
        this.fullDuplex = fullDuplex;
    }

    public void setAutoSense(boolean autoSense) {
        this.autoSense = autoSense;
    }

    public void setState(TPDComponentState state) {
        this.state = state;
    }

    public void setDefaultRoute(String defaultRoute) {
        this.defaultRoute = defaultRoute;
    }

    public void setDefaultRouteIPv6(String defaultRouteIPv6) {
        this.defaultRouteIPv6 = defaultRouteIPv6;
    }

    public void setNtpServer(String ntpServer) {
        this.ntpServer = ntpServer;
    }

    public void setDnsServer(String dnsServer) {
        this.dnsServer = dnsServer;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public int getActiveNode() {
        return activeNode;
    }

    public int getSpeed() {
        return speed;
    }

    public boolean isFullDuplex() {
        return fullDuplex;
    }

    public boolean isAutoSense() {
        return autoSense;
    }

    public TPDComponentState getState() {
        return state;
    }

    public String getDefaultRoute() {
        return defaultRoute;
    }

    public String getDefaultRouteIPv6() {
        return defaultRouteIPv6;
    }

    public String getNtpServer() {
        return ntpServer;
    }

    public String getDnsServer() {
        return dnsServer;
    }

    // Falls back to UNKNOWN when no component state was set, and otherwise delegates to that
    // state.
    @Override
    public TPDOverallState getOverallState() {
        if (state == null) {
            return TPDOverallState.UNKNOWN;
        }
        return state.getOverall();
    }

    // Checks the type and base-class properties before any field, then compares fields in order
    // and stops at the first difference. StringUtils.equals treats two nulls as equal and null
    // against a value as different, and state is compared through TPDCompareUtil rather than
    // equals.
    @Override
    public boolean equalProperties(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj instanceof TPDNetPort == false) {
            return false;
        }
        if (super.equalProperties(obj) == false) {
            return false;
        }
        TPDNetPort other = (TPDNetPort) obj;

        if (StringUtils.equals(this.ipAddress, other.ipAddress) == false) {
            return false;
        }
        if (this.activeNode != other.activeNode) {
            return false;
        }
        if (this.speed != other.speed) {
            return false;
        }
        if (this.fullDuplex != other.fullDuplex) {
            return false;
        }
        if (this.autoSense != other.autoSense) {
            return false;
        }
        if (TPDCompareUtil.equalProperties(this.state, other.state) == false) {
            return false;
        }
        if (StringUtils.equals(this.defaultRoute, other.defaultRoute) == false) {
            return false;
        }
        if (StringUtils.equals(this.defaultRouteIPv6, other.defaultRouteIPv6) == false) {
            return false;
        }
        if (StringUtils.equals(this.ntpServer, other.ntpServer) == false) {
            return false;
        }
        if (StringUtils.equals(this.dnsServer, other.dnsServer) == false) {
            return false;
        }

        return true;
    }

    // Overwrites every field with the values from inputData. A null input is ignored, and a
    // non-TPDNetPort throws IllegalArgumentException before any field changes. State is assigned
    // by reference, so both ports then hold the same TPDComponentState object.
    @Override
    public void update(Object inputData) {
        if (inputData == null) {
            return;
        }
        if (inputData instanceof TPDNetPort == false) {
            throw new IllegalArgumentException("Invalidobject" + inputData.getClass().getName());
        }
        super.update(inputData);

        TPDNetPort other = (TPDNetPort) inputData;

        this.ipAddress = other.ipAddress;
        this.activeNode = other.activeNode;
        this.speed = other.speed;
        this.fullDuplex = other.fullDuplex;
        this.autoSense = other.autoSense;
        this.state = other.state;
        this.defaultRoute = other.defaultRoute;
        this.defaultRouteIPv6 = other.defaultRouteIPv6;
        this.ntpServer = other.ntpServer;
        this.dnsServer = other.dnsServer;
    }

}
