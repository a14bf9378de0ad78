/*
 * Describes the GetSRHistLd histogram operation with three optional filters (CPGs, LDs and
 * controller node numbers). Each is stored by reference and returned as is. Equality and text
 * output are left to TPDSRHistogramOp.
 */
package com.zennoro.inform.data.sysreporter.op;

import com.zennoro.inform.data.provisioning.TPDCpg;
import com.zennoro.inform.data.provisioning.TPDLd;

import java.util.List;

public class TPDGetSRHistLdOp extends TPDSRHistogramOp {
    private static final long serialVersionUID = 1836436713448983556L;

    // List of CPGs filter
    private List<TPDCpg> cpgFilterList;
    // List of LDs
    private List<TPDLd> ldFilterList;
    // List of Controller Nodes
    private List<Integer> nodeList;


    // Getters and setters
    public List<TPDCpg> getCpgFilterList() { return cpgFilterList; }
    public void setCpgFilterList(List<TPDCpg> cpgs) { this.cpgFilterList = cpgs; }

    public List<TPDLd> getLdFilterList() { return ldFilterList; }
    public void setLdFilterList(List<TPDLd> lds) { this.ldFilterList = lds; }

    public List<Integer> getNodeList() { return nodeList; }
    /**
     * Node numbers are kept as given; no range or duplicate check is made here.
     */
    public void setNodeList(List<Integer> nodeList) { this.nodeList = nodeList; }

    // Ctor
    public TPDGetSRHistLdOp() {
        // Sets the operation name at construction.
        setName("GetSRHistLd");
    }
}
