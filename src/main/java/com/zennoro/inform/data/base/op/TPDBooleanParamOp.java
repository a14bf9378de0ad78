package com.zennoro.inform.data.base.op;

/**
 * Pairs a property name with one boolean setting. Equality comes from the base class, so two ops
 * with the same name but different param values compare equal.
 */
public class TPDBooleanParamOp extends TPDBaseOp
{
    private static final long serialVersionUID = -1750237735306033650L;

    /**
     * Create an object with the boolean param value.
     * @param name the name of the properties the where the param setting applies.
     * @param param The boolean param value.
     */
    public TPDBooleanParamOp( String name, boolean param )
    {
        super( name );
        this.param = param;
    }

    /**
     * Set the param.
     * @param param The param.
     */
    public void setParam( boolean param )
    {
        this.param = param;
    }

    public boolean isParam()
    {
        return param;
    }

    /**
     * The constructor always assigns this, so the default only matters if the field were left
     * unset.
     */
    private boolean param = false;
}
