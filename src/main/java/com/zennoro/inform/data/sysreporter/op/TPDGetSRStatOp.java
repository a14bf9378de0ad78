/*
 * Fixes TPDSysReporterStats as the result class for every subclass that does not override
 * getResultDataType; it declares no filter fields of its own.
 */
package com.zennoro.inform.data.sysreporter.op;

import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.sysreporter.TPDSysReporterStats;

/**
 * An abstract class that represents any StatOp implementation. <br/>
 */
public abstract class TPDGetSRStatOp
    extends
    TPDSysReporterOp
{
    private static final long serialVersionUID = -1186192369295477494L;

    @Override
    public Class<? extends TPDBaseObject> getResultDataType()
    {
        return TPDSysReporterStats.class;
    }
}
