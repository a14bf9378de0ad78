/*
 * Hands out upgrade workflow wrappers for a storage array, each built over a new CLI upgrade
 * connector. getConnCli looks up the array's TPDConnector through the inherited apiAdapter and
 * wraps it first in TPDArrayUpgradeConnectorReal and then in TPDCliConnectorUpgradesReal. Every
 * public getter calls getConnCli again, so no connector stack is cached or shared between calls.
 * When an array has no connector, the getters throw TPDConnectionException carrying the array's IP
 * address instead of doing nothing, so callers must handle it before any upgrade step starts.
 */
package com.zennoro.inform.api.direct;

import com.zennoro.inform.api.TPDUpgradeManagerIfc;
import com.zennoro.inform.api.internal.tracker.TPDManagerType;
import com.zennoro.inform.comm.TPDConnector;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.exception.TPDConnectionException;
import com.zennoro.inform.data.upgrade.adaptor.TPDArrayUpgradeConnector;
import com.zennoro.inform.data.upgrade.adaptor.TPDArrayUpgradeConnectorReal;
import com.zennoro.inform.data.upgrade.adaptor.TPDCliConnectorUpgrades;
import com.zennoro.inform.data.upgrade.adaptor.TPDCliConnectorUpgradesReal;
import com.zennoro.inform.data.upgrade.wrap.TPDArrayUpgradeWrap;
import com.zennoro.inform.data.upgrade.wrap.TPDArrayUpgradeWrapAdmithw;
import com.zennoro.inform.data.upgrade.wrap.TPDArrayUpgradeWrapChain;
import com.zennoro.inform.data.upgrade.wrap.TPDArrayUpgradeWrapOfflineUpgrade;
import com.zennoro.inform.data.upgrade.wrap.TPDArrayUpgradeWrapPatchUpgrade;
import com.zennoro.inform.data.upgrade.wrap.TPDArrayUpgradeWrapPostCheck;
import com.zennoro.inform.data.upgrade.wrap.TPDArrayUpgradeWrapPreCheck;
import com.zennoro.inform.data.upgrade.wrap.TPDArrayUpgradeWrapRevertMUUpgrade;
import com.zennoro.inform.data.upgrade.wrap.TPDArrayUpgradeWrapSimpleUpgrade;

public class TPDUpgradeManager extends TPDNotificationManager implements TPDUpgradeManagerIfc {

    /**
     * Private and empty, so instances are made only inside this class and set nothing beyond what
     * the base class does.
     */
    private TPDUpgradeManager()
    {
    }

    private TPDCliConnectorUpgrades getConnCli(TPDStorageArray array)
        throws TPDConnectionException
    {
        // A null array fails here with a NullPointerException before any lookup.
        String arrayUID = array.getUID();
        TPDConnector conn = apiAdapter.getConnector(arrayUID);
        if (conn == null) {
            // The IP goes to the exception and the UID goes into its message, so either one
            // identifies the failing array.
            throw new TPDConnectionException(array.getIpAddress(), "Failed to get connector for " + arrayUID);
        }
        return wrapConnCli(conn);
    }

    private TPDCliConnectorUpgrades wrapConnCli(TPDConnector conn)
    {
        TPDArrayUpgradeConnector connUpgrades = null;
        // The layers are fixed: the array-upgrade adapter sits directly on the connector and the
        // CLI layer sits on that adapter, so wrappers are only ever given the outer layer.
        connUpgrades = new TPDArrayUpgradeConnectorReal(conn);

        TPDCliConnectorUpgrades connCli = null;
        connCli = new TPDCliConnectorUpgradesReal(connUpgrades);

        return connCli;
    }

    @Override
    public TPDManagerType getLoadType()
    {
        return TPDManagerType.UPGRADE;
    }

    @Override
    public TPDArrayUpgradeWrap getWrapPreCheck(TPDStorageArray array, String upgradetype, String pkgname)
        throws TPDConnectionException
    {
        // upgradetype and pkgname are passed through unchecked, and this pre-check is the only
        // wrapper here that takes arguments beyond the connector.
        return new TPDArrayUpgradeWrapPreCheck(getConnCli(array), upgradetype, pkgname);
    }

    @Override
    public TPDArrayUpgradeWrap getWrapPostCheck(TPDStorageArray array)
        throws TPDConnectionException
    {
        return new TPDArrayUpgradeWrapPostCheck(getConnCli(array));
    }

    @Override
    public TPDArrayUpgradeWrap getWrapPatchUpgrade(TPDStorageArray array)
        throws TPDConnectionException
    {
        return new TPDArrayUpgradeWrapPatchUpgrade(getConnCli(array));
    }

    @Override
    public TPDArrayUpgradeWrap getWrapSimpleUpgrade(TPDStorageArray array)
        throws TPDConnectionException
    {
        return new TPDArrayUpgradeWrapSimpleUpgrade(getConnCli(array));
    }

    @Override
    public TPDArrayUpgradeWrap getWrapChain(TPDStorageArray array)
        throws TPDConnectionException
    {
        return new TPDArrayUpgradeWrapChain(getConnCli(array));
    }

    @Override
    public TPDArrayUpgradeWrap getWrapOfflineUpgrade(TPDStorageArray array)
        throws TPDConnectionException
    {
        return new TPDArrayUpgradeWrapOfflineUpgrade(getConnCli(array));
    }

    @Override
    public TPDArrayUpgradeWrap getWrapRevertUpgrade(TPDStorageArray array)
        throws TPDConnectionException
    {
        return new TPDArrayUpgradeWrapRevertMUUpgrade(getConnCli(array));
    }

    @Override
    public TPDCliConnectorUpgrades getTPDCliConnectorUpgrades(TPDStorageArray array)
        throws TPDConnectionException
    {
        // Returns the bare connector stack for callers that run upgrade commands without a
        // wrapper, and builds a new stack on each call.
        return getConnCli(array);
    }

    @Override
    public TPDArrayUpgradeWrap getWrapAdmithw(TPDStorageArray array)
        throws TPDConnectionException
    {
        return new TPDArrayUpgradeWrapAdmithw(getConnCli(array));
    }
}
