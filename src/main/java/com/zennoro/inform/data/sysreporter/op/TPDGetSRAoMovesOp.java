/*
 * Describes the GetSRAoMoves operation by its name and the result type it yields,
 * TPDSysReporterAoMoves.
 */
package com.zennoro.inform.data.sysreporter.op;

import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.sysreporter.TPDSysReporterAoMoves;

public class TPDGetSRAoMovesOp extends TPDSysReporterBaseOp {
    private static final long serialVersionUID = 1707380858464968652L;

    // Ctor
    public TPDGetSRAoMovesOp() {
        // The constructor sets the operation name, so every instance carries it without further
        // setup.
        setName("GetSRAoMoves");
    }

    @Override
    public Class<? extends TPDBaseObject> getResultDataType() {
        return TPDSysReporterAoMoves.class;
    }
}
