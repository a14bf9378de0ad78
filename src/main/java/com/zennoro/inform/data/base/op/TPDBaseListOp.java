package com.zennoro.inform.data.base.op;

import java.util.List;

/**
 * Operation on a list of named objects. Equality comes from the base class.
 */
public class TPDBaseListOp extends TPDBaseOp
{
    private static final long serialVersionUID = 1L;

    public TPDBaseListOp( List<String> names )
    {
        // The base gets no name; the names are held here.
        super();
        this.names = names;
    }

    public void setNames( List<String> names )
    {
        this.names = names;
    }

    public List<String> getNames()
    {
        return names;
    }

    private List<String> names = null;
}
