package com.zennoro.inform.comm.tcl;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.comm.TPDConnector;
import com.zennoro.inform.comm.TPDConnectorListener;
import com.zennoro.inform.comm.tcl.event.TPDEventsConnector;
import com.zennoro.inform.comm.tcl.event.TPDEventsHandler;
import com.zennoro.inform.comm.tcl.socket.TPDCliResponse;
import com.zennoro.inform.comm.tcl.socket.TPDCliSocket;
import com.zennoro.inform.comm.tcl.socket.TclServerCommand;
import com.zennoro.inform.comm.tcl.translator.TclObjectList;
import com.zennoro.inform.comm.tcl.translator.TclXlatUtil;
import com.zennoro.inform.comm.tcl.translator.XmlObjectTranslator;
import com.zennoro.inform.comm.tcl.util.TPDUidUtil;
import com.zennoro.inform.data.ao.TPDRegionIODensityInfo;
import com.zennoro.inform.data.ao.TPDRegionIODensityInfoRecord;
import com.zennoro.inform.data.ao.op.TPDGetRegionIODensity;
import com.zennoro.inform.data.ao.op.TPDStartAOConfiguration;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.exception.TPDConnectionException;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.exception.TPDInvalidArrayStateException;
import com.zennoro.inform.data.provisioning.op.TPDGetSRStatFsFpgOp;
import com.zennoro.inform.data.rc.op.TPDGetSRStatRCVVOp;
import com.zennoro.inform.data.rc.op.TPDGetSRStatRCopyLinkOp;
import com.zennoro.inform.data.sysreporter.TPDSysReporterCpgSpace;
import com.zennoro.inform.data.sysreporter.TPDSysReporterHistogram;
import com.zennoro.inform.data.sysreporter.TPDSysReporterResult;
import com.zennoro.inform.data.sysreporter.TPDSysReporterVVSpace;
import com.zennoro.inform.data.sysreporter.op.TPDGetSRAoMovesOp;
import com.zennoro.inform.data.sysreporter.op.TPDGetSRCpgSpaceOp;
import com.zennoro.inform.data.sysreporter.op.TPDGetSRHistLdOp;
import com.zennoro.inform.data.sysreporter.op.TPDGetSRHistPdOp;
import com.zennoro.inform.data.sysreporter.op.TPDGetSRHistPortOp;
import com.zennoro.inform.data.sysreporter.op.TPDGetSRHistVlunOp;
import com.zennoro.inform.data.sysreporter.op.TPDGetSRLdSpaceOp;
import com.zennoro.inform.data.sysreporter.op.TPDGetSRPdSpaceOp;
import com.zennoro.inform.data.sysreporter.op.TPDGetSRStatCmpOp;
import com.zennoro.inform.data.sysreporter.op.TPDGetSRStatCpuOp;
import com.zennoro.inform.data.sysreporter.op.TPDGetSRStatFsCpuOp;
import com.zennoro.inform.data.sysreporter.op.TPDGetSRStatFsMemOp;
import com.zennoro.inform.data.sysreporter.op.TPDGetSRStatFsNetOp;
import com.zennoro.inform.data.sysreporter.op.TPDGetSRStatFsSmbOp;
import com.zennoro.inform.data.sysreporter.op.TPDGetSRStatLdOp;
import com.zennoro.inform.data.sysreporter.op.TPDGetSRStatPdOp;
import com.zennoro.inform.data.sysreporter.op.TPDGetSRStatPortOp;
import com.zennoro.inform.data.sysreporter.op.TPDGetSRStatQosOp;
import com.zennoro.inform.data.sysreporter.op.TPDGetSRStatVlunOp;
import com.zennoro.inform.data.sysreporter.op.TPDGetSRSysSpaceOp;
import com.zennoro.inform.data.sysreporter.op.TPDGetSRVVSpaceOp;
import com.zennoro.inform.data.sysreporter.op.TPDSRHistogramOp;
import com.zennoro.inform.data.sysreporter.op.TPDSysReporterBaseOp;
import com.zennoro.inform.data.sysreporter.op.TPDSysReporterFlashCache;
import com.zennoro.inform.data.sysreporter.op.TPDSysReporterOp;
import com.zennoro.inform.data.task.op.TPDCreateSchedule;
import com.zennoro.inform.data.task.op.TPDStartTask;
import com.zennoro.inform.data.util.TPDCalculateUtil;
import com.zennoro.inform.datastore.TPDDataStore;
import com.zennoro.inform.util.TPDJob;
import com.zennoro.inform.util.TPDJobScheduler;
import com.zennoro.inform.util.TPDThreadContext;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

public final class TPDCliConnector extends TPDCliDataTranslator implements TPDConnector {

  private Logger logger;
  private CopyOnWriteArraySet<TPDConnectorListener> connectionListeners;
  private TPDEventsConnector eventsConnector;

  // Multi-level
  @Override
  public long startAdaptiveOptimizationConfig(TPDStartAOConfiguration startAOconfig) throws TPDException {
    TclServerCommand command = makeTclCommand("StartAOConfig", startAOconfig, false);
    // The same Tcl command text is passed for both StartTask arguments.
    TPDStartTask startTask = new TPDStartTask(command.toTclCommand(), command.toTclCommand());
    TPDCliResponse response = sendOperation("StartTask", startTask, false);
    // Returns the first value of the first object list, the task id, on success. Returns -1 when
    // the response is null, not OK, or empty.
    if (response != null && response.isStateOK() && !response.isEmpty()) {
      return response.getObjectList(0).getLong(0);
    }
    return -1;
  }

  @Override
  public void scheduleStartAdaptiveOptimizationConfig(TPDStartAOConfiguration startAOconfig, TPDCreateSchedule createSchedule) throws TPDException {
    // The schedule stores CLI text, not a Tcl command, because it is run later by the array's
    // scheduler.
    String schedCommand = makeCliCommand("StartAOConfig", startAOconfig, false);
    createSchedule.setCommand(schedCommand);
    sendOperation("CreateSchedule", createSchedule);
  }

  @Override
  public void scheduleCommand(String command, TPDCreateSchedule createSchedule) throws TPDException {
    createSchedule.setCommand(command);
    sendOperation("CreateSchedule", createSchedule);
  }

  // Region IO Density
  @Override
  public TPDRegionIODensityInfo getRegionIODensityStats(TPDGetRegionIODensity params) throws TPDException {
    // Wraps the single request so both overloads share one socket and parsing path.
    List<TPDGetRegionIODensity> paramList = new ArrayList<>();
    paramList.add(params);
    return getRegionIODensityStats(paramList);
  }

  @Override
  public TPDRegionIODensityInfo getRegionIODensityStats(List<TPDGetRegionIODensity> paramsList)
      throws TPDException {
    List<TclObjectList> dataLists = null;
    List<TPDBaseObject> objects = new ArrayList<>();
    // One socket is reused for every request in the list and closed when the loop ends or returns
    // early.
    try (TPDCliSocket socket = cliSocketFactory.getSocket()) {
      for (TPDGetRegionIODensity params : paramsList) {
        TclServerCommand command = makeTclCommand("GetRegionIODensity", params);
        TPDCliResponse response = socket.sendCommandQuiet(command);

        // Any single empty or data-less response makes the whole call return null, and records
        // gathered so far are discarded. A non-OK response throws.
        if (response != null && !response.isEmpty()) {
          if (response.isStateOK()) {
            // Only the last response's lists are kept. The time window below therefore comes from
            // the last request.
            dataLists = response.getObjectsList();
            List<TclObjectList> srDataLists = TclXlatUtil.getObjectLists(getTclIfcDataTracker(), response.getObjectList(0), "getsrInd", "data");
            if (srDataLists == null || srDataLists.isEmpty()) {
              return null;
            }
            objects.addAll(XmlObjectTranslator.makeObjects(getArrayUID(), TPDRegionIODensityInfoRecord.class, srDataLists, getXlatMetaData()));
          } else {
            throw new TPDException(response.toStringNoBrackets());
          }
        } else {
          return null;
        }
      }
    }

    if (dataLists != null) {
      TclObjectList timeList = dataLists.get(0).getList(0);
      // The first list must hold exactly two property lists: start time, then end time, each with
      // its value at index 1. Any other shape returns null even when records were collected.
      if (timeList != null && !timeList.isEmpty() && timeList.getListsFromListProperties().size() == 2) {
        return new TPDRegionIODensityInfo(timeList.getList(0).getLong(1), timeList.getList(1).getLong(1), objects);
      }
    }
    return null;
  }

  // System reporter
  @Override
  public TPDSysReporterResult getSRSpace(TPDGetSRCpgSpaceOp params) throws TPDException {
    TPDSysReporterResult sysReporterResult = getSystemReport(params);
    if (sysReporterResult != null) {
      TPDStorageArray tpdStorageArray = (TPDStorageArray) TPDDataStore.getInstance().get(params.getArrayUID());
      if (tpdStorageArray != null && tpdStorageArray.getVersion().greaterThanEquals(TPDCalculateUtil.makeTpdVersion("3.2.1.120")) && tpdStorageArray.getVersion().lessThan(TPDCalculateUtil.makeTpdVersion("3.3.1.154"))) {
        for (TPDBaseObject object : sysReporterResult.getRecords()) {
          // The cast assumes the translator built only TPDSysReporterCpgSpace records for this op
          // type.
          TPDSysReporterCpgSpace cpgSpace = (TPDSysReporterCpgSpace) object;
          cpgSpace.calculateAndSetDedupRatio();
          cpgSpace.calculateAndSetCompactionRatio();
        }
      }
    }
    return sysReporterResult;
  }

  @Override
  public TPDSysReporterResult getSRSpace(TPDGetSRSysSpaceOp params) throws TPDException {
    return getSystemReport(params);
  }

  @Override
  public TPDSysReporterResult getSRSpace(TPDGetSRLdSpaceOp params) throws TPDException {
    return getSystemReport(params);
  }

  @Override
  public TPDSysReporterResult getSRSpace(TPDGetSRPdSpaceOp params) throws TPDException {
    return getSystemReport(params);
  }

  @Override
  public TPDSysReporterResult getSRSpace(TPDGetSRVVSpaceOp params) throws TPDException {
    TPDSysReporterResult sysReporterResult = getSystemReport(params);
    if (sysReporterResult != null) {
      TPDStorageArray tpdStorageArray = (TPDStorageArray) TPDDataStore.getInstance().get(params.getArrayUID());
      if (tpdStorageArray != null && tpdStorageArray.getVersion().greaterThanEquals(TPDCalculateUtil.makeTpdVersion("3.2.1.120")) && tpdStorageArray.getVersion().lessThan(TPDCalculateUtil.makeTpdVersion("3.3.1.154"))) {
        for (TPDBaseObject object : sysReporterResult.getRecords()) {
          TPDSysReporterVVSpace cpgSpace = (TPDSysReporterVVSpace) object;
          cpgSpace.calculateAndSetDedupRatio();
          cpgSpace.calculateAndSetCompactionRatio();
        }
      }
    }
    return sysReporterResult;
  }

  @Override
  public TPDSysReporterResult getSRStatCpu(TPDGetSRStatCpuOp params) throws TPDException {
    return getSystemReport(params);
  }

  @Override
  public TPDSysReporterResult getSRStatCmp(TPDGetSRStatCmpOp params) throws TPDException {
    return getSystemReport(params);
  }

  @Override
  public TPDSysReporterResult getSRStats(TPDGetSRStatVlunOp params) throws TPDException {
    return getSystemReport(params);
  }

  @Override
  public TPDSysReporterResult getSRStats(TPDGetSRStatFsNetOp params) throws TPDException {
    return getSystemReport(params);
  }

  @Override
  public TPDSysReporterResult getSRHistogram(TPDGetSRHistVlunOp params) throws TPDException {
    return getSystemReport(params);
  }

  @Override
  public TPDSysReporterResult getSRStats(TPDGetSRStatLdOp params) throws TPDException {
    return getSystemReport(params);
  }

  @Override
  public TPDSysReporterResult getSRHistogram(TPDGetSRHistLdOp params) throws TPDException {
    return getSystemReport(params);
  }

  @Override
  public TPDSysReporterResult getSRStats(TPDGetSRStatPdOp params) throws TPDException {
    return getSystemReport(params);
  }

  @Override
  public TPDSysReporterResult getSRHistogram(TPDGetSRHistPdOp params) throws TPDException {
    return getSystemReport(params);
  }

  @Override
  public TPDSysReporterResult getSRHistogram(TPDGetSRHistPortOp params) throws TPDException {
    return getSystemReport(params);
  }

  @Override
  public TPDSysReporterResult getSRStats(TPDGetSRStatPortOp params) throws TPDException {
    return getSystemReport(params);
  }

  @Override
  public TPDSysReporterResult getSRStats(TPDGetSRStatQosOp params) throws TPDException {
    return getSystemReport(params);
  }

  @Override
  public TPDSysReporterResult getSRStats(TPDSysReporterFlashCache params) throws TPDException {
    return getSystemReport(params);
  }

  @Override
  public TPDSysReporterResult getSRStats(TPDGetSRStatRCVVOp params) throws TPDException {
    return getSystemReport(params);
  }

  @Override
  public TPDSysReporterResult getSRAoMoves(TPDGetSRAoMovesOp params) throws TPDException {
    return getSystemReport(params);
  }

  @Override
  public TPDSysReporterResult getSRStats(TPDGetSRStatRCopyLinkOp params) throws TPDException {
    return getSystemReport(params);
  }

  @Override
  public TPDSysReporterResult getSRStats(TPDGetSRStatFsSmbOp params) throws TPDException {
    return getSystemReport(params);
  }

  @Override
  public TPDSysReporterResult getSRStats(TPDGetSRStatFsCpuOp params) throws TPDException {
    return getSystemReport(params);
  }

  @Override
  public TPDSysReporterResult getSRStats(TPDGetSRStatFsFpgOp params) throws TPDException {
    return getSystemReport(params);
  }

  @Override
  public TPDSysReporterResult getSRStatFsMem(TPDGetSRStatFsMemOp params) throws TPDException {
    return getSystemReport(params);
  }


  /**
   * Shared path for all system reporter queries: runs the op's named command, translates the
   * getsrInd data lists into params.getResultDataType(), and assigns sysreporter UIDs.
   */
  private TPDSysReporterResult getSystemReport(TPDSysReporterBaseOp params) throws TPDException {
    TPDCliResponse response = null;
    // The socket is closed before the response is parsed, so translation errors never hold a CLI
    // socket open.
    try (TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
      TclServerCommand command = makeTclCommand(params.getName(), params);
      logger.debug("Executing sr command" + command.toTclCommand());
      response = cliSocket.sendCommandQuiet(command);
    }
    // A null or empty response yields null. A response that is OK but has no data lists yields a
    // result with an empty record list. A non-OK response throws with the server text.
    if (response != null && !response.isEmpty()) {
      if (response.isStateOK()) {
        TclObjectList responseList = response.getObjectList(0);
        List<TclObjectList> srDataLists = TclXlatUtil.getObjectLists(getTclIfcDataTracker(), responseList, "getsrInd", "data");
        TPDSysReporterResult results = new TPDSysReporterResult();
        if (srDataLists != null && !srDataLists.isEmpty()) {
          List<TPDBaseObject> objects = XmlObjectTranslator.makeObjects(getArrayUID(), params.getResultDataType(), srDataLists, getXlatMetaData());
          // at-time reports carry the report time in the "infol" list
          if (params instanceof TPDSysReporterOp && ((TPDSysReporterOp) params).isAtTimeReport()) {
            TclObjectList timeList = TclXlatUtil.getObjectList(getTclIfcDataTracker(), responseList, "getsrInd", "infol");
            if (timeList != null && !timeList.isEmpty()) {
              // The second element of the first infol entry holds the report time in seconds. It
              // is stored in milliseconds, so 1700000000 becomes 1700000000000.
              long attimeSecs = timeList.getList(0).getLong(1);
              results.setAtTime(TimeUnit.SECONDS.toMillis(attimeSecs));
            }
          }
          // Each record must get its UID exactly once: either inside the histogram loop or in the
          // generic loop below, never both.
          boolean uidGenerated = false; // set when the histogram loop has already assigned the UIDs
          if (params instanceof TPDSRHistogramOp) {
            TPDSRHistogramOp op = (TPDSRHistogramOp) params;
            // The per-record histogram pass runs only when a column window or percent calculation
            // was requested. Otherwise histograms fall through to the generic UID loop.
            if (op.isPercentCalc()
                || op.getSizeCols() != null || op.getTimeCols() != null) {
              for (TPDBaseObject obj : objects) {
                TPDSysReporterHistogram data = (TPDSysReporterHistogram) obj;
                TPDSRHistogramOp.ShowColumnOptions sizeCols = op.getSizeCols();
                if (sizeCols != null) {
                  data.setSizeIndex(sizeCols.getFirstCol(), sizeCols.getLastCol());
                }
                TPDSRHistogramOp.ShowColumnOptions timeCols = op.getTimeCols();
                if (timeCols != null) {
                  data.setTimeIndex(timeCols.getFirstCol(), timeCols.getLastCol());
                }
                // Sums are calculated before percentages, and after the column indexes are set, so
                // that percentages use the selected size and time columns.
                if (op.isPercentCalc()) {
                  data.calcSums();
                  data.calPercent();
                }
                TPDUidUtil.setUIDSysReporter(params.getArrayUID(), data);
              }
              uidGenerated = true;
            }
          }
          if (!uidGenerated) {
            for (TPDBaseObject obj : objects) {
              TPDUidUtil.setUIDSysReporter(params.getArrayUID(), obj);
            }
          }
          results.setRecords(objects);
          return results;
        }
        results.setRecords(new ArrayList<TPDBaseObject>());
        return results;
      } else {
        throw new TPDException(response.toStringNoBrackets());
      }
    }
    return null;
  }

  // Connection listeners
  @Override
  public void addListener(TPDConnectorListener listener) {
    connectionListeners.add(listener);
  }

  // data connection management
  @Override
  public void updateMaxDataSockets(int maxDataSockets) {
    // Always throws; this connector does not resize its data socket pool.
    throw new UnsupportedOperationException("don't let this slip by");
  }

  /**
   * Periodic self-rescheduling job that tracks CLI connection and events connector liveness for
   * one array and notifies listeners only on state changes.
   */
  private class ConnectionStatusJob extends TPDJob {
    private final TimeUnit Sleep_Unit = TimeUnit.SECONDS;
    private static final int Regular_Sleep = 15;
    private static final int Failed_Sleep = 30;
    private int sleep = Regular_Sleep;
    private boolean run = true;
    private boolean connectionAlive = true;
    private boolean eventsAlive = true;
    private String arrayUID = null;
    private TPDCliConnector connector;

    public ConnectionStatusJob(TPDCliConnector connector2) {
      connector = connector2;
      this.arrayUID = TPDCliConnector.this.getArrayUID();
    }

    @Override
    protected String getThreadName() {
      return "ConnectionStatusThread : " + this.arrayUID;
    }

    @Override
    protected TPDThreadContext updateThreadContext(TPDThreadContext context) {
      return context;
    }

    public void finish() {
      this.run = false;
    }

    /**
     * Returns the error it was given, so callers can record what was last reported.
     */
    private String sendConnectionChange(boolean alive, String error) {
      for (TPDConnectorListener listener : TPDCliConnector.this.connectionListeners) {
        if (!alive) {
          listener.connectionChange(arrayUID, false, error);
        } else {
          listener.connectionChange(arrayUID, true);
        }
      }

      return error;
    }

    private void sendEventConnectionChange(boolean alive) {
      for (TPDConnectorListener listener : TPDCliConnector.this.connectionListeners) {
        listener.eventsConnectionChange(arrayUID, alive);
      }
    }

    /**
     * run method of the ConnectionStatusJob.
     *
     */
    @Override
    public void _run() {
      try {
        if (!run) {
          return;
        }

        // Sysmgr is checked only when the Tcl ping disagrees with the last known state, so a
        // healthy connection costs one ping per cycle.
        if (connectionAlive) {
          if (!TPDCliConnector.this.pingTclServer()) {
            checkSysmgrConnection();
          }
        } else if (TPDCliConnector.this.pingTclServer()) {
          checkSysmgrConnection();
        }

        // A sysmgr error seen by the socket factory forces a check even when the Tcl ping looks
        // healthy.
        if (TPDCliConnector.this.cliSocketFactory.isSysmgrError()) {
          checkSysmgrConnection();
        }

        boolean eventsActive = false;
        if (TPDCliConnector.this.eventsConnector != null) {
          eventsActive = TPDCliConnector.this.eventsConnector.isActive();
        }
        // Listeners hear about events connector changes only on a transition. A missing connector
        // counts as inactive.
        if (eventsActive != eventsAlive) {
          if (TPDCliConnector.this.logger.isDebugEnabled()) {
            TPDCliConnector.this.logger.debug(TPDCliConnector.this.ipAddress + ":" + "eventsAlive=" + eventsAlive);
          }
          eventsAlive = eventsActive;
          sendEventConnectionChange(eventsAlive);
        }
      } finally {
        // Rescheduling happens in finally so that an exception in one check never stops
        // monitoring. The next run is in 15 seconds while connected and 30 seconds after a
        // failure. After finish(), the job is not rescheduled, and the current run is the last
        // one.
        if (run) {
          if (connectionAlive) {
            sleep = Regular_Sleep;
          } else {
            sleep = Failed_Sleep;
          }
          TPDJobScheduler.getInstance().scheduleOnce(this, sleep);
        } else {
          TPDCliConnector.this.logger.debug("ConnectionStatusJob exiting for " + connector.getCommInfo());
        }
      }
    }

    private void checkSysmgrConnection() {
      String currentPingError = null;
      boolean pingAlive = TPDCliConnector.this.pingSysmgrProcess();
      // Polling and event threads are started or stopped only on a transition, so repeated
      // failures do not restart or stop them again.
      if (pingAlive != connectionAlive) {
        connectionAlive = pingAlive;
        //If ping is back, restart the polling and events threads
        if (connectionAlive) {
          //Validate that the array identifiers still match the cached ones
          try {
            TPDArrayIdentifiersImpl cachedIdentifiers = TPDArrayIdentifiers.INSTANCE.get(TPDCliConnector.this.getCommInfo());
            // Identifiers are reloaded from the array and compared with the cached ones before
            // polling restarts. A mismatch throws TPDInvalidArrayStateException out of this job
            // instead of resuming against a different array.
            TPDArrayTrackerLoader loader = new TPDArrayTrackerLoader(TPDCliConnector.this.cliSocketFactory, connector);
            TPDArrayIdentifiersImpl newIdentifiers = loader.getArrayIdentifiers().build();
            if (!cachedIdentifiers.equalsCriticalFields(newIdentifiers)) {
              throw new TPDInvalidArrayStateException(TPDCliConnector.this.getCommInfo().getConnectionIP(), "Array identifiers have changed.  Restarting connection.");
            }
            TPDCliConnector.this.logger.info(5, TPDCliConnector.this.getCommInfo().getConnectionIP() + ": check sysmgr succeeded, restarting polling and events threads");
            TPDEventsHandler.getInstance().startPollingThreads(TPDCliConnector.this.getArrayUID(), TPDCliConnector.this.getArrayID());
            TPDCliConnector.this.startEventsConnector();
          } catch(TPDConnectionException ex) {
            TPDCliConnector.this.logger.warn(5, TPDCliConnector.this.getIpAddress() + ":" + "Failed to validate version", ex);
          }
        } else {
          //Else, stop the polling and events threads and disconnect
          TPDCliConnector.this.logger.info(5, TPDCliConnector.this.getCommInfo().getConnectionIP() + ": check sysmgr failed, stopping polling and events thread");
          // The order is polling threads, then the events connector, then the socket disconnect,
          // so the threads stop before their sockets go away.
          TPDEventsHandler.getInstance().stopPollingThreads(TPDCliConnector.this.getArrayUID());
          TPDCliConnector.this.stopEventsConnector();
          TPDCliConnector.this.cliSocketFactory.disconnect();
        }

        if (TPDCliConnector.this.logger.isDebugEnabled()) {
          TPDCliConnector.this.logger.debug(TPDCliConnector.this.ipAddress + ":" + "m_connectionAlive=" + connectionAlive);
        }
        // The ping error is sent only when the connection went down. The up notification uses the
        // two-argument listener call.
        currentPingError = sendConnectionChange(connectionAlive, (!connectionAlive) ? TPDCliConnector.this.pingError : null);
      } else if (!connectionAlive) {
        // While the connection stays down, listeners are re-notified only if the ping error text
        // differs.
        if (!StringUtils.equals(currentPingError, TPDCliConnector.this.pingError)) {
          currentPingError = sendConnectionChange(connectionAlive, TPDCliConnector.this.pingError);
        }
      }
    }
  }
}
