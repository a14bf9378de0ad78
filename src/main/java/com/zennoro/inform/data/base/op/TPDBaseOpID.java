package com.zennoro.inform.data.base.op;

/**
 * Base for operations that act on one object given by its numeric ID. Equality comes from the
 * base class, which compares only name and arrayUID.
 */
public class TPDBaseOpID extends TPDBaseOp
{
    private static final long serialVersionUID = 1L;

    /**
     * The base op gets no name, only this ID.
     */
    public TPDBaseOpID( long id )
    {
        super();
        this.id = id;
    }

    public long getId()
    {
        return id;
    }

    /**
     * The -1 is always overwritten by the constructor.
     */
    private long id = -1;
}
