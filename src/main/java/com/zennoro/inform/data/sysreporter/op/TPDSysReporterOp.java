/*
 * Holds the query options shared by system reporter operations, layered on top of the fields of
 * TPDSysReporterBaseOp. These options are: whether the report is for a single point in time,
 * group-by columns, sample resolution, compare-by parameters, performance data type options, and
 * summary and forecast flags. Every option is a plain property set through its setter. toString,
 * hashCode and equals each combine this class's fields with the superclass result, so two
 * operations match only when both levels agree.
 */
package com.zennoro.inform.data.sysreporter.op;

import java.util.List;
import java.util.Objects;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang3.StringUtils;

public abstract class TPDSysReporterOp extends TPDSysReporterBaseOp {
    private static final long serialVersionUID = -2863669500150346698L;

    /**
     * Defaults to false, so an operation is a time-series report unless the setter is called.
     */
    private boolean isAtTimeReport = false;
    private List<TPDSysReporterGroupbyColumn> groupbyColumns;
    /**
     * Defaults to HOURLY, so a new operation has a resolution even if none is set; toString skips
     * it only when it has been set to null.
     */
    private TPDSysReporterResolution resolution = TPDSysReporterResolution.HOURLY;
    private List<String> compareByParams;

    private List<String> perfDataTypeOptions; // i.e. Volume Read Hires
    private boolean isSummaryData = false; // Indicates if comparing to Summary Data (1 data point from entire time range) or
    // timeseriesData

    private boolean isForecastData = false; //Indicates if the time series data is used for forecasting

    public boolean isSummaryData() {
        return isSummaryData;
    }

    public void setSummaryData(boolean summaryData) {
        isSummaryData = summaryData;
    }

    public List<String> getPerfDataTypeOptions() {
        return perfDataTypeOptions;
    }

    public void setPerfDataTypeOptions(List<String> perfDataTypeOptions) {
        this.perfDataTypeOptions = perfDataTypeOptions;
    }

    public boolean isAtTimeReport() {
        return isAtTimeReport;
    }

    public void setAtTimeReport(boolean isAtTimeReport) {
        this.isAtTimeReport = isAtTimeReport;
    }

    public List<TPDSysReporterGroupbyColumn> getGroupbyColumns() {
        return groupbyColumns;
    }

    public void setGroupbyColumns(List<TPDSysReporterGroupbyColumn> groupbyColumns) {
        this.groupbyColumns = groupbyColumns;
    }

    public TPDSysReporterResolution getResolution() {
        return resolution;
    }

    public void setResolution(TPDSysReporterResolution resolution) {
        this.resolution = resolution;
    }

    public List<String> getCompareByParams() {
        return compareByParams;
    }

    public void setCompareByParams(List<String> compareByParams) {
        this.compareByParams = compareByParams;
    }

    public boolean isForecastData() {
        return isForecastData;
    }

    public void setForecastData (final boolean forecastData) {
        isForecastData = forecastData;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("TPDSysReporterOp{");
        sb.append("isAtTimeReport=").append(isAtTimeReport);
        // Group-by columns are printed only when the list is non-null and non-empty, joined by
        // commas using each element's toString.
        if ((groupbyColumns!=null) && (groupbyColumns.size() > 0)) {
            sb.append(", groupbyColumns=").append(StringUtils.join(groupbyColumns,","));
        }
        if (resolution != null) {
            sb.append(", resolution=").append(resolution);
        }
        if (compareByParams != null) {
            sb.append(", compareByParams=").append(compareByParams);
        }
        if (perfDataTypeOptions != null) {
            sb.append(", perfDataTypeOptions=").append(perfDataTypeOptions);
        }
        sb.append(", isForecastData=").append(isForecastData);
        sb.append('}');
        // The superclass text is appended after the closing brace, giving "TPDSysReporterOp{...}"
        // followed directly by the base text.
        sb.append(super.toString());
        return sb.toString();
    }

    @Override
    public int hashCode() {
        // Hashes the superclass hash together with the same seven fields that equals compares, so
        // equal operations always hash alike; keep both methods in step when adding a field.
        return Objects.hash(super.hashCode(), isAtTimeReport, groupbyColumns, resolution, compareByParams, perfDataTypeOptions,isSummaryData,isForecastData);
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (o == this) {
            return true;
        }
        // Requires the exact same runtime class, so instances of two different concrete subclasses
        // are never equal even when every field matches.
        if (o.getClass() != getClass()) {
            return false;
        }
        TPDSysReporterOp rhs = (TPDSysReporterOp) o;

        // Superclass equality is checked first; the lists are compared with List.equals, so the
        // same elements in a different order count as different.
        return new EqualsBuilder()
                .appendSuper(super.equals(rhs))
                .append(isAtTimeReport, rhs.isAtTimeReport)
                .append(groupbyColumns, rhs.groupbyColumns)
                .append(resolution,rhs.resolution)
                .append(compareByParams,rhs.compareByParams)
                .append(perfDataTypeOptions,rhs.perfDataTypeOptions)
                .append(isSummaryData,rhs.isSummaryData)
                .append(isForecastData, rhs.isForecastData)
                .isEquals();

    }
}
