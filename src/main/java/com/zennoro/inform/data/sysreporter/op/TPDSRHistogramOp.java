package com.zennoro.inform.data.sysreporter.op;

import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.sysreporter.TPDSysReporterHistogram;

/**
 * Base for the system reporter histogram ops. Optional size and time column windows and the
 * percent calculation are applied to each TPDSysReporterHistogram record after it is read. They
 * are not part of equals or hashCode, which come from the superclass.
 */
public abstract class TPDSRHistogramOp extends TPDSysReporterOp {
    private static final long serialVersionUID = 1L;

    /**
     * A window of histogram columns, first to last.
     */
    public static class ShowColumnOptions implements java.io.Serializable {
        /**
         * Immutable: both bounds are final and fixed at construction, so a window can be shared
         * between ops.
         */
        private static final long serialVersionUID = 1L;

        private final int firstCol;
        private final int lastCol;

        public ShowColumnOptions(int firstCol, int lastCol) {
            this.firstCol = firstCol;
            this.lastCol = lastCol;
        }

        public int getFirstCol() { return firstCol; }

        public int getLastCol() { return lastCol; }
    }

    // null means all columns
    private ShowColumnOptions sizeCols;
    /**
     * Like sizeCols, null means all columns.
     */
    private ShowColumnOptions timeCols;
    /**
     * False unless set, so by default no percent calculation is applied to the records.
     */
    private boolean percentCalc = false;

    public ShowColumnOptions getSizeCols() { return sizeCols; }
    public void setSizeCols(ShowColumnOptions sizeCols) { this.sizeCols = sizeCols; }

    public ShowColumnOptions getTimeCols() { return timeCols; }
    public void setTimeCols(ShowColumnOptions timeCols) { this.timeCols = timeCols; }

    public boolean isPercentCalc() { return percentCalc; }
    public void setPercentCalc(boolean percentCalc) { this.percentCalc = percentCalc; }

    @Override
    public Class<? extends TPDBaseObject> getResultDataType() {
        // Every histogram op reads TPDSysReporterHistogram records; subclasses need not override
        // this.
        return TPDSysReporterHistogram.class;
    }
}
