package com.zennoro.inform.comm.tcl;

import com.hp.tpd.share.UpdatingValue;
import com.zennoro.inform.comm.TPDConnector;
import com.zennoro.inform.comm.tcl.socket.TPDCliResponse;
import com.zennoro.inform.comm.tcl.socket.TPDCliSocket;
import com.zennoro.inform.comm.tcl.socket.TclCommandBuilder;
import com.zennoro.inform.comm.tcl.socket.TclDynamicCommands;
import com.zennoro.inform.comm.tcl.socket.TclPrebuiltCommands;
import com.zennoro.inform.comm.tcl.translator.TclObjectList;
import com.zennoro.inform.comm.tcl.translator.TclXlatUtil;
import com.zennoro.inform.comm.tcl.translator.XmlObjectTranslator;
import com.zennoro.inform.comm.tcl.util.TPDUidUtil;
import com.zennoro.inform.data.base.TPDLpid;
import com.zennoro.inform.data.base.TPDOverallState;
import com.zennoro.inform.data.objset.TPDObjectSet;
import com.zennoro.inform.data.port.TPDPortType;
import com.zennoro.inform.data.rc.TPDRemoteCopy;
import com.zennoro.inform.data.rc.TPDRemoteCopyGroup;
import com.zennoro.inform.data.rc.TPDRemoteCopyGroupTarget;
import com.zennoro.inform.data.rc.TPDRemoteCopyGroupVolume;
import com.zennoro.inform.data.rc.TPDRemoteCopyJournal;
import com.zennoro.inform.data.rc.TPDRemoteCopyLink;
import com.zennoro.inform.data.rc.TPDRemoteCopyTarget;
import com.zennoro.inform.data.stats.TPDIscsiSessionStatsRecord;
import com.zennoro.inform.data.stats.TPDIscsiStatsRecord;
import com.zennoro.inform.data.task.TPDAllTaskDetails;
import com.zennoro.inform.data.task.TPDArrayTask;
import com.zennoro.inform.data.task.TPDScheduleTask;
import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;

public final class TPDCliConnector extends TPDCliDataTranslator implements TPDConnector {

  // Task related
  
  // -------------------------------------------------------------------------
  private List<TPDArrayTask> getTasks(long hoursBack, boolean includeSystemTasks) {
    String uid = getArrayUID();
    if (uid == null) {
      return null;
    }
    // The -t parameter limits the task list to the given number of hours back; -all also includes
    // system tasks.
    final TclCommandBuilder cmd = TclDynamicCommands.GET_TASK.get().parameter("-t", hoursBack);
    if (includeSystemTasks) {
      cmd.parameter("-all");
    }
    final TPDCliResponse response = sendCommandQuiet(cmd.build());
    // A null, failed or empty response gives null, not an empty list.
    if (response == null || !response.isStateOK() || response.isEmpty()) {
      return null;
    }
    final List<TPDArrayTask> arrayTasks = XmlObjectTranslator.makeObjects(uid,
        TPDArrayTask.class, response.getObjectList(0).getLists(),
        getXlatMetaData());
    // Each task is adjusted by fix before it is returned.
    arrayTasks.forEach(arrayTask -> {
      fix(arrayTask);
    });
    return arrayTasks;
  }

  @Override
  public String getTaskDetails(long id) {
    final TPDCliResponse resp = sendCommandQuiet(TclDynamicCommands.GET_TASK.get()
        .objectName(id).parameter("-d").build());
    if (resp == null || !resp.isStateOK() || resp.isEmpty()) {
      return null;
    }
    return TclXlatUtil.getString(getTclIfcDataTracker(), resp.getObjectList(0), "gettaskInd", "detail");
   
  }

  @Override
  public TPDArrayTask getTask(long id) {
    final TPDCliResponse resp = sendCommandQuiet(TclDynamicCommands.GET_TASK.get()
        .objectName(id).parameter("-d").build());
    if (resp == null || !resp.isStateOK() || resp.isEmpty()) {
      return null;
    }
    final TPDArrayTask arrayTask = XmlObjectTranslator.makeObject(getArrayUID(),
        TPDArrayTask.class, resp.getObjectList(0),
        getXlatMetaData());
    fix(arrayTask);
    return arrayTask;
  }
  
  protected Map<Long, UpdatingValue<TPDAllTaskDetails>> updatingAllTaskDetails = new ConcurrentHashMap<>();
  private static final int PORT_RESET_WAIT_MAX = 30000;
  private static final int PORT_RESET_WAIT = 1000;
  private static final String RESET_STR = "is being reset; please re-issue the command when reset is complete";
  
  // Supplies the task details of one task to its cached updating value
  protected class AllTaskDetails implements UpdatingValue.ExceptionalSupplier<TPDAllTaskDetails>{
    
    Long id;
    
    AllTaskDetails(Long id){
      
      this.id = id;
    }
  
    @Override
    public TPDAllTaskDetails get() {
      return getTaskDetailsWithDedup(this.id);
    }
    
  }
  
  @Override
  public TPDAllTaskDetails getCachedTaskDetailsWithDedup(long id){
    // One UpdatingValue per task ID is created on first request and reused afterwards, so repeated
    // calls share its cached result. Entries are never removed from this map.
    final UpdatingValue<TPDAllTaskDetails> updateAllTaskDetails = updatingAllTaskDetails.computeIfAbsent(id, a -> {
        return UpdatingValue.create(new AllTaskDetails(id), "AllTaskDetails", getCommInfo().getConnectionIP());
      });
    try{
    return updateAllTaskDetails.getLatestValue().orElse(null);
    }catch(IOException e){
      return null;
    }
    
  }
  
  @Override
  public TPDAllTaskDetails getTaskDetailsWithDedup(long id) {
    // An empty details object, not null, is returned when the command fails or gives nothing back.
    TPDAllTaskDetails allTaskDetails = new TPDAllTaskDetails();
    final TPDCliResponse resp = sendCommandQuiet(TclDynamicCommands.GET_TASK.get()
        .objectName(id).parameter("-d").build());
    if (resp == null || !resp.isStateOK() || resp.isEmpty()) {
      return allTaskDetails;
    }
    
    final TclObjectList data = resp.getObjectList(0);
    
    final String type = TclXlatUtil.getString(getTclIfcDataTracker(), data, "gettaskInd",
        "type");
    // Only dedup and compression dry-run tasks carry "ddr" data to translate; any other type gets
    // just its detail text and type.
    if(!StringUtils.equals(type, "dedup_dryrun") && !StringUtils.equals(type, "compr_dryrun")){
        allTaskDetails.setTaskDetails(TclXlatUtil.getString(getTclIfcDataTracker(), data, "gettaskInd",
      "detail"));
        allTaskDetails.setTaskType(type);
        return allTaskDetails;
      }
    
      final TclObjectList ddrData = TclXlatUtil.getObjectList(getTclIfcDataTracker(), data, "gettaskInd",
      "ddr");
      if (ddrData != null && !ddrData.isEmpty()) {
        // If the ddr data translates into a new object, that object replaces the empty one before
        // the detail text and type are set on it.
        allTaskDetails =XmlObjectTranslator.makeObject(getArrayUID(), TPDAllTaskDetails.class, ddrData, getXlatMetaData());
      }

      allTaskDetails.setTaskDetails(TclXlatUtil.getString(getTclIfcDataTracker(), data, "gettaskInd",
          "detail"));
      allTaskDetails.setTaskType(type);
      return allTaskDetails;
  }
  
  @Override
  public List<TPDScheduleTask> getScheduleTasks() {
    String uid = getArrayUID();
    if (uid == null) {
      return null;
    }
    final TPDCliResponse response = sendCommandQuiet(TclPrebuiltCommands.GET_SCHEDULE);
    // No emptiness check is made here, so an OK empty response yields whatever the translator
    // returns for no objects.
    if (response == null || !response.isStateOK()) {
      return null;
    }
    final List<TPDScheduleTask> scheduleTasks = XmlObjectTranslator.makeObjects(uid,
        TPDScheduleTask.class, response.getObjectsList(), getXlatMetaData());
    for (final TPDScheduleTask scheduleTask : scheduleTasks) {
      TPDUidUtil.setUID(uid, scheduleTask);
    }
    return scheduleTasks;
  }

  // Remote Copy related
  
  @Override
  public List<TPDRemoteCopyTarget> getRemoteCopyTargets() {
    String uid = getArrayUID();
    if (uid == null) {
      return null;
    }
    final TPDCliResponse response = sendCommandQuiet(TclPrebuiltCommands.GET_RCOPY_TARGETS);
    if (response == null || !response.isStateOK() || response.isEmpty()) {
      return null;
    }
    final TPDRemoteCopy rcopy = XmlObjectTranslator.makeObject(uid, TPDRemoteCopy.class,
        response.getObjectList(0), getXlatMetaData());
    if (rcopy == null || rcopy.getMode() == null
        || rcopy.getMode().getID().equals(BigInteger.ZERO)) {
      return null;
    }
    if (!rcopy.hasTargets()) {
      return null;
    }
    TPDUidUtil.setUID(uid, rcopy);
    // Each target is fixed with the remote copy's UID, which was set just above.
    final List<TPDRemoteCopyTarget> targets = rcopy.getTargets();
    for (TPDRemoteCopyTarget target : targets) {
      fix(target, rcopy.getUID());
    }
    return targets;
  }

  @Override
  public TPDRemoteCopy getRemoteCopy() {
    String uid = getArrayUID();
    if (uid == null) {
      return null;
    }
    final TPDCliResponse response = sendCommandQuiet(TclPrebuiltCommands.GET_RCOPY);
    if (response == null || !response.isStateOK() || response.isEmpty()) {
      return null;
    }
    final TclObjectList rcopyDataList = response.getObjectList(0);
    final TPDRemoteCopy rcopy = XmlObjectTranslator.makeObject(uid, TPDRemoteCopy.class,
        rcopyDataList, getXlatMetaData());
    // A missing mode or a mode ID of zero, or a result with no targets, gives null rather than an
    // empty remote copy.
    if (rcopy == null || rcopy.getMode() == null
        || rcopy.getMode().getID().equals(BigInteger.ZERO)) {
      return null;
    }
    if (!rcopy.hasTargets()) {
      return null;
    }
    TPDUidUtil.setUID(uid, rcopy);
    // The array's name, ID and version are copied onto the remote copy object.
    rcopy.setName(getArrayName());
    rcopy.setID(getArrayID());
    rcopy.setSystemVersion(getVersion());

    // The overall remote copy state starts as NORMAL and turns DEGRADED as soon as any target,
    // link, group, group target or volume is not NORMAL.
    TPDOverallState rcState = TPDOverallState.NORMAL;
    final List<TPDRemoteCopyTarget> targets = rcopy.getTargets();
    // These maps, keyed by target name, let group targets and their volumes take the target ID and
    // system name and ID. A duplicate name keeps the last target seen.
    final Map<String, Long> targetName2id = new HashMap<>();
    final Map<String, String> targetName2sysName = new HashMap<>();
    final Map<String, Long> targetName2sysID = new HashMap<>();
    if (targets != null) {
      for (TPDRemoteCopyTarget target : targets) {
        fix(target, rcopy.getUID());
        targetName2id.put(target.getName(), target.getID());
        targetName2sysName.put(target.getName(), target.getSystemName());
        targetName2sysID.put(target.getName(), target.getSystemID());
        if (target.getOverallState() != TPDOverallState.NORMAL) {
          rcState = TPDOverallState.DEGRADED;
        }
      }
    }
    final List<TPDRemoteCopyLink> links = rcopy.getLinks();
    if (links != null) {
      for (TPDRemoteCopyLink link : links) {
        fix(link, rcopy.getUID());
        // A throughput of -1 skips the link entirely: no target gets its throughput, the link gets
        // no port type, and its state does not count toward the overall state.
        if (link.getThroughput() == -1) {
          continue;
        }
        final TPDRemoteCopyTarget target = rcopy.findTarget(link.getTarget());
        if (target != null) {
          target.setThroughput(link.getThroughput());
          // The link's port type follows its target's transport, FC links becoming RCFC and all
          // others RCIP.
          if (target.isFC()) {
            link.setPortType(TPDPortType.RCFC);
          } else {
            link.setPortType(TPDPortType.RCIP);
          }
        }
        if (link.getOverallState() != TPDOverallState.NORMAL) {
          rcState = TPDOverallState.DEGRADED;
        }
      }
    }

    final List<TPDRemoteCopyGroup> groups = new ArrayList<>();

    final List<TclObjectList> groupsList = TclXlatUtil.getObjectLists(getTclIfcDataTracker(), rcopyDataList,
        "getrcopyInd", "groupdata");
    if ((groupsList != null) && !groupsList.isEmpty()) {
      for (int i = 0; i < groupsList.size(); ++i) {
        final TclObjectList groupList = groupsList.get(i);
        final int groupSubListsCount = groupList.getListsCount();
        if (groupSubListsCount != 0) {
          final List<TclObjectList> groupDataLists = groupList.getLists();
          
          // process group
          final TclObjectList groupData = groupDataLists.get(0);
          final TPDRemoteCopyGroup group = XmlObjectTranslator.makeObject(uid,
              TPDRemoteCopyGroup.class, groupData, getXlatMetaData());
          if (group == null) {
            continue;
          }
          TPDUidUtil.setUID(rcopy.getUID(), group);
          if (group.getOverallState() != TPDOverallState.NORMAL) {
            rcState = TPDOverallState.DEGRADED;
          }
          
          // process group target
          final TPDRemoteCopyGroupTarget groupTarget = XmlObjectTranslator.makeObject(uid,
              TPDRemoteCopyGroupTarget.class, groupData, getXlatMetaData());
          if (groupTarget == null) {
            continue;
          }
          if (groupTarget.getOverallState() != TPDOverallState.NORMAL) {
            rcState = TPDOverallState.DEGRADED;
          }
          final String groupTargetName = groupTarget.getName();
          final String groupTargetSysName = targetName2sysName.get(groupTargetName);
          // Unboxing the looked-up system ID throws NullPointerException when the group target's
          // name is absent from the targets listed above, so every group target must name a known
          // target.
          final long groupTargetSysID = targetName2sysID.get(groupTargetName);
          fix(groupTarget, group.getUID(), group.getName(), targetName2id.get(groupTargetName),
              groupTargetSysName, groupTargetSysID);

          // process volumes
          List<TPDRemoteCopyGroupVolume> vvs = new ArrayList<>();
          // Sub-list 0 holds the group and group target fields; sub-lists 1 onward hold one volume
          // each, so a group with only one sub-list has no volumes.
          if (groupSubListsCount > 1) {
            for (int j = 1; j < groupSubListsCount; j++) {
              final TPDRemoteCopyGroupVolume vv = XmlObjectTranslator.makeObject(uid,
                  TPDRemoteCopyGroupVolume.class, groupDataLists.get(j), getXlatMetaData());
              fix(vv, group, groupTargetName, groupTargetSysName);
              if (vv.getOverallState() != TPDOverallState.NORMAL) {
                rcState = TPDOverallState.DEGRADED;
              }
              // A synchronous group target that is not stopped has no sync lag to report, so each
              // volume's sync time is cleared.
              if (groupTarget.isSynchronous() && !groupTarget.isStopped()) {
                vv.setSyncTime(null);
              }
              vvs.add(vv);
            }
          }
          groupTarget.setVolumes(vvs);

          // add group target
          boolean add = true;
          for (TPDRemoteCopyGroup existGroup : groups) {
            // Group IDs are compared with == on the getter's result; several group data entries
            // with the same ID are merged into one group, each adding its target to that group.
            if (existGroup.getID() == group.getID()) {
              TPDOverallState grpTgtState = groupTarget.getOverallState();
              // A merged group takes the worst state of its targets, so one degraded target
              // degrades the whole group.
              if (grpTgtState.worseThan(existGroup.getOverallState())) {
                existGroup.setOverallState(grpTgtState);
              }
              existGroup.getTargets().add(groupTarget);
              add = false;
              break;
            }
          }
          if (add) {
            TPDOverallState grpTgtState = groupTarget.getOverallState();
            if (grpTgtState.worseThan(group.getOverallState())) {
              group.setOverallState(grpTgtState);
            }
            List<TPDRemoteCopyGroupTarget> groupTargets = new ArrayList<>();
            groupTargets.add(groupTarget);
            group.setTargets(groupTargets);
            // Volume state is fixed only when a group is first added; targets merged in later do
            // not rerun it.
            fixVolumeState(group);
            groups.add(group);
          }
        }
      }
      if (!groups.isEmpty()) {
        rcopy.setGroups(groups);
      }
    }

    final List<TPDRemoteCopyJournal> journals = new ArrayList<>();

    final List<TclObjectList> journalsList = TclXlatUtil.getObjectLists(getTclIfcDataTracker(), rcopyDataList,
        "getrcopyInd", "journalinfo");
    if ((journalsList != null) && !journalsList.isEmpty()) {
      for (int i = 0; i < journalsList.size(); ++i) {
        final TclObjectList journalList = journalsList.get(i);
        // A journal entry without a first sub-list is skipped.
        final TclObjectList journalData = journalList.getList(0);

        if (journalData == null) {
          continue;
        }
        final TPDRemoteCopyJournal journal = XmlObjectTranslator.makeObject(uid,
            TPDRemoteCopyJournal.class, journalData, getXlatMetaData());
        if (journal == null) {
          continue;
        }
        TPDUidUtil.setUID(rcopy.getUID(), journal);

        boolean add = true;
        // Journals are kept unique by ID, the first one with a given ID winning; later duplicates
        // are dropped.
        for (TPDRemoteCopyJournal existJournal : journals) {
          if (existJournal.getID() == journal.getID()) {
            add = false;
            break;
          }
        }
        if (add) {
          journals.add(journal);
        }
      }
    }
    // Groups and journals are set only when at least one was built, so otherwise whatever the
    // translator left on the object stays.
    if (!journals.isEmpty()) {
      rcopy.setJournals(journals);
    }
    rcopy.setOverallState(rcState);
    return rcopy;
  }

  // Statistics related
  
  @Override
  public List<TPDIscsiStatsRecord> getIscsiStats() {
    String uid = getArrayUID();
    if (uid == null) {
      return null;
    }
    final TPDCliResponse response = sendCommandQuiet(TclDynamicCommands.GET_STAT_ISCSI.build());
    if (response == null || !response.isStateOK() || response.isEmpty()) {
      return null;
    }
    final List<TPDIscsiStatsRecord> iscsiStatsRecords = XmlObjectTranslator.makeObjects(uid,
        TPDIscsiStatsRecord.class, response.getObjectsList(), getXlatMetaData());
    for (final TPDIscsiStatsRecord iscsiStatsRecord : iscsiStatsRecords) {
      TPDUidUtil.setUID(uid, iscsiStatsRecord);
    }
    return iscsiStatsRecords;
  }

  @Override
  public TPDIscsiStatsRecord getIscsiStats(TPDLpid lpid) {
    String uid = getArrayUID();
    if (uid == null) {
      return null;
    }
    final TPDCliResponse response = sendCommandQuiet(TclDynamicCommands.GET_STAT_ISCSI.build());
    if (response == null || !response.isStateOK() || response.isEmpty()) {
      return null;
    }
    final List<TPDIscsiStatsRecord> iscsiStatsRecords = XmlObjectTranslator.makeObjects(uid,
        TPDIscsiStatsRecord.class, response.getObjectsList(), getXlatMetaData());
    if (iscsiStatsRecords == null || iscsiStatsRecords.size() == 0) {
      return null;
    }
    for (TPDIscsiStatsRecord record : iscsiStatsRecords) {
      // Only the first record whose LPID matches is returned; with no match the result is null.
      if (record.getLpid().equals(lpid)) {
        TPDUidUtil.setUID(uid, record);
        return record;
      }
    }
    return null;
  }

  @Override
  public List<TPDIscsiSessionStatsRecord> getIscsiSessionStats() {
    String uid = getArrayUID();
    if (uid == null) {
      return null;
    }
    final TPDCliResponse response = sendCommandQuiet(TclDynamicCommands.GET_STAT_ISCSI_SESSION.build());
    if (response == null || !response.isStateOK() || response.isEmpty()) {
      return null;
    }
    final List<TPDIscsiSessionStatsRecord> objects = XmlObjectTranslator.makeObjects(uid,
        TPDIscsiSessionStatsRecord.class, response.getObjectsList(), getXlatMetaData());
    for (final TPDIscsiSessionStatsRecord object : objects) {
      TPDUidUtil.setUID(uid, object);
    }
    return objects;
  }

  @Override
  public List<TPDIscsiSessionStatsRecord> getIscsiSessionStats(TPDLpid lpid) {
    String uid = getArrayUID();
    if (uid == null) {
      return null;
    }
    final TPDCliResponse response = sendCommandQuiet(TclDynamicCommands.GET_STAT_ISCSI_SESSION.build());
    if (response == null || !response.isStateOK() || response.isEmpty()) {
      return null;
    }
    List<TPDIscsiSessionStatsRecord> responseList = new ArrayList<>();
    final List<TPDIscsiSessionStatsRecord> objects = XmlObjectTranslator.makeObjects(uid,
        TPDIscsiSessionStatsRecord.class, response.getObjectsList(), getXlatMetaData());
    // Every session record matching the LPID is collected; with no match the result is an empty
    // list, not null.
    objects.forEach(record -> {
      if (record.getLpid().equals(lpid)) {
        TPDUidUtil.setUID(uid, record);
        responseList.add(record);
      }
    });
    return responseList;
  }

  @Override
  public TPDIscsiSessionStatsRecord getIscsiSessionStats(TPDLpid lpid, String iscsiName) {
    String uid = getArrayUID();
    if (uid == null) {
      return null;
    }
    final TPDCliResponse response = sendCommandQuiet(TclDynamicCommands.GET_STAT_ISCSI_SESSION.build());
    if (response == null || !response.isStateOK() || response.isEmpty()) {
      return null;
    }
    final List<TPDIscsiSessionStatsRecord> records = XmlObjectTranslator.makeObjects(uid,
        TPDIscsiSessionStatsRecord.class, response.getObjectsList(), getXlatMetaData());
    for (TPDIscsiSessionStatsRecord record : records) {
      // Both the iSCSI name and the LPID must match, and the first such record wins.
      if (record.getIscsiName().equals(iscsiName) && record.getLpid().equals(lpid)) {
        TPDUidUtil.setUID(uid, record);
        return record;
      }
    }
    return null;
  }

  // Other Objects
  
  @Override
  public List<TPDObjectSet> getObjSets() {
    String uid = getArrayUID();
    if (uid == null) {
      return null;
    }
    // Host, volume and domain sets are merged into one list. A kind whose query fails is left out,
    // so a failure gives a partial list, not null.
    final List<TPDObjectSet> sets = new ArrayList<>();
    final List<TPDObjectSet> hostSets = getHostSets();
    if (hostSets != null) {
      sets.addAll(hostSets);
    }
    final List<TPDObjectSet> vvSets = getVolumeSets();
    if (vvSets != null) {
      sets.addAll(vvSets);
    }
    final List<TPDObjectSet> domSets = getDomainSets();
    if (domSets != null) {
      sets.addAll(domSets);
    }
    return sets;
  }

  @Override
  public List<TPDObjectSet> getHostSets() {
    String uid = getArrayUID();
    if (uid == null) {
      return null;
    }
    final TPDCliResponse hostsetResponse = sendCommandQuiet(TclPrebuiltCommands.GET_HOST_SET);
    // A failed query gives null; a successful one is passed to createObjSets with no summary list.
    if (hostsetResponse == null || !hostsetResponse.isStateOK()) {
      return null;
    }
    return createObjSets(hostsetResponse.getObjectsList(), null, uid);
  }

  @Override
  public List<TPDObjectSet> getVolumeSets() {
    String uid = getArrayUID();
    if (uid == null) {
      return null;
    }
    TPDCliResponse vvsetResponse = null;
    TPDCliResponse vvsetSummaryResponse = null;
    // Both volume set queries go through one socket, which is closed when the block ends.
    try (TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
      vvsetResponse = cliSocket.sendCommandQuiet(TclPrebuiltCommands.GET_VV_SET);
      vvsetSummaryResponse = cliSocket.sendCommandQuiet(TclPrebuiltCommands.GET_VV_SET_SUMMARY);
    }
    if (vvsetResponse == null || !vvsetResponse.isStateOK()) {
      return null;
    }
    // If the summary query fails, the sets are still built from the main query without summary
    // data.
    if (vvsetSummaryResponse == null || !vvsetSummaryResponse.isStateOK()) {
      return createObjSets(vvsetResponse.getObjectsList(), null, uid);
    }
    return createObjSets(vvsetResponse.getObjectsList(), vvsetSummaryResponse.getObjectsList(), uid);
  }

  @Override
  public List<TPDObjectSet> getDomainSets() {
    String uid = getArrayUID();
    if (uid == null) {
      return null;
    }
    final TPDCliResponse domainsetResponse = sendCommandQuiet(TclPrebuiltCommands.GET_DOMAIN_SET);
    if (domainsetResponse == null || !domainsetResponse.isStateOK()) {
      return null;
    }
    return createObjSets(domainsetResponse.getObjectsList(), null, uid);
  }

  // -------------------------------------------------------------------------
}
