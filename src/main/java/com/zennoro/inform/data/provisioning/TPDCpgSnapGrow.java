/*
 * Mutable record of CPG snapshot grow settings: warning, limit, size and point as longs, plus a
 * free-form params string. Each value has a plain getter and setter with no checks.
 * equalProperties compares all five values.
 */
package com.zennoro.inform.data.provisioning;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.zennoro.inform.data.base.TPDUpdateable;

import org.apache.commons.lang3.StringUtils;

@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "@class")
public class TPDCpgSnapGrow implements TPDUpdateable {
    /**
     * Serial version id required for serialization
     */
    private static final long serialVersionUID = 1L;

    /**
     * -1 is the default for every numeric setting and marks a value never set.
     */
    private long warning = -1;

    private long limit = -1;

    private long size = -1;

    private long point = -1;

    /**
     * Stored exactly as given; null and empty strings are kept distinct.
     */
    private String params = null;

    public void setWarning(long warning) {
        this.warning = warning;
    }

    public void setLimit(long limit) {
        this.limit = limit;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setPoint(long point) {
        this.point = point;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public long getWarning() {
        return warning;
    }

    public long getLimit() {
        return limit;
    }

    public long getSize() {
        return size;
    }

    public long getPoint() {
        return point;
    }

    public String getParams() {
        return params;
    }

    @Override
    public boolean equalProperties(Object obj) {
        if (null == obj) {
            return false;
        } else if (!(obj instanceof TPDCpgSnapGrow)) {
            return false;
        }

        TPDCpgSnapGrow other = (TPDCpgSnapGrow) obj;
        if (warning != other.warning) {
            return false;
        } else if (limit != other.limit) {
            return false;
        } else if (size != other.size) {
            return false;
        } else if (point != other.point) {
            return false;
        } else if (!StringUtils.equals(params, other.params)) {
            return false;
        } else {
            return true;
        }
    }
}
