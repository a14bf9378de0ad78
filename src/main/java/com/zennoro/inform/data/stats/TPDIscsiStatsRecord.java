/*
 * Groups four TPDIscsiCounts sets, named eth, ip, tcp and iscsi, under one TPDLpid. Each set is
 * null until its setter runs, so readers must null-check it before asking for counters. The
 * counters inside a set still start at -1.
 */
package com.zennoro.inform.data.stats;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.zennoro.inform.data.base.TPDLpid;
import com.zennoro.inform.data.base.TPDNoStateNoIdBaseObject;

@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "@class")
public class TPDIscsiStatsRecord extends TPDNoStateNoIdBaseObject {

    private static final long serialVersionUID = 1L;

    private TPDLpid lpid = null;

    private TPDIscsiCounts ethCounts = null;

    private TPDIscsiCounts ipCounts = null;

    private TPDIscsiCounts tcpCounts = null;

    private TPDIscsiCounts iscsiCounts = null;

    public TPDIscsiStatsRecord() {}

    public void setLpid(TPDLpid lpid) {
        this.lpid = lpid;
    }

    public void setEthCounts(TPDIscsiCounts ethCounts) {
        this.ethCounts = ethCounts;
    }

    public void setIpCounts(TPDIscsiCounts ipCounts) {
        this.ipCounts = ipCounts;
    }

    public void setTcpCounts(TPDIscsiCounts tcpCounts) {
        this.tcpCounts = tcpCounts;
    }

    public void setIscsiCounts(TPDIscsiCounts iscsiCounts) {
        this.iscsiCounts = iscsiCounts;
    }

    public TPDLpid getLpid() {
        return lpid;
    }

    public TPDIscsiCounts getEthCounts() {
        return ethCounts;
    }

    public TPDIscsiCounts getIpCounts() {
        return ipCounts;
    }

    public TPDIscsiCounts getTcpCounts() {
        return tcpCounts;
    }

    public TPDIscsiCounts getIscsiCounts() {
        return iscsiCounts;
    }

}
