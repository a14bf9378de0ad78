/*
 * Runs pre-upgrade checks for an upgrade type and package name fixed at construction, and also
 * lists the checks, fetches their workarounds, reads results from disk or through getlog, and
 * interrupts them. The two stored strings are written into the caller's TPDArrayUpgradeInfo by
 * start, getCheckList and getCheckWorkaroundList before the connector or base-class helper is
 * called, so the same info object leaves each of those calls modified. getCheckObject passes the
 * same two strings to a new pre-check monitor.
 */
package com.zennoro.inform.data.upgrade.wrap;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.upgrade.adaptor.TPDCliConnectorUpgrades;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeCmdHdr;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeInfo;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeObjects;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeTimeFrame;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeUtils;
import com.zennoro.inform.data.upgrade.monitor.TPDArrayUpgradeChecksMonitor;
import com.zennoro.inform.data.upgrade.monitor.TPDArrayUpgradeChecksPreChecksMonitor;

import java.util.List;

/**
 * This subclass wraps the ability to start, stop and get log data for checks.
 * 
 *
 */
public class TPDArrayUpgradeWrapPreCheck extends TPDArrayUpgradeWrap {


    private Logger logger = null;
    /**
     * These two strings are set only by the constructor. They are copied into info by start,
     * getCheckList and getCheckWorkaroundList, and into every monitor from getCheckObject.
     */
    private String upgradetype = null;
    private String pkgname = null;
    
     public TPDArrayUpgradeWrapPreCheck(TPDCliConnectorUpgrades connCli, final String upgradetype, final String pkgname) {
        super(connCli, TPDArrayUpgradeObjects.OpSema.CHECK, TPDArrayUpgradeObjects.OpSema.CHECK_MONITOR, 
                TPDArrayUpgradeUtils.OpFileType.PRE_CHECK, TPDArrayUpgradeUtils.OpFileType.PRE_CHECK_GETLOG);
        this.upgradetype = upgradetype;
        this.pkgname = pkgname;
        logger = Logger.getLogger(TPDArrayUpgradeWrapPreCheck.class);
    }

    @Override
    public TPDBaseObject start(final TPDArrayUpgradeInfo info) throws TPDException {
         //set object specific fields 
        info.setUpgradeType(this.upgradetype);
        info.setTargetVersionStr(this.pkgname);
        // Only start sets the time frame; getCheckList and getCheckWorkaroundList leave whatever
        // time frame info already carries.
        info.setTimeFrame(TPDArrayUpgradeTimeFrame.PRE_CHECK);
        
        return super.runUpgradeRelatedChecks(info);
    }

    @Override
    public void stop(final boolean forceFlag) {
        TPDArrayUpgradeObjects.interruptUpgradeChecks(this.connCli.getConnUpgrades(), forceFlag);
    }
    
    
    @Override
    public TPDArrayUpgradeCmdHdr getFromDisk(final String timestampS,
            final String timestampChildS) {
        return super.getFromDiskForChecksOnly(timestampS, timestampChildS);
    }

    @Override
    public TPDBaseObject getOperationLogData(final String timestamp,
            final TPDArrayUpgradeInfo info) throws TPDException {
        return super.runUpgradeCmdPreOrUpgradeCheckGetlog(timestamp, info, TPDArrayUpgradeTimeFrame.PRE_CHECK);
    }



    @Override
    protected TPDArrayUpgradeChecksMonitor getCheckObject() {
        return new TPDArrayUpgradeChecksPreChecksMonitor(this.connCli, this.upgradetype, this.pkgname);
    }


    @Override
    public List<TPDBaseObject> getCheckList(
            final TPDArrayUpgradeInfo info) throws TPDException {
        // The list helper receives PRE_CHECK_LIST as an argument, and info's own time frame is not
        // changed here.
        info.setTargetVersionStr(this.pkgname);
        info.setUpgradeType(this.upgradetype);
        return super.getCheckListDefault(info, TPDArrayUpgradeTimeFrame.PRE_CHECK_LIST);
    }

    @Override
    public TPDArrayUpgradeTimeFrame getCheckKeyword() {
        return TPDArrayUpgradeTimeFrame.PRE_CHECK;
    }
    
    @Override
    public List<TPDBaseObject> getCheckWorkaroundList(
            final TPDArrayUpgradeInfo info) throws TPDException {
        info.setTargetVersionStr(this.pkgname);
        info.setUpgradeType(this.upgradetype);
        TPDArrayUpgradeCmdHdr hdr = (TPDArrayUpgradeCmdHdr) 
                this.connCli.getUpgradeCmdPreChecksWorkarounds(info);
        // A null header yields null, so callers must handle null as well as an empty list.
        if(hdr == null) {
            logger.info("hdr == null");
            return null;
        }
        // A non-OK status is only logged, at info level, and the header's data list is still
        // returned, which may itself be null.
        if(hdr.getStatus() != TPDArrayUpgradeCmdHdr.Status.OK) {
            logger.info("hdr.getStatus() != TPDArrayUpgradeCmdHdr.Status.OK, hdr.getStatus()=" +
                    (hdr.getStatus() == null ? null : hdr.getStatus().name()));
        } else if(hdr.getDataList() == null || hdr.getDataList().size() == 0) {
            logger.error("hdr.getDataList() is empty");
        }
        
        
        // Reached for every non-null header: OK with data, OK with a null or empty list after the
        // error log, or non-OK, so the caller may get data, an empty list or null.
        return hdr.getDataList();
    }
}
