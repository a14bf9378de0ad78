package com.zennoro.inform.comm.tcl;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.comm.TPDConnector;
import com.zennoro.inform.comm.tcl.socket.TPDCliResponse;
import com.zennoro.inform.comm.tcl.socket.TPDCliSocket;
import com.zennoro.inform.comm.tcl.socket.TclCommandBuilder;
import com.zennoro.inform.comm.tcl.socket.TclDynamicCommands;
import com.zennoro.inform.comm.tcl.socket.TclPrebuiltCommands;
import com.zennoro.inform.comm.tcl.tracker.TPDDataChangesTracker;
import com.zennoro.inform.comm.tcl.tracker.TPDTclDataTrackerFactory;
import com.zennoro.inform.comm.tcl.translator.TclObjectList;
import com.zennoro.inform.comm.tcl.translator.TclXlatUtil;
import com.zennoro.inform.comm.tcl.translator.XmlObjectTranslator;
import com.zennoro.inform.comm.tcl.util.TPDUidUtil;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDOverallState;
import com.zennoro.inform.data.base.TPDXlatType;
import com.zennoro.inform.data.base.op.TPDBaseOp;
import com.zennoro.inform.data.event.TPDEvent;
import com.zennoro.inform.data.event.TPDEventComponent;
import com.zennoro.inform.data.event.TPDEventContainer;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.exception.TPDOperationException;
import com.zennoro.inform.data.file.op.TPDCreateFileStoragePool;
import com.zennoro.inform.data.file.op.TPDFileStoragePoolOp;
import com.zennoro.inform.data.file.op.TPDModifyFileStoragePool;
import com.zennoro.inform.data.node.TPDControllerNode;
import com.zennoro.inform.data.objset.TPDObjectSetType;
import com.zennoro.inform.data.objset.op.TPDCreateObjectSet;
import com.zennoro.inform.data.objset.op.TPDObjectSetOp;
import com.zennoro.inform.data.provisioning.TPDQos;
import com.zennoro.inform.data.provisioning.TPDRegistration;
import com.zennoro.inform.data.provisioning.TPDReservation;
import com.zennoro.inform.data.provisioning.TPDReservationType;
import com.zennoro.inform.data.provisioning.op.TPDDescriptorsVolumeOp;
import com.zennoro.inform.data.provisioning.op.TPDGetQosStatsOp;
import com.zennoro.inform.data.provisioning.op.TPDSetQos;
import com.zennoro.inform.data.rc.TPDRemoteCopyGroup;
import com.zennoro.inform.data.rc.TPDRemoteCopyGroupTarget;
import com.zennoro.inform.data.rc.TPDRemoteCopyGroupVolume;
import com.zennoro.inform.data.rc.TPDRemoteCopyLink;
import com.zennoro.inform.data.rc.TPDRemoteCopyTarget;
import com.zennoro.inform.data.stats.TPDNodeLinksStatsRecord;
import com.zennoro.inform.data.stats.TPDQosStatsRecord;
import com.zennoro.inform.data.stats.TPDXcbQueueStatsRecord;
import com.zennoro.inform.data.task.TPDArrayTask;
import com.zennoro.inform.data.user.TPDDomainPriv;
import com.zennoro.inform.data.user.TPDUserConnection;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class TPDCliConnector extends TPDCliDataTranslator implements TPDConnector {

    private Logger logger;

    private List<TPDControllerNode> getNodes(final boolean includeComp, final boolean includeEnv) {
        // A null array UID means no array identity is known, and every getter then returns null
        // without opening a socket.
        final String arrayUID = getArrayUID();
        if (arrayUID == null) {
            return null;
        }
        TPDCliResponse getnode = null;
        try (final TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
            getnode = cliSocket.sendCommand(TclPrebuiltCommands.GET_NODE);
            // A failed or non-OK getnode returns null, and a TPDException is logged and also turns
            // into null, so callers cannot tell the two apart.
            if (getnode == null || !getnode.isStateOK()) {
                return null;
            }
            return createNodes(cliSocket, getnode.getObjectsList(), arrayUID, includeComp, includeEnv);
        } catch (final TPDException e) {
            logger.warn(5, "Exception when calling getnode on " + getIpAddress() + ": " + e.getMessage());
            return null;
        }
    }

    private void fix(final TPDCliSocket cliSocket, final TPDReservation rsv) {
        // The UID is built as parent, then scsi2 or scsi3, then volume, then host. For example,
        // parent "A1", volume UID "V7" and host UID "H3" give "A1-scsi3-V7-H3". A volume or host
        // name stands in when its UID lookup returns null.
        final StringBuilder buf = new StringBuilder(rsv.getParentUID());
        if (rsv.getRsvType() == TPDReservationType.SCSI2) {
            buf.append("-scsi2-");
        } else {
            buf.append("-scsi3-");
        }
        String volUID = getVolumeUID(cliSocket, rsv.getVolumeName());
        if (volUID == null) {
            volUID = rsv.getVolumeName();
        }
        buf.append(volUID);
        buf.append("-");
        String hostUID = getHostUID(cliSocket, rsv.getHostName());
        if (hostUID == null) {
            hostUID = rsv.getHostName();
        }
        buf.append(hostUID);
        rsv.setUID(buf.toString());
    }

    /**
     * The UID is built from the registration's position, so the same list order must be kept
     * between reads for UIDs to stay stable; for example, parent "R" and index 2 give "R-reg-2".
     */
    private void fix(final TPDRegistration reg, final int index) {
        final StringBuilder buf = new StringBuilder(reg.getParentUID());
        buf.append("-reg-");
        buf.append(index);
        reg.setUID(buf.toString());
    }

    private void fix(final TPDUserConnection userConn, final String arrayUID, final boolean versionGtOrEq311) {
        // The connection UID must be set before the loop, because each domain privilege takes it
        // as both its parent and its UID base.
        TPDUidUtil.setUID(arrayUID, userConn);
        setRole(userConn.getUserRole(), versionGtOrEq311);
        final List<TPDDomainPriv> privs = userConn.getDomainPriv();
        if (privs != null) {
            final String uconnUID = userConn.getUID();
            for (final TPDDomainPriv priv : privs) {
                priv.setParentUID(uconnUID.toString());
                setRole(priv.getUserRole(), versionGtOrEq311);
                TPDUidUtil.setUID(uconnUID, priv);
            }
        }
    }

    private void fixComponents(final TPDEvent.Builder eventBuilder) {
        if (eventBuilder != null) {
            final List<TPDEventComponent> comps = eventBuilder.getComponents();
            if (comps != null) {
                final List<TPDEventComponent> newComps = new ArrayList<>();
                for (final TPDEventComponent comp : comps) {
                    final TPDEventComponent.Builder compBuilder = TPDEventComponent.newBuilder(comp);
                    final List<TPDEventContainer> containers = comp.getContainers();
                    if (containers != null) {
                        final List<TPDEventContainer> newContainers = new ArrayList<>();
                        for (final TPDEventContainer container : containers) {
                            // Event objects are rebuilt through builders instead of being changed
                            // in place. Only the text id is cleared; every other field is copied
                            // from the original.
                            if (containerNeedsFixing(container)) {
                                final TPDEventContainer newContainer = TPDEventContainer.newBuilder(container).setTextID(null).build();
                                newContainers.add(newContainer);
                            } else {
                                newContainers.add(container);
                            }
                        }
                        compBuilder.setContainers(newContainers);
                    }
                    if (containerNeedsFixing(comp)) {
                        compBuilder.setTextID(null);
                    }
                    newComps.add(compBuilder.build());
                }
                eventBuilder.setComponents(newComps);
            }
        }
    }

    /*
     * A cage sled container whose text id is the "nojbod" constant needs its text id cleared.
     */
    private boolean containerNeedsFixing(final TPDEventContainer container) {
        final TPDXlatType type = container.getType();
        if (type != null) {
            final String typeDescr = type.getShortDescription();
            if (typeDescr != null) {
                // The type is matched without regard to case, while the text id must equal the
                // tracker's nojbod constant exactly.
                if (typeDescr.equalsIgnoreCase("hw_cage_sled")) {
                    final String nojbod = getTclIfcDataTracker().getStringConstant("nojbod");
                    final String compID = container.getTextID();
                    if (compID != null) {
                        if (compID.equals(nojbod)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /*
     * Pages through the event log until the CLI reports no more events; events are only
     * collected while fewer than max have been gathered.
     */
    private synchronized List<TPDEvent> getEvents(final String arrayUID, final int max, final long startTime,
            final long endTime, final long seconds) {
        final List<TPDEvent> events = new ArrayList<>();

        boolean nomore = false;
        int token = 0;
        int prstate = 0;
        int prnode = 0;
        int fnum = 0;

        try (final TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
            do {
                final TclCommandBuilder command = TclDynamicCommands.GET_EVENTS.get();
                // A seconds value other than -1 selects a relative window and overrides startTime
                // and endTime; -1 for endTime leaves the range open-ended.
                if (seconds != -1) {
                    command.parameter("-sec", seconds);
                } else {
                    command.parameter("-startt", startTime);
                    if (endTime != -1) {
                        command.parameter("-endt", endTime);
                    }
                }

                command.parameter("-tok", token).parameter("-fnum", fnum).parameter("-prstate", prstate).parameter("-prnode",
                        prnode);

                // Any failed, non-OK or empty page discards everything gathered so far and the
                // whole call returns null rather than a partial list.
                final TPDCliResponse geteventlog = cliSocket.sendCommandQuiet(command.build());
                if (geteventlog == null || !geteventlog.isStateOK() || geteventlog.isEmpty()) {
                    return null;
                }
                final TclObjectList dataList = geteventlog.getObjectList(0);
                // The token, fnum and prstate read back here are sent with the next request, so
                // each pass resumes where the previous page ended; the loop stops only when the
                // CLI sets nomoreevents.
                nomore = TclXlatUtil.getBoolean(getTclIfcDataTracker(), dataList, "geteventlogtopInd", "nomoreevents");
                token = TclXlatUtil.getInteger(getTclIfcDataTracker(), dataList, "geteventlogtopInd", "token");
                fnum = TclXlatUtil.getInteger(getTclIfcDataTracker(), dataList, "geteventlogtopInd", "fnum");
                prstate = TclXlatUtil.getInteger(getTclIfcDataTracker(), dataList, "geteventlogtopInd", "prstate");

                final List<TclObjectList> eventsList = TclXlatUtil.getObjectLists(getTclIfcDataTracker(), dataList,
                        "geteventlogtopInd", "evlist");

                final List<TPDEvent> objects = XmlObjectTranslator.makeObjects(arrayUID, TPDEvent.class, eventsList,
                        getXlatMetaData());
                // The check is made before a page is added, so a whole page is appended even if it
                // passes max. For example, with max 100, 90 events collected and a page of 50, the
                // result holds 140 events. Later pages are still fetched to drive the paging but
                // are dropped.
                if (events.size() < max) {
                    for (final TPDEvent event : objects) {
                        TPDUidUtil.setUID(arrayUID, event);
                    }
                    events.addAll(objects);
                }
            } while (!nomore);
        }

        return events;
    }
    
    private void fix(final TPDNodeLinksStatsRecord record) {
        TPDUidUtil.setUID(record.getArrayUID(), record);
        final List<TPDXcbQueueStatsRecord> queues = record.getQueueStats();
        if (queues == null) {
            return;
        }
        for (final TPDXcbQueueStatsRecord queue : queues) {
            // Each queue record takes the parent record's id as its node id.
            queue.setNodeID(record.getID());
        }
    }
    
    private void fix(final TPDArrayTask task) {
        TPDUidUtil.setUID(task.getArrayUID(), task);
        final TPDXlatType type = task.getType();
        if (type != null) {
            final String typeDescr = type.getDescription();
            // Descriptions starting with "Remote Copy" and "Promote Virtual Copy" count as remote
            // copy. "Import Virtual Volume" is both peer motion and provisioning, and anything
            // else is plain provisioning. A task with no type keeps its flags unchanged.
            if (typeDescr.startsWith("Remote Copy")) {
                task.setRemoteCopy(true);
                task.setPeerMotion(false);
                task.setProvisioning(false);
            } else if (typeDescr.equalsIgnoreCase("Promote Virtual Copy")) { // remote copy
                task.setRemoteCopy(true);
                task.setPeerMotion(false);
                task.setProvisioning(false);
            } else if (typeDescr.equalsIgnoreCase("Import Virtual Volume")) { // peer motion
                task.setRemoteCopy(false);
                task.setPeerMotion(true);
                task.setProvisioning(true);
            } else {
                task.setRemoteCopy(false);
                task.setPeerMotion(false);
                task.setProvisioning(true);
            }
        }
    }

	private void fix(final TPDRemoteCopyTarget target, final String rcUID) {
        TPDUidUtil.setUID(rcUID, target);
        // The overall state is derived only on 2.2.4 or later. State ids 2 and 4 give FAILED and 3
        // gives DEGRADED; 1 and any unknown id give NORMAL, and a missing state gives UNKNOWN.
        if (super.isValidVersion(null, "2.2.4")) {
            final TPDXlatType xlatState = target.getState();
            TPDOverallState overall = TPDOverallState.UNKNOWN;
            if (xlatState != null) {
                switch (xlatState.getID().intValue()) {
                case 2:
                case 4:
                    overall = TPDOverallState.FAILED;
                    break;
                case 3:
                    overall = TPDOverallState.DEGRADED;
                    break;
                case 1:
                default:
                    overall = TPDOverallState.NORMAL;
                    break;
                }
            }
            target.setOverallState(overall);
        }
    }

	private void fix(final TPDRemoteCopyLink link, final String rcUID) {
        TPDUidUtil.setUID(rcUID, link);
        final TPDXlatType xlatState = link.getState();
        if (xlatState != null) {
            final int state = xlatState.getID().intValue();
            // Only ids 3 and 4 set a flag; other states leave both linkUp and linkDown at their
            // current values.
            if (state == 3) {
                link.setLinkUp(true);
            } else if (state == 4) {
                link.setLinkDown(true);
            }

            if (super.isValidVersion(null, "2.2.4")) {
                TPDOverallState overall = TPDOverallState.UNKNOWN;
                // Here id 1 maps to FAILED together with 4, unlike the target mapping; 3 and
                // unknown ids give NORMAL.
                switch (state) {
                case 1:
                case 4:
                    overall = TPDOverallState.FAILED;
                    break;
                case 3:
                default:
                    overall = TPDOverallState.NORMAL;
                    break;
                }
                link.setOverallState(overall);
            }
        }
    }

	private void fix(final TPDRemoteCopyGroupTarget groupTarget, final String groupUID, final String groupName,
            final long targetID, final String groupTargetSysName, final long groupTargetSysID) {
        groupTarget.setTargetID(targetID);
        TPDUidUtil.setUID(groupUID, groupTarget);
        groupTarget.setGroupName(groupName);
        groupTarget.setTargetSystemName(groupTargetSysName);
        groupTarget.setTargetSystemID(groupTargetSysID);
        groupTarget.setLocalSystemName(getArrayName());
        groupTarget.setLocalSystemID(getArrayID());
        if (super.isValidVersion(null, "2.2.4")) {
            final TPDXlatType xlatState = groupTarget.getState();
            TPDOverallState overall = TPDOverallState.UNKNOWN;
            if (xlatState != null) {
                // Group targets never map to FAILED: ids 1, 3 and 4 give DEGRADED, and 2 or any
                // other id gives NORMAL.
                switch (xlatState.getID().intValue()) {
                case 1:
                case 3:
                case 4:
                    overall = TPDOverallState.DEGRADED;
                    break;
                case 2:
                default:
                    overall = TPDOverallState.NORMAL;
                    break;
                }
            }
            groupTarget.setOverallState(overall);
        }
        // From 2.3.1 the zero-detect policy is always reported as off.
        if (super.isValidVersion(null, "2.3.1")) {
            groupTarget.setPolZeroDetect(false);
        }
    }

	private void fix(final TPDRemoteCopyGroupVolume groupVolume, final TPDRemoteCopyGroup group, final String groupTargetName,
            final String groupTargetSysName) {
        TPDUidUtil.setUID(group.getUID(), groupVolume);
        groupVolume.setDomain(group.getDomain());
        groupVolume.setTargetName(groupTargetName);
        groupVolume.setTargetSystemName(groupTargetSysName);
        groupVolume.setPrimary(group.isPrimaryRole());
        groupVolume.setGroupName(group.getName());
        groupVolume.setGroupRole(group.getRole());

        if (super.isValidVersion(null, "2.2.4")) {
            TPDOverallState overall = TPDOverallState.UNKNOWN;
            final TPDXlatType xlatState = groupVolume.getState();
            if (xlatState != null) {
                // Ids 3 and 7 give FAILED and 8 and 9 give DEGRADED; 1 and any other id give
                // NORMAL.
                switch (xlatState.getID().intValue()) {
                case 3:
                case 7:
                    overall = TPDOverallState.FAILED;
                    break;
                case 8:
                case 9:
                    overall = TPDOverallState.DEGRADED;
                    break;
                case 1:
                default:
                    overall = TPDOverallState.NORMAL;
                    break;
                }
            }
            groupVolume.setOverallState(overall);
        }
    }

    private void fixVolumeState(final TPDRemoteCopyGroup group) {
        if (!super.isValidVersion(null, "2.2.4")) {
            return;
        }

        // Only stopped groups have their volume states rewritten, and only on arrays at 2.2.4 or
        // later.
        if (!group.isStopped()) {
            return;
        }

        final List<TPDRemoteCopyGroupTarget> targets = group.getTargets();
        if (targets == null) {
            return;
        }
        for (final TPDRemoteCopyGroupTarget target : targets) {
            final List<TPDRemoteCopyGroupVolume> volumes = target.getVolumes();
            // A target with no volume list ends the scan for all remaining targets, not just this
            // one.
            if (volumes == null) {
                return;
            }
            for (final TPDRemoteCopyGroupVolume volume : volumes) {
                final TPDXlatType xlatState = volume.getState();
                if (xlatState != null) {
                    final int syncState = xlatState.getID().intValue();
                    if (syncState == 2 || syncState == 6) {
                        // Id 99 is a synthetic state built here, so that volumes in a stopped
                        // group show as stopped rather than with the state the CLI reported.
                        final TPDXlatType newState = TPDXlatType.build(BigInteger.valueOf(99), "Stopped", "stopped");
                        volume.setState(newState);
                    }
                }
            }
        }
    }


    private void sendIgnorePortReset(final String uniqueName, final Object portOp) throws TPDException {
        final long start = new Date().getTime();
        // Retries only while the array reports that the port is being reset, pausing one second
        // between attempts. Once 30000 ms have passed since the first attempt, that error is
        // rethrown. Any other error is rethrown at once.
        while (true) {
            try {
                sendOperation(uniqueName, portOp);
                break;
            } catch (final TPDException ex) {
                final String error = ex.getMessage();
                if (error.contains("is being reset; please re-issue the command when reset is complete")) {
                    final long now = new Date().getTime();
                    if (now - start >= 30000) {
                        throw ex;
                    }
                    try {
                        // An interrupt during the pause is swallowed and the loop simply retries.
                        Thread.sleep(1000);
                    } catch (final Exception ignore) {
                    }
                } else {
                    throw ex;
                }
            }
        }
    }

    private String getSetType(final TPDObjectSetOp setOp) {
        // Returns null for any set type other than volume, host or domain.
        final int type = setOp.getType().getID().intValue();
        if (type == TPDObjectSetType.VOLUME.getStateValue()) {
            return "Volume";
        } else if (type == TPDObjectSetType.HOST.getStateValue()) {
            return "Host";
        } else if (type == TPDObjectSetType.DOMAIN.getStateValue()) {
            return "Domain";
        }
        return null;
    }

    /*
     * Domain sets are created without a domain name.
     */
    private void validateDomainAllowed(final TPDCreateObjectSet createObjSet) {
        boolean clearDomain = false;
        final int type = createObjSet.getType().getID().intValue();
        // Domain sets have their domain name cleared before creation; other set types keep the
        // name they were given.
        if (type == TPDObjectSetType.DOMAIN.getStateValue()) {
            clearDomain = true;
        }

        if (clearDomain) {
            createObjSet.setDomainName(null);
        }
    }

	@Override
	public List<TPDQos> getQos() {
		
		final String arrayUID = getArrayUID();
        if (arrayUID == null) {
            return null;
        }
          
        final TPDDataChangesTracker dataChangesTracker = TPDTclDataTrackerFactory.getInstance()
                .getDataChanges(arrayUID);
        List<TclObjectList> tclObjectLists = null;
        
        // Use the cached data only while the poller is active
        if (dataChangesTracker.isPollerActive(TPDDataChangesTracker.DataChangesType.Qos)) {
            tclObjectLists = dataChangesTracker.getCachedData(TPDDataChangesTracker.DataChangesType.Qos);
        }
        
        if (tclObjectLists == null) {
            return null;
        }
        
        final List<TPDQos> objects = XmlObjectTranslator.makeObjects(arrayUID, TPDQos.class, tclObjectLists,
                getXlatMetaData());
        if (objects == null || objects.size() == 0) {
            return null;
        }
        
        // Only vvset, sys and domain targets are kept
        List<TPDQos> objectsList = new ArrayList<>();

        objects.forEach(qosObject -> {
            // Other target types are dropped. The kept ones are marked as allowed to carry a
            // domain and get a UID based on the array.
            if (qosObject.getTargetType() != null && ("vvset".equals(qosObject.getTargetType().getShortDescription()) || 
                    "sys".equals(qosObject.getTargetType().getShortDescription()) || 
                    "domain".equals(qosObject.getTargetType().getShortDescription()))) {
                qosObject.setDomainAllowed(true);
                TPDUidUtil.setUID(arrayUID, qosObject);
                objectsList.add(qosObject);
            }
        });

        return objectsList;
	}

	@Override
	public List<TPDBaseObject> getQosStats(final TPDGetQosStatsOp op) throws TPDException {
        final String arrayUID = getArrayUID();
        if (arrayUID == null) {
            return null;
        }
        
        TPDCliResponse response = null;
        try (final TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
            final String cmdName = "GetQosStats";
            
            // The target type is checked before anything is sent, and only vvset, domain and sys
            // are accepted. A null target type is passed through unchecked.
            if (op.getTargetType() != null) {
                if(!"vvset".equals(op.getTargetType().getShortDescription()) && 
                        !"domain".equals(op.getTargetType().getShortDescription()) && 
                        !"sys".equals(op.getTargetType().getShortDescription())){
                    throw new TPDOperationException("Unsupported statqos target type",-1, this.getArrayUID());
                }
            }

            response = sendOperation(cmdName, op);
        }

        if (response == null || !response.isStateOK() || response.isEmpty()) {
        	return null;
        }
        
        final List<TPDQosStatsRecord> objects = XmlObjectTranslator.makeObjects(arrayUID, TPDQosStatsRecord.class,
                response.getObjectsList(), getXlatMetaData());
        if (objects == null || objects.size() == 0) {
            return null;
        }

        // When a QoS id is given, keep only that rule's records
        final List<TPDBaseObject> ret = new ArrayList<>(objects.size());
        for (final TPDBaseObject object: objects) {
        	final TPDQosStatsRecord qsr = (TPDQosStatsRecord) object;
            // A negative QoS id means no filter is applied, so every record is returned.
            if (op.getQosId() >= 0 && qsr.getID() != op.getQosId()) {
                continue;
            }
            
            TPDUidUtil.setUID(arrayUID, qsr);
            ret.add(qsr);
        }
        return ret;
	}

	@Override
	public void createQos(final TPDSetQos createQos) throws TPDException {
        sendOperation("CreateQos", createQos);
    }

	@Override
	public void modifyQos(final TPDSetQos setQos) throws TPDException {
		sendOperation("ModifyQos", setQos);
	}

	@Override
    public void removeQos(final TPDBaseOp removeQos) throws TPDException {
        sendOperation("RemoveQos", removeQos);
    }
	
	@Override
    public void setComment(final TPDDescriptorsVolumeOp setVolume) throws TPDException {
        sendOperation("SetVolumeComment", setVolume);
    }

    @Override
    public long createFileStoragePool(final TPDCreateFileStoragePool createFileStoragePool) throws TPDException {
        // The task-based file storage pool operations return the id of the array task they start,
        // while the QoS and comment operations return nothing.
        return sendTaskOperation("CreateFileStoragePool", createFileStoragePool);
    }

    @Override
    public long modifyFileStoragePool(final TPDModifyFileStoragePool modifyFileStoragePool) throws TPDException {
        return sendTaskOperation("ModifyFileStoragePool", modifyFileStoragePool);
    }

    @Override
    public long growFileStoragePool(final TPDFileStoragePoolOp growFileStoragePool) throws TPDException {
        return sendTaskOperation("GrowFileStoragePool", growFileStoragePool);
    }

    @Override
    public long removeFileStoragePool(final TPDBaseOp removeFileStoragePool) throws TPDException {
        return sendTaskOperation("RemoveFileStoragePool", removeFileStoragePool);
    }

}
