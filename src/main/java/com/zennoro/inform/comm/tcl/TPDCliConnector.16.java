package com.zennoro.inform.comm.tcl;

import com.hp.tpd.share.UpdatingValue;
import com.zennoro.inform.api.Lazy;
import com.zennoro.inform.comm.TPDConnector;
import com.zennoro.inform.comm.tcl.socket.TPDCliResponse;
import com.zennoro.inform.comm.tcl.socket.TPDCliSocket;
import com.zennoro.inform.comm.tcl.socket.TclCommandBuilder;
import com.zennoro.inform.comm.tcl.socket.TclDynamicCommands;
import com.zennoro.inform.comm.tcl.socket.TclPrebuiltCommands;
import com.zennoro.inform.comm.tcl.translator.XmlObjectTranslator;
import com.zennoro.inform.comm.tcl.util.TPDUidUtil;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.op.TPDBaseOp;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.file.TPDFsAntivirusQuarantine;
import com.zennoro.inform.data.file.TPDFsAntivirusScan;
import com.zennoro.inform.data.file.TPDFsArchivePolicy;
import com.zennoro.inform.data.file.TPDFsArchiveResult;
import com.zennoro.inform.data.file.TPDFsArchiveScan;
import com.zennoro.inform.data.file.TPDFsQuota;
import com.zennoro.inform.data.file.TPDFsRoute;
import com.zennoro.inform.data.file.TPDFsSnapClean;
import com.zennoro.inform.data.file.op.TPDCreateFsRoute;
import com.zennoro.inform.data.file.op.TPDGetFsArchiveFiles;
import com.zennoro.inform.data.file.op.TPDModifyFsRoute;
import com.zennoro.inform.data.file.op.TPDRemoveFsArchiveFiles;
import com.zennoro.inform.data.file.op.TPDRemoveFsArchiveRetention;
import com.zennoro.inform.data.file.op.TPDRemoveFsArchiveScan;
import com.zennoro.inform.data.file.op.TPDResumeFsArchiveScan;
import com.zennoro.inform.data.file.op.TPDSetFsAntivirusQuarantine;
import com.zennoro.inform.data.file.op.TPDSetFsArchiveLegalHold;
import com.zennoro.inform.data.file.op.TPDSetFsArchivePolicy;
import com.zennoro.inform.data.file.op.TPDSetFsArchiveRetention;
import com.zennoro.inform.data.file.op.TPDStartFsAntivirusScan;
import com.zennoro.inform.data.file.op.TPDStartFsArchiveScan;
import com.zennoro.inform.data.file.op.TPDStopFsAntivirusScan;
import com.zennoro.inform.data.file.op.TPDStopFsArchiveScan;
import com.zennoro.inform.data.task.op.TPDCreateSchedule;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

public final class TPDCliConnector extends TPDCliDataTranslator implements TPDConnector {
	protected Lazy<UpdatingValue<Boolean>> updatingFsAntiVirusServiceStatus;
	
	@Override
	public List<TPDFsAntivirusScan> getFsAntivirusScans(String vfsName, String fstoreName) {
		return getFsAntivirusScans(null, vfsName, fstoreName);
	}

	@Override
	public List<TPDFsAntivirusScan> getFsAntivirusScans(String fspName, String vfsName, String fstoreName) {
		final String arrayUID = getArrayUID();
		if (arrayUID == null) return null;
		
		TPDCliResponse response = null;
		// The socket is closed when this block ends, including on the early return below. Parsing
		// therefore runs after the socket has been released.
		try (TPDCliSocket socket = cliSocketFactory.getSocket();) {
			TclCommandBuilder command = TclDynamicCommands.GET_FS_AV_SCANS.get();
			// Filters are chosen by which names are given. All three names add both filters and
			// the object name. A store without a pool adds only "-fstore", and a pool without a
			// store adds only "-fpg". With no store and no vfs, the query falls back to the
			// no-argument overload. Any other combination sends the command with no filters or
			// object name.
			if (fstoreName != null && fspName != null && vfsName != null)
				command.parameter("-fstore", fstoreName).parameter("-fpg", fspName).objectName(vfsName);
			else if (fstoreName != null && fspName == null)
				command.parameter("-fstore", fstoreName).objectName(vfsName);
			else if (fstoreName == null && fspName != null)
				command.parameter("-fpg", fspName).objectName(vfsName);
			else if (fstoreName == null && vfsName == null)
				return getFsAntivirusScans();

			response = socket.sendCommandQuiet(command.build());
		}
		if (response != null && response.isStateOK()) {
			@SuppressWarnings("unchecked")
			List<TPDFsAntivirusScan> fsAvs = XmlObjectTranslator.makeObjects(arrayUID, TPDFsAntivirusScan.class,
					response.getObjectsList(), getXlatMetaData());
			if (fsAvs != null) {
				for (TPDBaseObject object : fsAvs) {
					TPDFsAntivirusScan fsscan = (TPDFsAntivirusScan)object;
					// The display name joins pool, vfs, store and reporting id with "/", e.g.
					// "fp1/vfs1/st1/3".
					fsscan.setName(fsscan.getFspName() + "/" + fsscan.getVfsName() + "/" + fsscan.getFstoreName()
							+ "/" + fsscan.getReportingId());
					String parentUID = arrayUID;
					TPDUidUtil.setUID(parentUID, fsscan);
				}
			}
			return fsAvs;
		}
		return null;
	}

	/**
	 * One auto-refreshing value per pool/vfs/store key, created on first request and kept for the
	 * life of the connector.
	 */
	protected Map<String, UpdatingValue<List<TPDFsAntivirusScan>>> updatingFsAntivirusScans
		= new ConcurrentHashMap<>();
	
	/**
	 * Supplier for one cached scan list. The whole identity is packed into one "/"-joined key. So
	 * none of the names may contain "/", or get() would split them into the wrong parts.
	 */
	protected class AntivirusScans implements UpdatingValue.ExceptionalSupplier<List<TPDFsAntivirusScan>> {
		String mykey;

		AntivirusScans(String fpgname, String vfsname, String fstorename) {
			// A null store is stored as the text "null" and turned back into null in get(). A
			// store really named "null" would therefore be read as no store.
			this.mykey = fpgname + "/" + vfsname + "/" + ((fstorename == null) ? "null" : fstorename);
		}
		
		@Override
		public List<TPDFsAntivirusScan> get() {
			String[] keys = mykey.split("/");
			return getFsAntivirusScans(keys[0], keys[1], keys[2].equals("null") ? null : keys[2]);
		}
		
	}

	@Override
	public List<TPDFsAntivirusScan> getCachedFsAntivirusScans(String fpgname, String vfsname, String fstorename) {
		// The map key is built the same way as the supplier key, so a null store becomes "null" in
		// both. Repeated calls with the same names share one refreshing value.
		UpdatingValue<List<TPDFsAntivirusScan>> updateAntivirusScans
			= updatingFsAntivirusScans.computeIfAbsent(fpgname+"/"+vfsname+"/"+fstorename, a->
				UpdatingValue.create(new AntivirusScans(fpgname, vfsname, fstorename),
					"AntivirusScans", getCommInfo().getConnectionIP()));
		try {
			// A refresh failure or an absent value both come back as null. Callers cannot tell "no
			// data" from "could not read".
			return updateAntivirusScans.getLatestValue().orElse(null);
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	public String startFsAntivirusScan(TPDStartFsAntivirusScan startScan) throws TPDException {
		// A resume sends a different operation and gets no new id back. The caller's existing scan
		// id is returned instead. A fresh start returns the id text from the response.
		if (startScan.isResume()) {
			sendOperation("ResumeFsAntivirusScan", startScan);
			return startScan.getScanId();

		}
		TPDCliResponse resp;
		resp = sendOperation("StartFsAntivirusScan", startScan);
		return resp.toStringNoBrackets(false);
	}

	@Override
	public String startFsAntivirusScan(String fspName, String vfsName, String fstoreName,
			String path, Boolean resume, String scanId) throws TPDException {
		return startFsAntivirusScan(new TPDStartFsAntivirusScan(fspName, vfsName, fstoreName, path, resume, scanId));
	} 
	
	@Override
	public void scheduleStartFsAntivirusScan(TPDStartFsAntivirusScan startscan, TPDCreateSchedule createSchedule) throws TPDException {
		// false builds the command text without running it. The text then becomes the action of
		// the new schedule, so the scan only starts when the schedule fires.
		String schedCommand = makeCliCommand("StartFsAntivirusScan", startscan, false);
		createSchedule.setCommand(schedCommand);
		sendOperation("CreateSchedule", createSchedule);
	}

	public void stopFsAntivirusScan(TPDStopFsAntivirusScan stopScan) throws TPDException {
		// Pause and stop use separate operations. Any failure surfaces as TPDException from
		// sendOperation.
		if (stopScan.isPause()) {
			sendOperation("PauseFsAntivirusScan", stopScan);
			stopScan.getScanId();
		} else {
			TPDCliResponse resp = sendOperation("StopFsAntivirusScan", stopScan);
			resp.toStringNoBrackets(false);
		}
	}
	
	@Override
	public void stopFsAntivirusScan(String fspName, String vfsName, String fstoreName, Boolean pause, String scanId) throws TPDException {
		stopFsAntivirusScan(new TPDStopFsAntivirusScan(fspName, vfsName, fstoreName, pause, scanId));
	}

	@Override
	public void updateFsAntivirusDefinitions() throws TPDException {
		sendOperation(TclPrebuiltCommands.UPDATE_FS_AV);
	}

	@Override
	public void setFsAntivirusQuarantine(TPDSetFsAntivirusQuarantine setQuar) throws TPDException {
		sendOperation("SetFsAntivirusQuarantine", setQuar);
	}
	
	@Override
	public TPDFsAntivirusQuarantine getFsAntivirusQuarantine(String fpgName, String vfsName) {
		final String arrayUID = getArrayUID();
		if (arrayUID == null) return null;
		
		TPDCliResponse response = sendCommandQuiet(TclDynamicCommands.GET_FS_AV_QUAR.get()
				.objectName(vfsName).parameter("-fpg", fpgName).build());

		// An empty or failed reply gives null here, not an empty object.
		if (response == null || !response.isStateOK() || response.isEmpty()) return null;
			
		@SuppressWarnings("unchecked")
		List<TPDFsAntivirusQuarantine> objs = XmlObjectTranslator.makeObjects(arrayUID, TPDFsAntivirusQuarantine.class, response.getObjectsList(), getXlatMetaData());

		// Exactly one quarantine record is expected for a pool/vfs pair. Zero or several records
		// give null.
		if (objs == null || objs.size() != 1) return null;
		
		TPDFsAntivirusQuarantine fsAvQuar = objs.get(0);
		fsAvQuar.setName(fsAvQuar.getFpgName() + "/"
				+ fsAvQuar.getVfsName());
		String parentUID = arrayUID;
		TPDUidUtil.setUID(parentUID, fsAvQuar);
		return fsAvQuar;
	}

	/**
	 * Uncached variant used by the refreshing value. No array id gives null, while no records give
	 * an empty Optional.
	 */
	protected Optional<TPDFsAntivirusQuarantine> getFsAntivirusQuarantines(String fpgName, String vfsName) {
		final String arrayUID = getArrayUID();
		if (arrayUID == null) return null;
		
		TPDCliResponse response = sendCommandQuiet(TclDynamicCommands.GET_FS_AV_QUAR.get()
				.objectName(vfsName).parameter("-fpg", fpgName).build());
		
		List<TPDFsAntivirusQuarantine> fsAvQuars = null;
		// Every returned record is named "pool/vfs" and parented to the array before the first one
		// is picked.
		if (response != null && response.isStateOK()) {
			fsAvQuars = XmlObjectTranslator.makeObjects(arrayUID, TPDFsAntivirusQuarantine.class,
					response.getObjectsList(), getXlatMetaData());
			for (TPDFsAntivirusQuarantine fsAvQuar : fsAvQuars) {
				fsAvQuar.setName(fsAvQuar.getFpgName() + "/"
						+ fsAvQuar.getVfsName());
				TPDUidUtil.setUID(arrayUID, fsAvQuar);
			}
		}
		if (fsAvQuars == null || fsAvQuars.isEmpty()) {
			return Optional.empty();
		}
		return Optional.ofNullable(fsAvQuars.get(0));
	}

	protected Map<String,UpdatingValue<Optional<TPDFsAntivirusQuarantine>>> updatingAvQuars
		= new ConcurrentHashMap<>();
	
	/**
	 * Same "/"-packed key scheme as the scan cache, so pool and vfs names must not contain "/".
	 */
	protected class AvQuars implements UpdatingValue.ExceptionalSupplier<Optional<TPDFsAntivirusQuarantine>> {
		String mykey;

		AvQuars(String fpgname, String vfsname) {
			this.mykey = fpgname + "/" + vfsname;
		}
		
		@Override
		public Optional<TPDFsAntivirusQuarantine> get() {
			String[] keys = mykey.split("/");
			return getFsAntivirusQuarantines(keys[0], keys[1]);
		}
	}

	@Override
	public Optional<TPDFsAntivirusQuarantine> getCachedFsAntivirusQuarantines(String fpgname, String vfsname) {
		UpdatingValue<Optional<TPDFsAntivirusQuarantine>> updateAvQuars
			= updatingAvQuars.computeIfAbsent(fpgname+"/"+vfsname, a->
				UpdatingValue.create(new AvQuars(fpgname, vfsname),
					"AvQuars", getCommInfo().getConnectionIP()));
		try {
			// The cached Optional is unwrapped: an empty Optional, a missing value or an
			// IOException all become null.
			return updateAvQuars.getLatestValue().orElse(null);
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	public void clearFsAntivirusQuarantineCount(String fgpName, String vfsName) throws TPDException {
		final String arrayUID = getArrayUID();
		// Without an array id the clear is skipped silently, and the reply is not checked.
		if (arrayUID == null) return;
		
		sendCommandQuiet(TclDynamicCommands.CLEAR_FS_AV_QUAR.get()
				.objectName(vfsName).parameter("-fpg", fgpName).build());
	}
	
	@Override
	public Boolean getFsAntivirusServiceStatus() {
		final String arrayUID = getArrayUID();
		if (arrayUID == null) return null;

		TPDCliResponse response = sendCommandQuiet(TclPrebuiltCommands.GET_FS_AV_STATUS);
		if (response != null && response.isStateOK() && !response.isEmpty()) {
			// The status is the first field of the first returned object.
			return response.getObjectList(0).getBoolean(0);
		}
		return null;
	}
	
	protected class AntiVirusServiceStatus implements UpdatingValue.ExceptionalSupplier<Boolean> {
		
		Object myparm;

		AntiVirusServiceStatus() {
		}
		
		@Override
		public Boolean get() {
			return getFsAntivirusServiceStatus();
		}
	}
	
	@Override
	public Boolean getCachedFsAntivirusServiceStatus() {
		try {
			// The shared status value is built lazily on first use. It is one value per connector,
			// not per key.
			return updatingFsAntiVirusServiceStatus.get().getLatestValue().orElse(null);
		} catch (IOException e) {
			return null;
		}
	}

	protected Map<String, UpdatingValue<List<TPDFsSnapClean>>> updatingFsSnapCleans
		= new ConcurrentHashMap<>();
	
	protected class SnapCleans implements UpdatingValue.ExceptionalSupplier<List<TPDFsSnapClean>> {
		String myfpgname;

		SnapCleans(String fpgname) {
			this.myfpgname = fpgname;
		}
		
		@Override
		public List<TPDFsSnapClean> get() {
			return getFsSnapCleans(myfpgname);
		}
	}
	
	@Override
	public List<TPDFsSnapClean> getCachedFsSnapCleans(String fpgname) {
		// Keyed by pool name alone, so each pool gets its own refreshing snapshot-clean list.
		UpdatingValue<List<TPDFsSnapClean>> updateSnapClean = updatingFsSnapCleans.computeIfAbsent(fpgname,
				name -> UpdatingValue.create(new SnapCleans(name), "SnapCleans",
						getCommInfo().getConnectionIP()));
		try {
			return updateSnapClean.getLatestValue().orElse(null);
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	public void startFsAntivirusService() throws TPDException {
		sendOperation(TclPrebuiltCommands.START_FS_AV);
	}

	@Override
	public void stopFsAntivirusService() throws TPDException {
		sendOperation(TclPrebuiltCommands.STOP_FS_AV);
	}

	@Override
	public List<TPDFsQuota> getFsQuotas() {
		final String arrayUID = getArrayUID();
		if (arrayUID == null) return null;
		
		TPDCliResponse response = sendCommandQuiet(TclPrebuiltCommands.GET_FS_QUOTA);
		if (response != null && response.isStateOK() && !response.isEmpty()) {
			@SuppressWarnings("unchecked")
			List<TPDFsQuota> fsQuotas = XmlObjectTranslator.makeObjects(arrayUID, TPDFsQuota.class,
					response.getObjectsList(), getXlatMetaData());
			if (fsQuotas != null) {
				for (TPDBaseObject object : fsQuotas) {
					TPDFsQuota quota = (TPDFsQuota)object;
					// Quota names start with "/" and end with the type and key, e.g.
					// "/fp1/vfs1/user/42". This makes them unique per quota entry.
					quota.setName("/" + quota.getFspName() + "/" + quota.getVfsName()
							+ "/" + quota.getType()	+ "/" + quota.getKey());
					String parentUID = arrayUID;
					TPDUidUtil.setUID(parentUID, (TPDFsQuota) object);
				}
			}
			return fsQuotas;
		}
		return null;
	}

	@Override
	public void createFsRoute(TPDCreateFsRoute createRoute) throws TPDException {
		sendOperation("CreateFsRoute", createRoute);
	}

	@Override
	public void modifyFsRoute(TPDModifyFsRoute modifyRoute) throws TPDException {
		sendOperation("ModifyFsRoute", modifyRoute);
	}

	@Override
	public void removeFsRoute(TPDBaseOp deleteRoute) throws TPDException {
		sendOperation("RemoveFsRoute", deleteRoute);
	}

	@Override
	public List<TPDFsRoute> getFsRoutes() {
		final String arrayUID = getArrayUID();
		if (arrayUID == null) return null;
		
		TPDCliResponse response = null;
		try (TPDCliSocket socket = cliSocketFactory.getSocket();) {
			response = socket.sendCommandQuiet(TclPrebuiltCommands.GET_FS_ROUTE);
		}
		// An empty but successful reply still goes to the translator. Only a failed reply or a
		// missing array id gives null.
		if (response != null && response.isStateOK()) {
			@SuppressWarnings("unchecked")
			List<TPDFsRoute> fsRoutes = XmlObjectTranslator.makeObjects(arrayUID, TPDFsRoute.class,
					response.getObjectsList(), getXlatMetaData());
			if (fsRoutes != null) {
				for (TPDFsRoute route : fsRoutes) {
					TPDUidUtil.setUID(arrayUID, route);
				}
			}
			return fsRoutes;
		}
		return null;
	}

	@Override
	public long setFsArchivePolicy(TPDSetFsArchivePolicy setpolicy) throws TPDException {
		// Archive changes run as array tasks. The returned number is the task id to poll.
		return sendTaskOperation("SetFsArchivePolicy", setpolicy);
	}

	@Override
	public List<TPDFsArchivePolicy> getFsArchivePolicies() {
		final String arrayUID = getArrayUID();
		if (arrayUID == null) return null;
		
		TPDCliResponse response = null;
		response = sendCommandQuiet(TclPrebuiltCommands.GET_FS_ARCHIVE_POLICY);
		if (response != null && response.isStateOK()) {
			@SuppressWarnings("unchecked")
			List<TPDFsArchivePolicy> fsAPs = XmlObjectTranslator.makeObjects(arrayUID, TPDFsArchivePolicy.class,
					response.getObjectsList(), getXlatMetaData());
			if (fsAPs != null) {
				for (TPDFsArchivePolicy fsap : fsAPs) {
					fsap.setName(fsap.getFspName() + "/" + fsap.getVfsName()
							+ "/" + fsap.getFstoreName());
					String parentUID = arrayUID;
					TPDUidUtil.setUID(parentUID, fsap);
				}
			}
			return fsAPs;
		}
		return null;
	}

	@Override
	public long setFsArchiveLegalHold(TPDSetFsArchiveLegalHold sethold) throws TPDException {
		return sendTaskOperation("SetFsArchiveLegalHold", sethold);
	}

	@Override
	public long setFsArchiveRetention(TPDSetFsArchiveRetention setreten) throws TPDException {
		return sendTaskOperation("SetFsArchiveRetention", setreten);
	}
	
	@Override
	public long removeFsArchiveRetention(TPDRemoveFsArchiveRetention removereten) throws TPDException {
		return sendTaskOperation("RemoveFsArchiveRetention", removereten);
	}

	@Override
	public long removeFsArchiveFiles(TPDRemoveFsArchiveFiles removefiles) throws TPDException {
		return sendTaskOperation("RemoveFsArchiveFiles", removefiles);
	}

	@Override
	public long startFsArchiveScan(TPDStartFsArchiveScan scanfiles) throws TPDException {
		return sendTaskOperation("StartFsArchiveScan", scanfiles);
	}

	@Override
	public void resumeFsArchiveScan(TPDResumeFsArchiveScan scanop) throws TPDException {
		sendOperation("ResumeFsArchiveScan", scanop);
	}

	
	@Override
	public List<TPDFsArchiveScan> getFsArchiveScans(String fpgname, String vfsname, String fstorename) {
		final String arrayUID = getArrayUID();
		if (arrayUID == null) return null;
		
		// Unlike the other getters, this one returns an empty list, not null, when the query
		// fails.
		List<TPDFsArchiveScan> fsArchScans = new ArrayList<>();
		TPDCliResponse response = sendCommandQuiet(TclDynamicCommands.GET_FS_ARCHIVE_SCANS.get()
				.objectName(vfsname).parameter("-fstore", fstorename)
				.parameter("-fpg", fpgname).build());

		if (response != null && response.isStateOK()) {
			@SuppressWarnings("unchecked")
			List<TPDFsArchiveScan> objs =
					XmlObjectTranslator.makeObjects(arrayUID, TPDFsArchiveScan.class, response.getObjectsList(), getXlatMetaData());
			fsArchScans.addAll(objs);
		}
			
		// Pool, vfs and store are overwritten with the requested names, so each result carries the
		// caller's identity even if the reply omits it.
		for (TPDFsArchiveScan fsas : fsArchScans) {
			fsas.setFpgName(fpgname);
			fsas.setVfsName(vfsname);
			fsas.setFstoreName(fstorename);
		}
		return fsArchScans;
	}

	@Override
	public long getFsArchiveFiles(TPDGetFsArchiveFiles getFsArchiveFiles) throws TPDException {
		return sendTaskOperation("GetFsArchiveFiles", getFsArchiveFiles);
	}

	@Override
	public TPDFsArchiveResult getFsArchiveResult(long taskid) {
		final String arrayUID = getArrayUID();
		if (arrayUID == null) return null;
		
		// A failed or empty reply still returns a blank result object, never null, unless the
		// array id is missing.
		TPDFsArchiveResult fsArchResult = new TPDFsArchiveResult();

		TPDCliResponse response = sendCommandQuiet(TclDynamicCommands.GET_FS_ARCHIVE.get()
				.parameter("export", taskid).build());

		if (response != null && response.isStateOK() && !response.isEmpty()) {
			fsArchResult = XmlObjectTranslator.makeObject(arrayUID, TPDFsArchiveResult.class,
					response.getObjectList(0), getXlatMetaData());
		}
		return fsArchResult;
	}

	@Override
	public void removeFilefromArray(String remotepath) throws TPDException {
		final String arrayUID = getArrayUID();
		if (arrayUID == null) return;
		TPDCliResponse response = sendCommandQuiet(TclDynamicCommands.REMOVE_FS_FILE.get()
				.parameter("fs", remotepath).build());
		
		if (response != null && response.isStateOK()) {
			return;
		}
		// With no reply at all, both parts of the message read "null".
		String state =  response == null ? null : response.getState().name();
		String data =  response == null ? null : response.toString();
		throw new TPDException("state=" + state + ",data=" + data);
	}

	@Override
	public void exportFsArchiveScan(int jobid, String clientexportfile) throws TPDException {
		// This connector always throws here, for every input.
		throw new TPDException("method 'exportFsArchiveScan' not yet implemented in CliConnector");
		
	}

	@Override
	public long removeFsArchiveScan(TPDRemoveFsArchiveScan removescan) throws TPDException {
		return sendTaskOperation("RemoveFsArchiveScan", removescan);
	}

	@Override
	public void stopFsArchiveScan(TPDStopFsArchiveScan scanop) throws TPDException {
		sendOperation("StopFsArchiveScan", scanop);
	}

}
