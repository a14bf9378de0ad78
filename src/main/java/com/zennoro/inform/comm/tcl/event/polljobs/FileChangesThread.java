/*
 * Polls one storage array for changes to its file-service configuration and reports them as
 * refresh events. A run goes through a fixed sequence of component sections: file services,
 * storage pools, virtual file servers, file stores, NFS and SMB shares, local groups and users,
 * quotas, snapshots and antivirus policies. Each section is gated by isPoll() and by its own flag
 * read from ServerConfig. Each section fetches a fresh list through the array's TPDConnector,
 * compares it with the list kept from the previous run using makeRefreshEvents, and hands any
 * events to passEventsToHandler. The per-instance cached lists carry that state from one run to
 * the next.
 */
package com.zennoro.inform.comm.tcl.event.polljobs;

import com.hp.tpd.share.ServerConfig;
import com.zennoro.inform.api.TPDApi;
import com.zennoro.inform.comm.TPDConnector;
import com.zennoro.inform.comm.TPDConnectorFactory;
import com.zennoro.inform.comm.tcl.event.TPDDataChangesJob;
import com.zennoro.inform.comm.tcl.event.TPDRefreshEvent;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.event.internal.TPDEventComponentType;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.exception.TPDInvalidArrayStateException;
import com.zennoro.inform.data.file.TPDFileServices;
import com.zennoro.inform.data.file.TPDFileStoragePool;
import com.zennoro.inform.data.file.TPDFileStore;
import com.zennoro.inform.data.file.TPDFsAntivirusPolicy;
import com.zennoro.inform.data.file.TPDFsGroup;
import com.zennoro.inform.data.file.TPDFsNode;
import com.zennoro.inform.data.file.TPDFsNodeIp;
import com.zennoro.inform.data.file.TPDFsQuota;
import com.zennoro.inform.data.file.TPDFsSnap;
import com.zennoro.inform.data.file.TPDFsUser;
import com.zennoro.inform.data.file.TPDNfsShare;
import com.zennoro.inform.data.file.TPDSmbShare;
import com.zennoro.inform.data.file.TPDVirtualFileServer;
import com.zennoro.inform.data.file.TPDVirtualIp;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FileChangesThread extends TPDDataChangesJob {

	public FileChangesThread(String arrayUID) {
		// Passes the 30-second interval constant to the base job along with the array id.
		super(arrayUID, Initial_Interval_Secs);
	}

	@Override
	public String getThreadName() {
		// Each call takes the next value of a counter shared by every instance of this class, so
		// successive names look like FileChangesJob-0-<uid>, then FileChangesJob-1-<uid>.
		return "FileChangesJob" + "-" + jobThreadId++ + "-" + arrayUID;
	}

	@Override
	public void _run() {
		try {

			TPDConnector tpdConnector = TPDConnectorFactory
					.getInstance().getConnector(arrayUID);

			logger.debug(new java.util.Date() + ": start kludge polling #####");
			// Without a connector the whole run is skipped, and every cached list stays as it was
			// for the next run.
			if (tpdConnector == null) {
				logger.fatal("FileChangesThread failed to get a connector instance");
				return;
			}
			// set when file services are first discovered, so groups and users get polled too
			boolean pollForBuiltInUsersAndGroups = false;
			List<TPDRefreshEvent> refreshEvents;

			// compType is set before every section's gate, so it names the section currently being
			// processed.
			compType = TPDEventComponentType.FS_FSVC;
			// isPoll() is checked again before each section rather than once at the top, so later
			// sections see its current value.
			if (isPoll() && pollFsvc) {
				logger.debug("Begin KPoll FSVC "+new java.util.Date());
				TPDFileServices newFsvc = tpdConnector
						.getFileServices();
				if (newFsvc == null) { // means no fileServices, so return to
										// wait till next run
					logger.debug("'getfs' returned null; assume no File Services");
					// Returning here skips every later section in this run, not only the
					// file-services one.
					return;
				}
				// File services come back as a single object, so it is wrapped in a one-element
				// list to fit the list-to-list comparison used by every section.
				List<TPDFileServices> newFileServices = new ArrayList<TPDFileServices>();
				newFileServices.add(newFsvc);
				if (logger.isDebugEnabled())
					logger.debug(" FSVC...1");
				List<TPDFsNodeIp> nodeips = newFsvc.getFsNodeIps();
				if (nodeips != null) {
					for (TPDFsNodeIp nodeip : nodeips) {
						// A failed lookup is only logged, so one unresolved node does not stop the
						// remaining nodes or the rest of the poll.
						try {// to resolve the FQDN instead of IP
							nodeip.setFQDN(TPDApi
									.getInstance()
									.getFileManager()
									.resolveToFQDN(
											arrayUID, nodeip.getIpAddress()));
						} catch (TPDException te) {
							logger.warn("TPDException in FileChangesThread while resolving FQDN of "
									+nodeip.getIpAddress()+" on array "+ arrayUID
									,te);
						}
						if (logger.isDebugEnabled())
							logger.debug("  Node="
								+ nodeip.getNodeId()
								+ ", ipAddr="
								+ nodeip.getIpAddress() );
					}
				}
				List<TPDFsNode> nodes = newFsvc.getFsNodes();
				if (logger.isDebugEnabled() && nodes!=null)
					for (TPDFsNode node : nodes)
						logger.debug("  Node=" + node.getNodeId() + ", mtu="
								+ node.getMtu() + ", bond=" + node.getBondMode());
				// Unlike most sections, this comparison also runs when the cache is still null on
				// the first run, and it passes true as the third argument.
				refreshEvents = makeRefreshEvents(cachedFileServices,
						newFileServices, true);
				logger.debug(" refreshEvents.size="+refreshEvents.size());
				if (!refreshEvents.isEmpty() && !isFinished()) {
					// A null cache with events means file services were just found, which turns on
					// the group and user sections further down in this same run even if their own
					// flags are off; the local flag starts false on every run.
					if (cachedFileServices == null)
						pollForBuiltInUsersAndGroups = true;
					logger.debug(" passEventsToHandler()");
					passEventsToHandler(refreshEvents);
				}
				// The cache is replaced every time, even when events were produced but not passed
				// on because the job was finished.
				cachedFileServices = newFileServices;
				logger.debug("End KPoll FSVC "+new java.util.Date());
			}

			compType = TPDEventComponentType.FS_FSP;
			if (isPoll() && pollFpg) {
				logger.debug("Begin KPoll FPG "+new java.util.Date());
				List<TPDFileStoragePool> newFileStoragePools = tpdConnector
						.getFileStoragePools();
				if (newFileStoragePools != null)
					logger.debug(" FPG...."+newFileStoragePools.size());
				// The first successful poll only seeds the cache and reports nothing. If the
				// connector returns null, the cache stays null and seeding is tried again on the
				// next run.
				if (cachedFileStoragePools == null)
					cachedFileStoragePools = newFileStoragePools;
				else {
					refreshEvents = makeRefreshEvents(cachedFileStoragePools,
							newFileStoragePools, false);
					// The cache is replaced only after events are handed on. With no changes the
					// old, equal list is kept, and changes that were held back because the job
					// finished are found again on the next run.
					if (!refreshEvents.isEmpty() && !isFinished()) {
						passEventsToHandler(refreshEvents);
						cachedFileStoragePools = newFileStoragePools;
					}
				}
				logger.debug("End KPoll FPG "+new java.util.Date());
			}

			compType = TPDEventComponentType.FS_VFS;
			if (isPoll() && pollVfs) {
				logger.debug("Begin KPoll VFS "+new java.util.Date());
				List<TPDVirtualFileServer> newVirtualFileServers = tpdConnector
						.getVirtualFileServers();
				// A null result skips both the comparison and the cache update for virtual file
				// servers.
				if (newVirtualFileServers != null){
					logger.debug(" VFS...."+newVirtualFileServers.size());
					for (TPDVirtualFileServer vfs : newVirtualFileServers) {
						List<TPDVirtualIp> ips = vfs.getVips();
						if (ips != null)
							for (TPDVirtualIp vip : ips) {
								// Names are resolved before the comparison, so the resolved FQDNs
								// are part of the objects being compared and cached.
								try {// to resolve the FQDN instead of IP
									vip.setFQDN(TPDApi
										.getInstance()
										.getFileManager()
										.resolveToFQDN(
												arrayUID, vip.getAddress()));
								} catch (TPDException te) {
									logger.warn("TPDException in FileChangesThread while resolveing FQDN of "
											+vip.getAddress()+" on array "+ arrayUID
											,te);
								}
							}
					}
					if (cachedVirtualFileServers == null)
					cachedVirtualFileServers = newVirtualFileServers;
				else {
					refreshEvents = makeRefreshEvents(
							cachedVirtualFileServers, newVirtualFileServers,
							false);
					if (!refreshEvents.isEmpty() && !isFinished()) {
						passEventsToHandler(refreshEvents);
						cachedVirtualFileServers = newVirtualFileServers;
					}
				}
				} // end of if (newVirtualFileServers != null
				logger.debug("End KPoll VFS "+new java.util.Date());
			}

			compType = TPDEventComponentType.FS_FSTORE;
			if (isPoll() && pollFst) {
				logger.debug("Begin KPoll FST "+new java.util.Date());
				List<TPDFileStore> newFileStores = tpdConnector
						.getFileStores();
				if (newFileStores != null)
					logger.debug(" FST...."+newFileStores.size());
				// This uses the same seed-then-compare pattern as the storage-pool section; the
				// NFS and SMB share sections below repeat it.
				if (cachedFileStores == null)
					cachedFileStores = newFileStores;
				else {
					refreshEvents = makeRefreshEvents(cachedFileStores,
							newFileStores, false);
					if (!refreshEvents.isEmpty() && !isFinished()) {
						passEventsToHandler(refreshEvents);
						cachedFileStores = newFileStores;
					}
				}
				logger.debug("End KPoll FST "+new java.util.Date());
			}

			compType = TPDEventComponentType.FS_FSTORE_SHARE_NFS;
			if (isPoll() && pollNfs) {
				logger.debug("Begin KPoll NFS "+new java.util.Date());
				List<TPDNfsShare> newNfsShares = tpdConnector
						.getNfsShares();
				if (newNfsShares != null)
					logger.debug(" NFS...."+newNfsShares.size());
				if (cachedNfsShares == null)
					cachedNfsShares = newNfsShares;
				else {
					refreshEvents = makeRefreshEvents(cachedNfsShares,
							newNfsShares, false);
					if (!refreshEvents.isEmpty() && !isFinished()) {
						passEventsToHandler(refreshEvents);
						cachedNfsShares = newNfsShares;
					}
				}
				logger.debug("End KPoll NFS "+new java.util.Date());
			}

			compType = TPDEventComponentType.FS_FSTORE_SHARE_SMB;
			if (isPoll() && pollSmb) {
				logger.debug("Begin KPoll SMB "+new java.util.Date());
				List<TPDSmbShare> newSmbShares = tpdConnector
						.getSmbShares();
				if (newSmbShares != null)
					logger.debug(" SMB...."+newSmbShares.size());
				if (cachedSmbShares == null)
					cachedSmbShares = newSmbShares;
				else {
					refreshEvents = makeRefreshEvents(cachedSmbShares,
							newSmbShares, false);
					if (!refreshEvents.isEmpty() && !isFinished()) {
						passEventsToHandler(refreshEvents);
						cachedSmbShares = newSmbShares;
					}
				}
				logger.debug("End KPoll SMB "+new java.util.Date());
			}

			compType = TPDEventComponentType.FS_AUTH_LOCAL_GROUP;
			// This runs if the group flag is on or if file services were first discovered earlier
			// in this run.
			if (isPoll() && (pollGroup || pollForBuiltInUsersAndGroups)) {
				logger.debug("Begin KPoll GRP "+new java.util.Date());
				List<TPDFsGroup> newFsGroups = tpdConnector
						.getFsGroups();
				// The comparison runs even when the cache is null, and the cache is replaced on
				// every run, as in the file-services section.
				refreshEvents = makeRefreshEvents(cachedFsGroups, newFsGroups,
						false);
				if (!refreshEvents.isEmpty() && !isFinished())
					passEventsToHandler(refreshEvents);
				cachedFsGroups = newFsGroups;
				logger.debug("End KPoll GRP "+new java.util.Date());
			}

			compType = TPDEventComponentType.FS_AUTH_LOCAL_USER;
			if (isPoll() && (pollUser || pollForBuiltInUsersAndGroups)) {
				logger.debug("Begin KPoll USR "+new java.util.Date());
				List<TPDFsUser> newFsUsers = tpdConnector
						.getFsUsers();
				refreshEvents = makeRefreshEvents(cachedFsUsers, newFsUsers,
						false);
				if (!refreshEvents.isEmpty() && !isFinished())
					passEventsToHandler(refreshEvents);
				cachedFsUsers = newFsUsers;
				logger.debug("End KPoll USR "+new java.util.Date());
			}

			compType = TPDEventComponentType.FS_QUOTA;
			if (isPoll() && pollQuota) { 
				logger.debug("Begin KPoll QTA "+new java.util.Date());
				List<TPDFsQuota> newFsQuotas = tpdConnector
						.getFsQuotas();
				// Quotas follow the seed-then-compare pattern but skip the size log, so a null
				// result reaches the cache without a null check here.
				if (cachedFsQuotas == null)
					cachedFsQuotas = newFsQuotas;
				else {
					refreshEvents = makeRefreshEvents(cachedFsQuotas,
							newFsQuotas, false);
					if (!refreshEvents.isEmpty() && !isFinished()) {
						passEventsToHandler(refreshEvents);
						cachedFsQuotas = newFsQuotas;
					}
				}
				logger.debug("End KPoll QTA "+new java.util.Date());
			}

			compType = TPDEventComponentType.FS_FSTORE_SNAPSHOT;
			if (isPoll() && pollSnap) {
				logger.debug("Begin KPoll SNAP "+new java.util.Date());
				List<TPDFsSnap> newFsSnaps = tpdConnector
						.getFsSnaps();
				if (cachedFsSnaps == null)
					cachedFsSnaps = newFsSnaps;
				else {
					// Snapshots and antivirus policies pass true as the third argument, as file
					// services do, unlike the other seeded sections.
					refreshEvents = makeRefreshEvents(cachedFsSnaps, newFsSnaps,
							true);
					if (!refreshEvents.isEmpty() && !isFinished()) {
						passEventsToHandler(refreshEvents);
						cachedFsSnaps = newFsSnaps;
					}
				}
				logger.debug("End KPoll SNAP "+new java.util.Date());
			}

			compType = TPDEventComponentType.FS_VS_AV;
			if (isPoll() && pollAvPol) {
				logger.debug("Begin KPoll AVP "+new java.util.Date());
				List<TPDFsAntivirusPolicy> newFsAntivirusPolicies = tpdConnector
						.getFsAntivirusPolicies();
				if (newFsAntivirusPolicies != null)
					logger.debug(" AVP...."+newFsAntivirusPolicies.size());
				if (cachedFsAntivirusPolicies == null)
					cachedFsAntivirusPolicies = newFsAntivirusPolicies;
				else {
					refreshEvents = makeRefreshEvents(
							cachedFsAntivirusPolicies, newFsAntivirusPolicies,
							true);
					if (!refreshEvents.isEmpty() && !isFinished()) {
						passEventsToHandler(refreshEvents);
						cachedFsAntivirusPolicies = newFsAntivirusPolicies;
					}
				}
				logger.debug("End KPoll AVP "+new java.util.Date());
			}

			logger.debug(new java.util.Date() + ": End Kludge Polling #####");

		} catch (Exception e) {
			// handleException runs before logging, and the exception is then rethrown to the
			// caller. Sections that finished before the failure keep their updated caches.
			TPDInvalidArrayStateException.handleException(e);
			logger.fatal("Exception in FileChangesThread", e);
			throw e;
		}

	}

	/**
	 * Each flag is read once, when the instance is created, and defaults to off. Only the exact
	 * string true enables a section, so a value of TRUE leaves it off.
	 */
	private boolean pollFpg = ServerConfig.getValue(
			"kpoll.fs.FileProvisioningGroup", "false").equals("true");
	private boolean pollVfs = ServerConfig.getValue(
			"kpoll.fs.VirtualFileServer", "false").equals("true");
	private boolean pollFst = ServerConfig.getValue("kpoll.fs.FileStore",
			"false").equals("true");
	private boolean pollSmb = ServerConfig.getValue("kpoll.fs.SmbShare",
			"false").equals("true");
	private boolean pollNfs = ServerConfig.getValue("kpoll.fs.NfsShare",
			"false").equals("true");
	private boolean pollQuota = ServerConfig.getValue("kpoll.fs.Quota", "false")
			.equals("true");
	private boolean pollGroup = ServerConfig.getValue("kpoll.fs.Group", "false")
			.equals("true");
	private boolean pollUser = ServerConfig.getValue("kpoll.fs.User", "false")
			.equals("true");
	private boolean pollSnap = ServerConfig.getValue("kpoll.fs.Snapshot",
			"false").equals("true");
	private boolean pollAvPol = ServerConfig.getValue("kpoll.fs.AvPolicy",
			"false").equals("true");
	private boolean pollFsvc = ServerConfig.getValue("kpoll.fs.FileService",
			"false").equals("true");

	/**
	 * This counter is static, so it numbers thread names across all instances of the job in this
	 * class.
	 */
	private static int jobThreadId = 0;

	private static final int Initial_Interval_Secs = 30;

	/**
	 * A null cache means the section has not yet been seeded. Values persist across runs of the
	 * same instance.
	 */
	private List<TPDVirtualFileServer> cachedVirtualFileServers = null;
	private List<TPDFileStoragePool> cachedFileStoragePools = null;
	private List<TPDFileStore> cachedFileStores = null;
	private List<TPDNfsShare> cachedNfsShares = null;
	private List<TPDSmbShare> cachedSmbShares = null;
	private List<TPDBaseObject> cachedHttpProfiles = null;
	private List<TPDBaseObject> cachedHttpShares = null;
	private List<TPDFsGroup> cachedFsGroups = null;
	private List<TPDFsUser> cachedFsUsers = null;
	private List<TPDFsQuota> cachedFsQuotas = null;
	private List<TPDFsSnap> cachedFsSnaps = null;
	private List<TPDFsAntivirusPolicy> cachedFsAntivirusPolicies = null;
	private List<TPDFileServices> cachedFileServices = null;
}
