package com.zennoro.inform.data.base.op;

/**
 * Pairs a name with one string setting. Equality comes from the base class, so two ops with the
 * same name but different param values compare equal.
 */
public class TPDSingleParamOp extends TPDBaseOp
{
    private static final long serialVersionUID = 1L;

    /**
     * @param name the name of the object or property the param applies to.
     * @param param The param value.
     */
    public TPDSingleParamOp( String name, String param )
    {
        // The name goes to the base, where equality uses it.
        super( name );
        // May be null; it takes no part in equality.
        this.param = param;
    }

    public String getParam()
    {
        return param;
    }

    private String param = null;
}
