/*
 * Declares, for a given storage array, one accessor per upgrade step, each returning a
 * TPDArrayUpgradeWrap. A separate accessor returns the CLI upgrade connector for the array. Every
 * accessor may throw TPDConnectionException, and only the pre-check accessor takes input beyond
 * the array.
 */
package com.zennoro.inform.api;

import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.exception.TPDConnectionException;
import com.zennoro.inform.data.upgrade.adaptor.TPDCliConnectorUpgrades;
import com.zennoro.inform.data.upgrade.wrap.TPDArrayUpgradeWrap;

/**
 * Provides upgrade wrappers for storage arrays.
 * 
 */
public interface TPDUpgradeManagerIfc extends TPDNotificationManagerIfc {

    /**
     * Takes only the array, unlike the pre-check accessor, which also needs the upgrade type and
     * package name.
     */
    TPDArrayUpgradeWrap getWrapPostCheck(TPDStorageArray array) throws TPDConnectionException;

    /**
     * The upgrade type and package name are passed through to the checks that run before the
     * upgrade.
     */
    TPDArrayUpgradeWrap getWrapPreCheck(TPDStorageArray array, String upgradetype, String pkgname) throws TPDConnectionException;

    TPDArrayUpgradeWrap getWrapPatchUpgrade(TPDStorageArray array) throws TPDConnectionException;

    TPDArrayUpgradeWrap getWrapSimpleUpgrade(TPDStorageArray array) throws TPDConnectionException;

    TPDArrayUpgradeWrap getWrapOfflineUpgrade(TPDStorageArray array) throws TPDConnectionException;

    TPDArrayUpgradeWrap getWrapRevertUpgrade(TPDStorageArray array) throws TPDConnectionException;

    /**
     * Unlike its neighbours, this returns the CLI upgrade connector itself rather than a wrapper.
     */
    TPDCliConnectorUpgrades getTPDCliConnectorUpgrades(TPDStorageArray array) throws TPDConnectionException;

    TPDArrayUpgradeWrap getWrapAdmithw(TPDStorageArray array) throws TPDConnectionException;

    TPDArrayUpgradeWrap getWrapChain(TPDStorageArray array) throws TPDConnectionException;

}
