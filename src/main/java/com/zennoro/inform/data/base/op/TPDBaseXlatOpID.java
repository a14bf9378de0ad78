/*
 * Pairs an operation id, which goes to the parent constructor, with a translatable op type that
 * can be replaced after construction.
 */
package com.zennoro.inform.data.base.op;

public class TPDBaseXlatOpID extends TPDBaseOpID
{
    public TPDBaseXlatOpID( long id, TPDOpXlatType xlatType )
    {
        super( id );
        this.xlatType = xlatType;
    }


    public void setXlatType( TPDOpXlatType xlatType )
    {
        this.xlatType = xlatType;
    }

    public TPDOpXlatType getXlatType()
    {
        return xlatType;
    }

    private TPDOpXlatType xlatType = null;
}
