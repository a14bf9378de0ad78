package com.zennoro.inform.data.base.op;

import com.zennoro.inform.data.rc.op.TPDRCopyLinkOp;

import java.util.List;

/**
 * Miscellaneous utility.
 */
public abstract class TPDOpUtil
{
    /**
     * Convert a list of TPDRCopyLinkOp to a string.
     * @param links The list of TPDRCopyLinkOp.
     * @return String representing the list.
     */
    public static String convert( List<TPDRCopyLinkOp> links )
    {
        if ( links == null || links.size() == 0 )
        {
            return null;
        }

        StringBuilder buf = new StringBuilder();
        for (TPDRCopyLinkOp link : links )
        {
            buf.append( link.toOperationString() ).append( " " );
        }

        // Trim removes only the trailing separator added after the last link.
        return buf.toString().trim();
    }
}
