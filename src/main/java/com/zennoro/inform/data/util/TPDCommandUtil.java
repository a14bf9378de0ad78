/*
 * Turns an existing VLUN description into a command object that removes that VLUN.
 */
package com.zennoro.inform.data.util;

import com.zennoro.inform.data.provisioning.TPDVlun;
import com.zennoro.inform.data.provisioning.op.TPDRemoveVlun;

public abstract class TPDCommandUtil
{
    public static TPDRemoveVlun makeRemove(TPDVlun vlun, boolean noVCN) {

        // A missing LPID stays null rather than becoming the text "null".
        String portLpid = vlun.getLpid() == null ? null : vlun.getLpid().toString();
        String hostName = vlun.getHostName();
        return new TPDRemoveVlun(vlun.getVolumeName(), vlun.getID(), portLpid, hostName, noVCN);
    }


}
