/*
 * Declares peer motion calls on one storage array: listing its peer motion targets, mapping ports
 * to their visible targets, and requesting a control port login; notification methods come from
 * the parent interface.
 */
package com.zennoro.inform.api;

import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.base.TPDLpid;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.pm.TPDPMTarget;

import java.util.List;
import java.util.Map;

public interface TPDPeerMotionManagerIfc extends TPDNotificationManagerIfc {

    List<TPDPMTarget> getPMTarget(TPDStorageArray stArr) throws TPDException;

    /**
     * Each array port key maps to the list of peer motion targets seen on it.
     */
    Map<TPDLpid, List<TPDPMTarget>> getPeerPortVisibleWWNMappingsFromNS(TPDStorageArray stArr) throws TPDException;

    void invokeControlPortLogin(TPDStorageArray stArr, String portWWN, TPDLpid port) throws TPDException;

}
