/*
 * Base for one sysreporter result line, keyed by its xitem string. Setting xitem also splits it on
 * ':' into the group-by column values. getTime reads the same string as epoch seconds, and
 * subclasses add the metric fields for their report.
 */
package com.zennoro.inform.data.sysreporter;

import com.zennoro.inform.data.base.TPDNoStateNoIdBaseObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Base class for common sysreporter data on a single line
 *
 */
public abstract class TPDSysReporterData extends TPDNoStateNoIdBaseObject {
    private static final long serialVersionUID = 1L;
    private String xitem;

    private List<String> groupbyColumnValues;


    public TPDSysReporterData() {
    }


    public TPDSysReporterData(String UID, String parentUID) {
        super(UID, parentUID);
    }

    public String getXitem() {
        return xitem;
    }

    public void setXitem(String xitem) {
        this.xitem = xitem;
        // Parsing runs on every set, so the group-by values always match the latest xitem. xitem
        // must not be null here, because StringTokenizer throws NullPointerException on null
        // input.
        parseXitemData();
    }


    // xitem holds seconds since the epoch when it is a time value
    public Date getTime() {
        Date time;
        try{
            // For example, xitem "1500" gives 1,500,000 ms after the epoch. A non-numeric xitem
            // such as a group-by key, or an xitem never set, makes parseLong throw
            // NumberFormatException, so null is returned.
            time = new Date(1000l * Long.parseLong(getXitem()));
        } catch (NumberFormatException ex){
            return null;
        }
        return time;
    }

    // Splits xitem into its ':'-separated group-by column values
    private void parseXitemData(){
        this.groupbyColumnValues = new ArrayList<String>();
        // StringTokenizer drops empty tokens: "a::b" yields [a, b], and an empty xitem yields an
        // empty list.
        StringTokenizer stok = new StringTokenizer(getXitem(), ":");
        while (stok.hasMoreTokens()) {
            this.groupbyColumnValues.add(stok.nextToken());
        }
    }

    public List<String> getGroupByColumnValues(){
        // Before any xitem is set, a single "-" placeholder is returned; that list is kept and
        // handed back on later calls, and the internal list is returned, not a copy.
        if(this.groupbyColumnValues == null){
            this.groupbyColumnValues = new ArrayList<String>();
            this.groupbyColumnValues.add("-");
        }
        return this.groupbyColumnValues;
    }


}
