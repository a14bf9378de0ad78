/*
 * Abstract parent for reporter ops that adds an optional query time window, held as begin and end
 * strings, on top of TPDBaseOp. Subclasses must supply getResultDataType, the class of the objects
 * a query returns. toString, equals and hashCode fold the two time strings into TPDBaseOp's
 * results.
 */
package com.zennoro.inform.data.sysreporter.op;

import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.op.TPDBaseOp;

import java.util.Objects;

import org.apache.commons.lang.builder.EqualsBuilder;

public abstract class TPDSysReporterBaseOp extends TPDBaseOp {

    private static final long serialVersionUID = 8706536687808425707L;

    /**
     * Start of the time interval to query for the data.
     */
    private String beginTimeSeconds = null;
    /**
     * End of the time interval to query for the data.
     */
    private String endTimeSeconds = null;

    public TPDSysReporterBaseOp() {
        super();
    }

    /**
     * Passes the name on to TPDBaseOp, for subclasses that know their op name at construction.
     */
    public TPDSysReporterBaseOp(String name) {
        super(name);
    }

    /**
     * Returns the stored string without parsing it, so any text set here passes through unchanged.
     * Null, the default, means no start bound was set.
     */
    public String getBeginTimeSeconds() {
        return beginTimeSeconds;
    }

    public void setBeginTimeSeconds(String beginTimeSeconds) {
        this.beginTimeSeconds = beginTimeSeconds;
    }

    public String getEndTimeSeconds() {
        return endTimeSeconds;
    }

    public void setEndTimeSeconds(String endTimeSeconds) {
        this.endTimeSeconds = endTimeSeconds;
    }

    /**
     * Generic in T, so the type the caller expects decides T at each call site.
     */
    public abstract <T extends TPDBaseObject> Class<T> getResultDataType();

    /**
     * Each bound is printed only when set. With begin 100 and end 200 it gives
     * TPDSysReporterBaseOp{beginTimeSeconds='100', endTimeSeconds='200'} followed by TPDBaseOp's
     * text.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("TPDSysReporterBaseOp{");
        if (this.beginTimeSeconds != null) {
            sb.append("beginTimeSeconds='").append(this.beginTimeSeconds).append('\'');
        }
        if (this.endTimeSeconds != null) {
            sb.append(", endTimeSeconds='").append(this.endTimeSeconds).append('\'');
        }
        sb.append('}');
        sb.append(super.toString());
        return sb.toString();
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), beginTimeSeconds, endTimeSeconds);
    }

    @Override
    public boolean equals(Object o) {

        if (o == null) {
            return false;
        }

        if (o == this) {
            return true;
        }
        // Uses getClass, so ops of two different subclasses are never equal, even with the same
        // time window.
        if (o.getClass() != getClass()) {
            return false;
        }

        TPDSysReporterBaseOp rhs = (TPDSysReporterBaseOp) o;
        return new EqualsBuilder().appendSuper(super.equals(rhs))
                .append(this.beginTimeSeconds, rhs.beginTimeSeconds)
                .append(this.endTimeSeconds, rhs.endTimeSeconds)
                .isEquals();
    }
}
