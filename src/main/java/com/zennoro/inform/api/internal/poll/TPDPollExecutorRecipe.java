/*
 * Runs one poll cycle for a single array, submitting data poll jobs to the shared CPU-bound pool
 * in dependent stages that are ordered with CountDownLatches. Each job first decides through
 * apply(allEvents) whether it has work. When it is skipped or the pool refuses it, the caller
 * counts its latch down itself so every wait still reaches zero. Alerts and object sets run first,
 * then array, remote copy with LD, volume, host, and then a wider mixed group. Initial and
 * forceWait runs block until that group finishes. The last, CPU-heavy jobs are submitted without
 * waiting, and the received events are then marked done.
 */
package com.zennoro.inform.api.internal.poll;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.api.internal.poll.jobs.TPDAlertDataPollJob;
import com.zennoro.inform.api.internal.poll.jobs.TPDAlertMappingJob;
import com.zennoro.inform.api.internal.poll.jobs.TPDAoDataPollJob;
import com.zennoro.inform.api.internal.poll.jobs.TPDArrayDataPollJob;
import com.zennoro.inform.api.internal.poll.jobs.TPDCapacityDataPollJob;
import com.zennoro.inform.api.internal.poll.jobs.TPDCertificateDataPollJob;
import com.zennoro.inform.api.internal.poll.jobs.TPDCpgDataPollJob;
import com.zennoro.inform.api.internal.poll.jobs.TPDDataPollJob;
import com.zennoro.inform.api.internal.poll.jobs.TPDDomainDataPollJob;
import com.zennoro.inform.api.internal.poll.jobs.TPDDomainStateJob;
import com.zennoro.inform.api.internal.poll.jobs.TPDFederationDataPollJob;
import com.zennoro.inform.api.internal.poll.jobs.TPDFileDataPollJob;
import com.zennoro.inform.api.internal.poll.jobs.TPDFileDataPollJob2;
import com.zennoro.inform.api.internal.poll.jobs.TPDHostDataPollJob;
import com.zennoro.inform.api.internal.poll.jobs.TPDLdDataPollJob;
import com.zennoro.inform.api.internal.poll.jobs.TPDObjectSetDataPollJob;
import com.zennoro.inform.api.internal.poll.jobs.TPDObjectSetStateJob;
import com.zennoro.inform.api.internal.poll.jobs.TPDQosDataPollJob;
import com.zennoro.inform.api.internal.poll.jobs.TPDRemoteCopyDataPollJob;
import com.zennoro.inform.api.internal.poll.jobs.TPDScheduleDataPollJob;
import com.zennoro.inform.api.internal.poll.jobs.TPDStorageContainerDataPollJob;
import com.zennoro.inform.api.internal.poll.jobs.TPDTaskDataPollJob;
import com.zennoro.inform.api.internal.poll.jobs.TPDTemplateDataPollJob;
import com.zennoro.inform.api.internal.poll.jobs.TPDThresholdAlertDataPollJob;
import com.zennoro.inform.api.internal.poll.jobs.TPDUserDataPollJob;
import com.zennoro.inform.api.internal.poll.jobs.TPDVirtualMachineDataPollJob;
import com.zennoro.inform.api.internal.poll.jobs.TPDVlunDataPollJob;
import com.zennoro.inform.api.internal.poll.jobs.TPDVlunPathSumJob;
import com.zennoro.inform.api.internal.poll.jobs.TPDVolumeDataPollJob;
import com.zennoro.inform.api.internal.tracker.TPDArrayQuickIndexes;
import com.zennoro.inform.api.internal.tracker.TPDManagerLoadTracker;
import com.zennoro.inform.api.internal.tracker.TPDManagerType;
import com.zennoro.inform.comm.tcl.event.TPDEventsHandler;
import com.zennoro.inform.data.comm.TPDCommInfo;
import com.zennoro.inform.data.event.internal.TPDEventComponentType;
import com.zennoro.inform.data.event.internal.TPDInternalEvent;
import com.zennoro.inform.datastore.TPDDataStore;
import com.zennoro.inform.util.TPDCPUBoundThreadPool;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * Runs the poll jobs for one array; {@link #execute(TPDPollExecutorEntry)} is synchronized.
 */
class TPDPollExecutorRecipe {

  /**
   * Connection data for the one array this recipe serves; it supplies the array UID and connection
   * IP and is handed to every job.
   */
  private TPDCommInfo commInfo = null;
  /**
   * Set by stopExecution; in the shown code it is read only before the provisioning wait, so it
   * can skip that wait and nothing else.
   */
  private boolean stop = false;
  /**
   * Shared singleton used here to look up the array name by UID and the task hours passed to the
   * task job.
   */
  private TPDArrayQuickIndexes arrayIndexes;
  private Logger logger;

  TPDPollExecutorRecipe(TPDCommInfo commInfo) {
    this.commInfo = commInfo;
    this.arrayIndexes = TPDArrayQuickIndexes.getInstance();
    this.logger = Logger.getLogger(TPDPollExecutorRecipe.class);
  }

  /**
   * Does not cancel jobs already submitted or abort a running execute; it only affects the
   * provisioning wait of the current or next run.
   */
  void stopExecution() {
    stop = true;
  }

  /**
   * Blocks until the latch reaches zero. On interrupt it logs and returns, and execute carries on
   * to the next stage as if the stage had finished.
   */
  private void wait(CountDownLatch latch) {
    try {
      latch.await();
    } catch (InterruptedException ex) {
      logger.error(ex.getMessage(), ex);
    }
  }

  /**
   * Synchronized, so two entries for the same recipe never interleave their stages; a second
   * caller blocks until the whole cycle, including every wait below, is done.
   */
  synchronized void execute(TPDPollExecutorEntry entry) {
    if (entry == null) {
      return;
    }

    Map<TPDEventComponentType, TPDInternalEvent> allEvents = entry.getEvents();
    boolean initial = entry.isInitial();
    boolean forceWait = entry.isForceWait();

    // A non-initial run with no events has nothing to poll. An initial run continues with a null
    // map, and each job's apply receives that null.
    if (!initial && allEvents == null) {
      return;
    }

    String arrayUID = commInfo.getArrayUID();
    String arrayName = arrayIndexes.getArrayName(arrayUID);

    // Builds one multi-line debug message listing every received event, and only when debug
    // logging is on.
    if (logger.isDebugEnabled() && allEvents != null && allEvents.values() != null) {
      StringBuilder buf = new StringBuilder("\n");
      buf.append(arrayName + ": RECEIVED " + allEvents.values().size() + " INTERNAL EVENTS\n\t");
      for (TPDInternalEvent event : allEvents.values()) {
        buf.append(event.toString()).append("\n\t");
      }
      logger.debug(buf.toString());
    }

    // Without a pool the run ends before any job is submitted, so the received events are not
    // marked done.
    TPDCPUBoundThreadPool dataPool = TPDCPUBoundThreadPool.getInstance();
    if (dataPool == null) {
      logger.error("Failed to get instance of TPDCPUBoundThreadPool");
      return;
    }

    logger.info(commInfo.getConnectionIP() + ": START execute jobs" + (initial ? " (INITIAL)" : ""));

    boolean updateDomainsState = false;
    boolean updateVlunsPathSum = false;

    List<TPDInternalEvent> events = null;
    CountDownLatch pollDoneSignal = null;

    //If events for these poll requests were triggered, this is the latch that will be used 
    //to flag them complete
    CountDownLatch polls4localStatesDone = new CountDownLatch(4);

    //If events for these poll requests were triggered, this is the latch that will be used 
    //to flag them complete -- when doing the initial or forceWait run, wait for all pools to complete
    CountDownLatch initialPollDone = null;

    if (initial || forceWait) {
      // Counts the jobs that signal initialPollDone: template, user, usermap, certificate, ao,
      // qos, threshold alert and federation; the count must track the number of jobs passed
      // this latch.
      initialPollDone = new CountDownLatch(8);
    } else {
      // A zero-count latch makes every later countDown on it a no-op and await return at once, so
      // normal runs share the same code path without blocking on these jobs.
      initialPollDone = new CountDownLatch(0);
    }

    //Wait will be for both Alerts and ObjectSets
    pollDoneSignal = new CountDownLatch(2);

    // Pattern used for every job: apply decides whether the job runs. If it is skipped, or
    // executeDataJob returns false, the caller counts down the job's share of the latch itself. A
    // submitted job gets the latch, and the following wait relies on the job releasing it. With a
    // count of 2, both the alert and object set jobs must be released before the next stage
    // starts.
    TPDDataPollJob alertJob = new TPDAlertDataPollJob(commInfo, initial, pollDoneSignal);
    if (alertJob.apply(allEvents)) {
      if (!dataPool.executeDataJob(alertJob)) {
        pollDoneSignal.countDown();
      }
    } else {
      pollDoneSignal.countDown();
    }

    TPDDataPollJob objsetJob = new TPDObjectSetDataPollJob(commInfo, initial, pollDoneSignal);
    if (objsetJob.apply(allEvents)) {
      if (!dataPool.executeDataJob(objsetJob)) {
        pollDoneSignal.countDown();
      }
    } else {
      pollDoneSignal.countDown();
    }

    //Wait for the previous jobs to complete
    wait(pollDoneSignal);

    // Stays false unless the array job was both applied and submitted, since the flag is read only
    // after its wait.
    boolean arrayNameChanged  = false;

    // A fresh latch for each stage, because a CountDownLatch that has reached zero cannot be
    // reset.
    pollDoneSignal = new CountDownLatch(1);

    TPDArrayDataPollJob arrayJob = new TPDArrayDataPollJob(commInfo, initial, pollDoneSignal);
    if (arrayJob.apply(allEvents)) {
      if (!dataPool.executeDataJob(arrayJob)) {
        pollDoneSignal.countDown();
      } else {
        // The wait sits inside this branch so the array job's results are read only after it has
        // finished; if submission failed, there is nothing to read.
        wait(pollDoneSignal);

        arrayNameChanged =  arrayJob.isArrayNameChanged();

        //At this point we know whether the host ports were updated
        //We'll need to make sure that the differences calculation job will
        //execute on vlun, host and host_state so the events will be generated
        if (arrayJob.isHostPortsUpdated()) {
          // A null map (possible on an initial run) holds none of these events, so each one is
          // inserted.
          if (allEvents == null || !allEvents.containsKey(TPDEventComponentType.VLUN)) {
            // These events go into the events handler for this array and are not added to
            // allEvents; jobs below still receive the map as it arrived. A key already in the map
            // is not inserted again.
            TPDEventsHandler.getInstance().insertEvents(arrayUID, TPDEventComponentType.VLUN);
          }
          if (allEvents == null || !allEvents.containsKey(TPDEventComponentType.HOST)) {
            TPDEventsHandler.getInstance().insertEvents(arrayUID, TPDEventComponentType.HOST);
          }
          if (allEvents == null || !allEvents.containsKey(TPDEventComponentType.HOST_STATE)) {
            TPDEventsHandler.getInstance().insertEvents(arrayUID, TPDEventComponentType.HOST_STATE);
          }
        }
      }
    } else {
      pollDoneSignal.countDown();
    }

    //--- Two parts -- they could run at the same time --

    pollDoneSignal = new CountDownLatch(2);

    // Remote copy and LD share a latch of 2, so they can run at the same time; volume starts only
    // after both release it.
    TPDDataPollJob rcJob = new TPDRemoteCopyDataPollJob(commInfo, initial, pollDoneSignal);
    if (rcJob.apply(allEvents)) {
      if (!dataPool.executeDataJob(rcJob)) {
        pollDoneSignal.countDown();
      }
    } else {
      pollDoneSignal.countDown();
    }



    TPDDataPollJob ldJob = new TPDLdDataPollJob(commInfo, initial, pollDoneSignal);
    if (ldJob.apply(allEvents)) {
      if (!dataPool.executeDataJob(ldJob)) {
        pollDoneSignal.countDown();
      }
    } else {
      pollDoneSignal.countDown();
    }

    //Wait for Remote Copy and LD to complete before proceeding with Volume 
    wait(pollDoneSignal);

    pollDoneSignal = new CountDownLatch(1);

    // Volume runs alone after remote copy and LD, and host waits for it in turn.
    TPDDataPollJob volJob = new TPDVolumeDataPollJob(commInfo, initial, pollDoneSignal);
    if (volJob.apply(allEvents)) {
      if (!dataPool.executeDataJob(volJob)) {
        pollDoneSignal.countDown();
      }
    } else {
      pollDoneSignal.countDown();
    }

    //Wait for Volume to complete before proceeding with Host 
    wait(pollDoneSignal);

    pollDoneSignal = new CountDownLatch(1);

    TPDDataPollJob hostJob = new TPDHostDataPollJob(commInfo, initial, pollDoneSignal);
    if (hostJob.apply(allEvents)) {
      if (!dataPool.executeDataJob(hostJob)) {
        pollDoneSignal.countDown();
      }
    } else {
      pollDoneSignal.countDown();
    }

    //Wait for host to complete before starting with the rest. 
    wait(pollDoneSignal);

    // From here on, jobs are not awaited stage by stage. Template, user, usermap, certificate, ao,
    // qos, threshold alert and federation release initialPollDone, while file, domain, cpg and
    // vlun release polls4localStatesDone.
    TPDDataPollJob templateJob = new TPDTemplateDataPollJob(commInfo, initial, initialPollDone);
    if (templateJob.apply(allEvents)) {
      if (!dataPool.executeDataJob(templateJob)) {
        initialPollDone.countDown();
      }
    } else {
      initialPollDone.countDown();
    }

    TPDDataPollJob userJob = new TPDUserDataPollJob(commInfo, initial, initialPollDone);
    if (userJob.apply(allEvents)) {
      if (!dataPool.executeDataJob(userJob)) {
        initialPollDone.countDown();
      }
    } else {
      initialPollDone.countDown();
    }

    // Unlike the usermap job below, the file job counts toward polls4localStatesDone, so
    // federation waits for it.
    TPDDataPollJob fileJob = new TPDFileDataPollJob(commInfo, initial, polls4localStatesDone);
    if (fileJob.apply(allEvents)) {
      if (!dataPool.executeDataJob(fileJob)) {
        polls4localStatesDone.countDown();
      }
    } else {
      polls4localStatesDone.countDown();
    }

    TPDFileDataPollJob2 usermapJob = new TPDFileDataPollJob2(commInfo, initial, initialPollDone);
    if (usermapJob.apply(allEvents)) {
      if (!dataPool.executeDataJob(usermapJob)) {
        initialPollDone.countDown();
      }
    } else {
      initialPollDone.countDown();
    }

    TPDDataPollJob certificateJob = new TPDCertificateDataPollJob(commInfo, initial, initialPollDone);
    if (certificateJob.apply(allEvents)) {
      if (!dataPool.executeDataJob(certificateJob)) {
        initialPollDone.countDown();
      }
    } else {
      initialPollDone.countDown();
    }

    TPDDataPollJob domainJob = new TPDDomainDataPollJob(commInfo, initial, polls4localStatesDone);
    if (domainJob.apply(allEvents)) {
      if (!dataPool.executeDataJob(domainJob)) {
        polls4localStatesDone.countDown();
      }
    } else {
      polls4localStatesDone.countDown();
    }

    //Two parts -- they could run at the same time --------

    pollDoneSignal = new CountDownLatch(2);

    // The task job alone also receives the task hours from the quick indexes. Task and schedule
    // share a new latch of 2.
    TPDDataPollJob taskJob = new TPDTaskDataPollJob(commInfo, arrayIndexes.getTaskHours(), initial, pollDoneSignal);
    if (taskJob.apply(allEvents)) {
      if (!dataPool.executeDataJob(taskJob)) {
        pollDoneSignal.countDown();
      }
    } else {
      pollDoneSignal.countDown();
    }

    TPDDataPollJob schedJob = new TPDScheduleDataPollJob(commInfo, initial, pollDoneSignal);
    if (schedJob.apply(allEvents)) {
      if (!dataPool.executeDataJob(schedJob)) {
        pollDoneSignal.countDown();
      }
    } else {
      pollDoneSignal.countDown();
    }

    //Wait (only for initial or forceWait run) for both of the above to complete
    if (initial || forceWait) {
      // On a normal run this latch is never awaited, and task and schedule keep running while
      // later jobs are submitted.
      wait(pollDoneSignal);

      if (initial) {
        // TASK is marked loaded only on an initial run, after the wait returns, which also happens
        // if that wait was interrupted.
        TPDManagerLoadTracker.getInstance().setLoaded(TPDManagerType.TASK, arrayUID, true);
      }
    }
    
    TPDDataPollJob cpgJob = new TPDCpgDataPollJob(commInfo, initial, polls4localStatesDone);
    if (cpgJob.apply(allEvents)) {
      if (!dataPool.executeDataJob(cpgJob)) {
        polls4localStatesDone.countDown();
      }
    } else {
      polls4localStatesDone.countDown();
    }

    TPDDataPollJob vlunJob = new TPDVlunDataPollJob(commInfo, initial, polls4localStatesDone);
    if (vlunJob.apply(allEvents)) {
      if (!dataPool.executeDataJob(vlunJob)) {
        polls4localStatesDone.countDown();
      }
    } else {
      polls4localStatesDone.countDown();
    }

    TPDDataPollJob aoJob = new TPDAoDataPollJob(commInfo, initial, initialPollDone);
    if (aoJob.apply(allEvents)) {
      if (!dataPool.executeDataJob(aoJob)) {
        initialPollDone.countDown();
      }
    } else {
      initialPollDone.countDown();
    }

    TPDDataPollJob qosJob = new TPDQosDataPollJob(commInfo, initial, initialPollDone);
    if (qosJob.apply(allEvents)) {
      if (!dataPool.executeDataJob(qosJob)) {
        initialPollDone.countDown();
      }
    } else {
      initialPollDone.countDown();
    }

    TPDDataPollJob thresholdAlertJob = new TPDThresholdAlertDataPollJob(commInfo, initial, initialPollDone);
    if (thresholdAlertJob.apply(allEvents)) {
      if (!dataPool.executeDataJob(thresholdAlertJob)) {
        initialPollDone.countDown();
      }
    } else {
      initialPollDone.countDown();
    }

    // Federation is submitted only after file, domain, cpg and vlun have all released this latch
    // (count 4).
    wait(polls4localStatesDone);

    // Federation is the eighth job counted on initialPollDone, matching its count of 8 on initial
    // or forceWait runs.
    TPDDataPollJob fedJob = new TPDFederationDataPollJob(commInfo, initial, initialPollDone);

    if (fedJob.apply(allEvents)) {
      if (!dataPool.executeDataJob(fedJob)) {
        initialPollDone.countDown();
      }
    } else {
      initialPollDone.countDown();
    }

    // Storage container and virtual machine jobs share their own latch of 2, separate from the
    // other groups.
    CountDownLatch provisioningJobsDone = new CountDownLatch(2);

    //Provisioning Related Jobs
    TPDDataPollJob scJob = new TPDStorageContainerDataPollJob(commInfo, initial, provisioningJobsDone);

    if (scJob.apply(allEvents)) {
      if (!dataPool.executeDataJob(scJob)) {
        provisioningJobsDone.countDown();
      }
    } else {
      provisioningJobsDone.countDown();
    }

    TPDDataPollJob vmJob = new TPDVirtualMachineDataPollJob(commInfo, initial, provisioningJobsDone);

    if (vmJob.apply(allEvents)) {
      if (!dataPool.executeDataJob(vmJob)) {
        provisioningJobsDone.countDown();
      }
    } else {
      provisioningJobsDone.countDown();
    }

    //Wait (only for initial or forceWait run, unless stopped) for both of the above to complete
    if (!stop && (initial || forceWait)) {
      // A stop request skips this wait, so on an initial run PROVISIONING is then not marked
      // loaded in this cycle.
      wait(provisioningJobsDone);

      if (initial) {
        TPDManagerLoadTracker.getInstance().setLoaded(TPDManagerType.PROVISIONING, arrayUID, true);
      }
    }
    
    //If there was a change in array Name
    
    if(arrayNameChanged) {    	
    	// The name is read again from the quick indexes instead of reusing arrayName from the
    	// start of the run, because the array job may have changed it since.
    	TPDDataStore.getInstance().updateArrayName(arrayUID, TPDArrayQuickIndexes.getInstance().getArrayName(arrayUID));
    }
    
    if (initial || forceWait) {
      // On initial or forceWait runs, blocks until all eight initialPollDone jobs have released
      // it. On other runs those jobs may still be running past this point.
      wait(initialPollDone);
    }

    // Statistics are printed after the waits above, but on normal runs several jobs may still be
    // in progress.
    TPDEventsHandler.getInstance().printStats(arrayUID);

    //By this point all new inserted/updated data is avail. so we can run the CPU intesive jobs.


    TPDDataPollJob vlunPathSumJob = new TPDVlunPathSumJob(commInfo, initial, null);
    // This job and the four below get a null latch, and the result of executeDataJob is ignored.
    // Whether they run or are refused, nothing here waits for them.
    if (vlunPathSumJob.apply(allEvents)) {
      dataPool.executeDataJob(vlunPathSumJob);
    }

    TPDDataPollJob domainStateJob = new TPDDomainStateJob(commInfo, initial, null);
    if (domainStateJob.apply(allEvents)) {
      dataPool.executeDataJob(domainStateJob);
    }

    TPDDataPollJob setStateJob = new TPDObjectSetStateJob(commInfo, initial, null);
    if (setStateJob.apply(allEvents)) {
      dataPool.executeDataJob(setStateJob);
    }

    TPDAlertMappingJob alertMappingJob = new TPDAlertMappingJob(commInfo, initial, null);
    if (alertMappingJob.apply(allEvents)) {
      dataPool.executeDataJob(alertMappingJob);
    }

    TPDDataPollJob capJob = new TPDCapacityDataPollJob(commInfo, initial, null);
    if (capJob.apply(allEvents)) {
      dataPool.executeDataJob(capJob);
    }


    //We don't wait for those jobs
    if (allEvents != null) {
      // Events are marked done once the final jobs are submitted, not once they complete. Events
      // inserted into the handler earlier are not in this map.
      allEvents.values().forEach(TPDInternalEvent::markDone);
    }

    // Logged after submission, even though the final jobs and, on normal runs, several earlier
    // ones may still be running.
    logger.info(commInfo.getConnectionIP() + ": STOP execute jobs" + (initial ? " (INITIAL)" : ""));
  }

}
