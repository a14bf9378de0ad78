/*
 * Mirrors one array's file-service configuration into the local data store and queues update
 * notifications for whatever changed. _runDataPoll calls pollFileServices first, and its boolean
 * result decides whether each later per-type poll skips its array fetch. Each per-type poll
 * follows the same steps: check its gate, mark collection started, fetch a list through the
 * connector, compare it with the stored list, replace the stored list and queue a notification
 * when anything differs, and mark collection finished in a finally block. Instance flags carry the
 * install state and any missing FQDNs between these methods. A static address-to-FQDN cache is
 * shared by every instance, and unresolved addresses are handled after the poll-done latch is
 * released.
 */
package com.zennoro.inform.api.internal.poll.jobs;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.zennoro.inform.api.TPDFeature;
import com.zennoro.inform.api.internal.poll.TPDNotificationUtil;
import com.zennoro.inform.api.internal.poll.jobs.results.TPDDataCompareResult;
import com.zennoro.inform.api.internal.poll.jobs.results.TPDFpgCompareResult;
import com.zennoro.inform.api.internal.poll.jobs.results.TPDQuotaCompareResult;
import com.zennoro.inform.api.internal.poll.jobs.results.TPDResultsUtil;
import com.zennoro.inform.api.internal.tracker.TPDManagerType;
import com.zennoro.inform.api.internal.util.TPDConnectUtil;
import com.zennoro.inform.comm.TPDConnector;
import com.zennoro.inform.comm.tcl.event.TPDEventsHandler;
import com.zennoro.inform.data.comm.TPDCommInfo;
import com.zennoro.inform.data.event.internal.TPDEventComponentType;
import com.zennoro.inform.data.event.internal.TPDInternalEvent;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.file.TPDFileServiceFeatures;
import com.zennoro.inform.data.file.TPDFileServices;
import com.zennoro.inform.data.file.TPDFileStoragePool;
import com.zennoro.inform.data.file.TPDFileStore;
import com.zennoro.inform.data.file.TPDFsAntivirusGlobal;
import com.zennoro.inform.data.file.TPDFsAntivirusPolicy;
import com.zennoro.inform.data.file.TPDFsArchivePolicy;
import com.zennoro.inform.data.file.TPDFsAuditPolicy;
import com.zennoro.inform.data.file.TPDFsAuditSmb;
import com.zennoro.inform.data.file.TPDFsGroup;
import com.zennoro.inform.data.file.TPDFsNode;
import com.zennoro.inform.data.file.TPDFsNodeIp;
import com.zennoro.inform.data.file.TPDFsQuota;
import com.zennoro.inform.data.file.TPDFsRoute;
import com.zennoro.inform.data.file.TPDFsSnap;
import com.zennoro.inform.data.file.TPDFsUser;
import com.zennoro.inform.data.file.TPDFtpShare;
import com.zennoro.inform.data.file.TPDNfsShare;
import com.zennoro.inform.data.file.TPDObjectProfile;
import com.zennoro.inform.data.file.TPDObjectShare;
import com.zennoro.inform.data.file.TPDSmbShare;
import com.zennoro.inform.data.file.TPDVirtualFileServer;
import com.zennoro.inform.data.file.TPDVirtualIp;
import com.zennoro.inform.data.notification.TPDNotificationSubType;
import com.zennoro.inform.data.notification.TPDUpdateNotification;
import com.zennoro.inform.data.util.TPDMapUtil;
import com.zennoro.inform.datastore.immutable.IList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

public class TPDFileDataPollJob extends TPDDataPollJob
{
    //a pseudo-cache to speed up resolving vip and node IP to FQDNs.  Cache expires after 5 minutes.
    private static Cache<String, String> dnsResolveCache;
    static {
        // Each put restarts the five-minute window for that address, so addresses whose names keep
        // being copied from the store during polls stay cached.
        dnsResolveCache = CacheBuilder.newBuilder().expireAfterWrite(5, TimeUnit.MINUTES).build();

    }


    /**
     * Set to true only by pollFileServices, when its notification reports file services added or
     * updated. While it is true, every later per-type poll in the same run passes its gate even
     * without a pending event of its own type. _runDataPoll clears it before and after the
     * sequence of polls.
     */
    private boolean fileServicesInstallation = false;
    /**
     * Set by pollVirtualFileServers when at least one virtual IP ends the poll without an FQDN.
     * _runDataPoll reads it after all polls to decide whether to call updateVfsFQDNs. It is
     * cleared at the top of pollVirtualFileServers, before that method's gate, so a skipped VFS
     * poll leaves it false.
     */
    private boolean missingVfsFQDNs = false;
    /**
     * Set by pollFileServices when a node IP ends the poll without an FQDN, and read by
     * _runDataPoll to decide whether to call updateFsNodeFQDNs. It is cleared at the top of
     * pollFileServices, before that method's gate.
     */
    private boolean missingFsFQDNs = false;
    
    //for clean up purpose, here is the list of Unity caches in this file poller
    private List<Class> allUnityCacheClasses = new ArrayList<Class>(Arrays.asList(TPDFsAntivirusPolicy.class, TPDFsSnap.class, TPDFsQuota.class, TPDSmbShare.class, TPDNfsShare.class, TPDObjectShare.class, TPDFileStore.class, TPDVirtualFileServer.class, TPDFileStoragePool.class, 
    		TPDFsUser.class, TPDFsGroup.class, TPDFileServices.class, TPDFileServiceFeatures.class, TPDFsAntivirusGlobal.class, TPDFsRoute.class, TPDFsAuditSmb.class, TPDFtpShare.class, TPDFsArchivePolicy.class, TPDFsAuditPolicy.class));

    public TPDFileDataPollJob(TPDCommInfo server, boolean initialLoad, CountDownLatch pollDoneSignal)
    {
        // The latch is passed to the parent, and _runDataPoll releases it through
        // countDownPollDone before running the slower FQDN lookups.
        super(server, initialLoad, TPDFeature.FILE, TPDManagerType.FILE, pollDoneSignal);
    }
    
    /**
     * Lists the event component types this poller reacts to. _runDataPoll also passes this whole
     * list to the events handler when a poll throws, so every type gets its collection time reset
     * together.
     */
    @Override
    protected TPDEventComponentType[] getSupportedComponentTypes()
    {
        return new TPDEventComponentType[]
        {
            TPDEventComponentType.FS_FSVC,
            TPDEventComponentType.FS_FSP,
            TPDEventComponentType.FS_VFS,
            TPDEventComponentType.FS_FSTORE,
            TPDEventComponentType.FS_FSTORE_SHARE_NFS,
            TPDEventComponentType.FS_FSTORE_SHARE_SMB,
            TPDEventComponentType.FS_FSTORE_SHARE_OBJECT,
            TPDEventComponentType.FS_FSTORE_SHARE_FTP,
            TPDEventComponentType.FS_AUTH_LOCAL_GROUP,
            TPDEventComponentType.FS_AUTH_LOCAL_USER,
            TPDEventComponentType.FS_QUOTA,
            TPDEventComponentType.FS_FSTORE_SNAPSHOT,
            TPDEventComponentType.FS_SP_SNAPRECLAIM,
            TPDEventComponentType.FS_AV_VSE,
            TPDEventComponentType.FS_AV_SCAN,
            TPDEventComponentType.FS_FSTORE_AV,
            TPDEventComponentType.FS_VS_AV,
            TPDEventComponentType.FS_FAA_SMB,
            TPDEventComponentType.FS_VFS_ARCHIVE,
            TPDEventComponentType.FS_IP_ROUTE,
            TPDEventComponentType.FS_FAA_POLICY
        };
    }

    @Override
    public String getUniqueKey()
    {
        // The service ID and the "-FilePoll" suffix together give this server's file poller its
        // own key, separate from any other pollers that run for the same server.
        return serverInfo.getServiceID() + "-FilePoll";
    }

    @Override
    protected String getPollerName()
    {
        return "FilePoll";
    }

    @Override
    public void _runDataPoll()
    {
        // Cleared at the start so an install seen in an earlier run that threw before the final
        // reset cannot force every gate open in this run.
        fileServicesInstallation = false;
        try
        {
            // True means pollFileServices reported no usable file-services data: a removal event,
            // a stop request, no connector, or a null fetch. Each later poll then only marks its
            // collection started and finished and skips the array fetch.
            boolean doNotCheckOthers = false;

            // if file services isn't installed yet, then don't try pulling data on file stuff yet
            if (!pollFileServices())
            {
                doNotCheckOthers = true;
            }

            // The polls run in a fixed order on one thread. pollFileStoragePools and pollFsQuotas
            // re-store VFS and file-store objects they read from the data store, and
            // pollFileServices sets the flag that opens the gates of all polls after it.
            pollFileStoragePools(doNotCheckOthers);
            pollVirtualFileServers(doNotCheckOthers);

            pollFsAuditSmb(doNotCheckOthers);
            pollFsAuditPolicies(doNotCheckOthers);
            
            pollFileStores(doNotCheckOthers);
            pollFsSnaps(doNotCheckOthers);
            pollFsAntivirusVFSPolicies(doNotCheckOthers);
            pollFsAntivirusFstorePolicies(doNotCheckOthers);

            pollNfsShares(doNotCheckOthers);
            pollSmbShares(doNotCheckOthers);
            pollFsGroups(doNotCheckOthers);
            pollFsUsers(doNotCheckOthers);
            pollFsQuotas(doNotCheckOthers);
            pollObjectShares(doNotCheckOthers);
            pollFsAntivirusGlobals(doNotCheckOthers);
            pollFsRoutes(doNotCheckOthers);
            pollFsArchivePolicies(doNotCheckOthers);
            pollFtpShares(doNotCheckOthers);

            // Both missing-FQDN flags were set during this run by pollFileServices and
            // pollVirtualFileServers. When neither is set, the latch is not counted down here.
            if (missingVfsFQDNs || missingFsFQDNs)
            {
                // Released before any resolveToFQDN call, so threads waiting on the latch are not
                // held up by the per-address lookups made through the connector.
                super.countDownPollDone();
                
                if (missingVfsFQDNs)
                {
                    updateVfsFQDNs();
                }
                if (missingFsFQDNs)
                {
                    updateFsNodeFQDNs();
                }
            }
            // Cleared again so the forced gates last for this run only.
            fileServicesInstallation = false;
        }
        catch (Exception ex)
        {
            // Any exception from the polls or the FQDN updates ends the rest of the sequence. The
            // events handler is then asked to reset collection times for every type in
            // getSupportedComponentTypes, not only the type that failed.
            dataPollersLogger.info(fullPollerName + ": resetting data collection time");
            TPDEventsHandler.getInstance().resetDataCollectionTimes(arrayUID, getSupportedComponentTypes());
        }
    }


    /**
     * FS Audit Policy
     */
    private void pollFsAuditPolicies(boolean doNotCheckOthers)
    {
    	// Runs only when an FS_FAA_POLICY event is pending or pollFileServices just saw an
    	// install. On this early return no start or finish is recorded for the type.
    	if (!containsEvent(TPDEventComponentType.FS_FAA_POLICY) && !fileServicesInstallation)
		{
    		return;
    	}
        dataPollersLogger.info(fullPollerName + ": START pollFsAuditPolicies");
        // Recorded before the try, so the finally always pairs it with finishedDataCollection,
        // even on the early returns below and when an exception is thrown.
        TPDEventsHandler.getInstance().startedDataCollection(arrayUID, TPDEventComponentType.FS_FAA_POLICY);
    	try
    	{
    		// With no usable file-services data, only the start and finish marks are recorded for
    		// this type.
    		if (doNotCheckOthers)
            {
                return;
            }

            TPDConnector connector = TPDConnectUtil.getConnector(arrayUID);
            // The stop flag is checked again after each array call, so a stop request between
            // calls leaves the stored policies and the notifications untouched.
            if (stop || (connector == null))
            {
                logger.debug("  Early exit 2.");
                return;
            }

            List<TPDFsAuditPolicy> newFsAuditPolicies = connector.getFsAuditPolicies();
            if (stop || (newFsAuditPolicies == null))
            {
                logger.debug("  Early exit 3.");
                return;
            }
            dataPollersLogger.info("  FsAuditPolicy count... " + newFsAuditPolicies.size());
            if (logger.isDebugEnabled())
            {
                logger.debug("  FsAuditPolicies..." + newFsAuditPolicies.size());
                for (TPDFsAuditPolicy auditPolicy : newFsAuditPolicies)
                {
                    logger.debug(auditPolicy.toString());
                }
            }
            // Holds the policies saved for this array by an earlier poll. It may be empty, for
            // example on the first run.
            final IList<TPDFsAuditPolicy> cachedFsAuditPolicies = dataStore.get(TPDFsAuditPolicy.class, arrayUID);

            // The compare result describes the differences under the FS_FAA_POLICY subtype, and
            // makeNotification turns them into a notification tied to the oldest event that
            // started this poll.
            TPDDataCompareResult results = TPDResultsUtil.compare(arrayUID, TPDNotificationSubType.FS_FAA_POLICY, cachedFsAuditPolicies,
                    newFsAuditPolicies);
            TPDUpdateNotification notification = TPDNotificationUtil.makeNotification(arrayUID, results, getOldestInitiatingEvent());
            // The store is written only when the notification has content, so unchanged data is
            // never rewritten. An empty new list removes every stored policy for the array instead
            // of putting an empty list.
            if ((notification != null) && (!notification.isEmpty()))
            {
                // Save new list to object store
                if (!newFsAuditPolicies.isEmpty())
                {
                    dataStore.put(newFsAuditPolicies, arrayUID);
                }
                else
                {
                    dataStore.removeByParent(TPDFsAuditPolicy.class, arrayUID);
                }
                notifTracker.addNotification(notification);
            }    		
    	}
    	finally
    	{
    		// Runs on every path after the start mark, including early returns and exceptions.
    		TPDEventsHandler.getInstance().finishedDataCollection(arrayUID, TPDEventComponentType.FS_FAA_POLICY);
    		dataPollersLogger.info(fullPollerName + ": STOP pollFsAuditPolicies");
    	}
    }


    /**
     *
     * Poll the file storage pools for the array
     *
     * @param doNotCheckOthers - skip fetching data from the array
     */
    private void pollFileStoragePools(boolean doNotCheckOthers)
    {
    	
    	// Gated on FS_FSP events or an install seen earlier in this run. Skipped pools record
    	// neither a start nor a finish.
    	if (!containsEvent(TPDEventComponentType.FS_FSP) && !fileServicesInstallation)
		{
    		return;
    	}
        dataPollersLogger.info(fullPollerName + ": START pollFileStoragePools");
        TPDEventsHandler.getInstance().startedDataCollection(arrayUID, TPDEventComponentType.FS_FSP);

        try
        {
            if (doNotCheckOthers)
            {
                return;
            }

            // As in the other polls, a missing connector or a stop request ends the poll with the
            // store unchanged.
            TPDConnector connector = TPDConnectUtil.getConnector(arrayUID);
            if (stop || (connector == null))
            {
                return;
            }

            List<TPDFileStoragePool> newFileStoragePools = connector.getFileStoragePools();
            if (stop || (newFileStoragePools == null))
            {
                return;
            }

            if (logger.isDebugEnabled())
            {
                logger.debug("  FPG..." + newFileStoragePools.size());
                for (TPDFileStoragePool fpg : newFileStoragePools)
                {
                    logger.debug("   name=" + fpg.getName());
                }
            }

            // The stored pools are read before moveShadowObjects and both compares, so all of them
            // work from the same previous snapshot.
            IList<TPDFileStoragePool> cachedFileStoragePools = dataStore.get(TPDFileStoragePool.class, arrayUID);
            //move the shadow objects to the top 
            TPDPollUtil.moveShadowObjects(newFileStoragePools, cachedFileStoragePools);
            
            // Gives the names of pools whose capacity changed. This list is used only to touch
            // dependent objects; the ordinary compare below still decides whether the pool list
            // itself is saved.
            TPDFpgCompareResult compareResult = TPDResultsUtil.compareFpgs(cachedFileStoragePools, newFileStoragePools);
            
            if (!compareResult.getFpgCapacityChangedList().isEmpty())
            {
                // Read only when some capacity changed, so a quiet poll does not load the VFS and
                // file-store lists.
                IList<TPDVirtualFileServer> vfsList = dataStore.get(TPDVirtualFileServer.class, arrayUID);
                IList<TPDFileStore> fstList = dataStore.get(TPDFileStore.class, arrayUID);
                
                // Both maps are keyed by pool name. A changed pool with no VFS or no file stores
                // returns null, and the null checks below skip it.
                Map<String, List<TPDVirtualFileServer>> vfsMap = TPDMapUtil.mapVfsByFpgName(vfsList);
                Map<String, List<TPDFileStore>> fstMap = TPDMapUtil.mapFstByFpgName(fstList);
                
                // Example: if pool "fpgA" changed capacity and the map holds two VFS and three
                // file stores under "fpgA", all five get a new modified time and are put back one
                // by one.
                for (String fpgWhoseCapacityChanged : compareResult.getFpgCapacityChangedList())
                {
                    //update vfs
                    List<TPDVirtualFileServer> vfsInFpgList = vfsMap.get(fpgWhoseCapacityChanged);
                    
                    if (vfsInFpgList != null && !vfsInFpgList.isEmpty())
                    {
                        for (TPDVirtualFileServer vfs : vfsInFpgList)
                        {
                            // A fresh Calendar is taken for each object, so each object gets the
                            // current time when it is stamped.
                            vfs.setAtlasModified(Calendar.getInstance());
                            dataStore.put(vfs);
                        }
                    }
                    
                    //update fst
                    List<TPDFileStore> fstInFpgList = fstMap.get(fpgWhoseCapacityChanged);
                    if (fstInFpgList != null && !fstInFpgList.isEmpty())
                    {
                        for (TPDFileStore fst : fstInFpgList)
                        {
                            fst.setAtlasModified(Calendar.getInstance());
                            dataStore.put(fst);
                        }
                    }
                }
            }
            
            
            // Runs after the dependent objects are stamped. Pools are saved only if the pool
            // compare itself finds a difference, whatever the capacity list held.
            TPDDataCompareResult results = TPDResultsUtil.compare(arrayUID, TPDNotificationSubType.FILE_STORAGE_POOL, cachedFileStoragePools,
                    newFileStoragePools);
            TPDUpdateNotification notification = TPDNotificationUtil.makeNotification(arrayUID, results, getOldestInitiatingEvent());
            
            if ((notification != null) && (!notification.isEmpty()))
            {
                // Save new list to object store
                if (!newFileStoragePools.isEmpty())
                {
                    // The whole new list is stored against the array, so pools missing from the
                    // new list do not stay in the store as separate entries only if put replaces
                    // by parent; an empty list is removed explicitly in the else branch.
                    dataStore.put(newFileStoragePools, arrayUID);
                }
                else
                {
                    dataStore.removeByParent(TPDFileStoragePool.class, arrayUID);
                }
                
                notifTracker.addNotification(notification);
            }
        }
        finally
        {
            TPDEventsHandler.getInstance().finishedDataCollection(arrayUID, TPDEventComponentType.FS_FSP);
            dataPollersLogger.info(fullPollerName + ": STOP pollFileStoragePools");
        }
    }

    /**
     *
     * Poll the virtual file server's for the array
     *
     * @param doNotCheckOthers - skip fetching data from the array
     */
    private void pollVirtualFileServers(boolean doNotCheckOthers)
    {
        // Cleared before the gate, so the flag only reflects virtual IPs checked in this run.
        missingVfsFQDNs = false;
    	// Gated on FS_VFS events or an install seen earlier in this run.
    	if (!containsEvent(TPDEventComponentType.FS_VFS) && !fileServicesInstallation)
		{
    		return;
    	}
        dataPollersLogger.info(fullPollerName + ": START pollVirtualFileServers");
        TPDEventsHandler.getInstance().startedDataCollection(arrayUID, TPDEventComponentType.FS_VFS);
        try
        {
            if (doNotCheckOthers)
            {
                return;
            }

            TPDConnector connector = TPDConnectUtil.getConnector(arrayUID);
            if (stop || (connector == null))
            {
                return;
            }

            List<TPDVirtualFileServer> newVirtualFileServers = connector.getVirtualFileServers();
            if (stop || (newVirtualFileServers == null))
            {
                return;
            }

            // This stored list supplies earlier FQDNs for virtual IPs whose address is not in the
            // DNS cache, and it is also the compare baseline.
            final IList<TPDVirtualFileServer> cachedVirtualFileServers = dataStore.get(TPDVirtualFileServer.class, arrayUID);
            //move the shadow objects to the top 
            TPDPollUtil.moveShadowObjects(newVirtualFileServers, cachedVirtualFileServers);
            // A UID-keyed map lets each new VFS find its stored counterpart directly instead of
            // searching the list.
            final Map<String, TPDVirtualFileServer> cachedMap = TPDMapUtil.makeUidMap(cachedVirtualFileServers);

            logger.debug("  VFS..." + newVirtualFileServers.size());
            // FQDNs are filled in before the compare and the save, so the stored VFS objects carry
            // any names found here.
            for (TPDVirtualFileServer newVfs : newVirtualFileServers)
            {
                logger.debug("  VFS=" + newVfs.getVfsName() + ", FPG=" + newVfs.getFspName());
                List<TPDVirtualIp> newVfsVips = newVfs.getVips();
                // A VFS with no virtual IPs has nothing to resolve and leaves the missing flag
                // unchanged.
                if (newVfsVips == null || newVfsVips.isEmpty())
                {
                    continue;
                }
                for (TPDVirtualIp newVip : newVfsVips)
                {
                    //check VIP to see if it is in the cache.  If not, then resolve it.
                    if (newVip.getAddress() == null)
                    {
                        // A virtual IP with no address cannot be resolved, so it does not set the
                        // missing flag.
                        continue;
                    }
                    // First source: a name cached for this address within the last five minutes,
                    // by any poller instance.
                    String fqdn = dnsResolveCache.getIfPresent(newVip.getAddress());
                    
                    if (fqdn != null)
                    {
                        newVip.setFQDN(fqdn);
                    }
                    else
                    {
                        // Second source: the stored VFS with the same UID. A VFS new since the
                        // last save has no stored copy, so it is marked for later resolution.
                        TPDVirtualFileServer cachedVfs = cachedMap.get(newVfs.getUID());
                        if (cachedVfs == null)
                        {
                            missingVfsFQDNs = true;
                            continue;
                        }
                        // The virtual IP is matched by UID inside the stored VFS. The null-safe
                        // StringUtils.equals also requires the address to be unchanged. Example: a
                        // virtual IP that moved from address A to address B misses the cache for
                        // B, and the stored copy still holds A, so its old FQDN is not reused and
                        // the flag is set.
                        TPDVirtualIp cachedVip = cachedVfs.getVip(newVip.getUID());
                        if (cachedVip != null && cachedVip.getFQDN() != null
                                && StringUtils.equals(cachedVip.getAddress(), newVip.getAddress()))
                        {
                            newVip.setFQDN(cachedVip.getFQDN());
                            // Putting the copied name back into the cache lets the next poll
                            // within five minutes skip this store lookup.
                            dnsResolveCache.put(newVip.getAddress(), newVip.getFQDN());
                        }
                        else
                        {
                            // This branch covers a missing stored virtual IP, a stored one without
                            // an FQDN, or a changed address. Each of these leaves the name for
                            // updateVfsFQDNs.
                            missingVfsFQDNs = true;
                        }
                    }
                    logger.debug("   VIF: ipAddr=" + newVip.getAddress());
                }
            }

            // The compare works on the new VFS objects after their FQDNs have been copied in,
            // under the VIRTUAL_FILE_SERVER subtype.
            TPDDataCompareResult results = TPDResultsUtil.compare(arrayUID, TPDNotificationSubType.VIRTUAL_FILE_SERVER,
                    cachedVirtualFileServers, newVirtualFileServers);
            TPDUpdateNotification notification = TPDNotificationUtil.makeNotification(arrayUID, results, getOldestInitiatingEvent());

            if ((notification != null) && (!notification.isEmpty()))
            {
                logger.debug("  Notification!");
                // Save new list to object store
                if (!newVirtualFileServers.isEmpty())
                {
                    // Saved only when the compare produced a non-empty notification. An empty list
                    // from the array removes every stored VFS for the array instead.
                    dataStore.put(newVirtualFileServers, arrayUID);
                }
                else
                {
                    dataStore.removeByParent(TPDVirtualFileServer.class, arrayUID);
                }

                notifTracker.addNotification(notification);
            }
        }
        finally
        {
            TPDEventsHandler.getInstance().finishedDataCollection(arrayUID, TPDEventComponentType.FS_VFS);
            dataPollersLogger.info(fullPollerName + ": STOP pollVirtualFileServers");
        }
    }

    /**
     *
     * Poll the file store's for the array
     *
     * @param doNotCheckOthers - skip fetching data from the array
     */
    private void pollFileStores(boolean doNotCheckOthers)
    {
    	// Gated on FS_FSTORE events or an install seen earlier in this run.
    	if (!containsEvent(TPDEventComponentType.FS_FSTORE) && !fileServicesInstallation)
		{
    		return;
    	}
        dataPollersLogger.info(fullPollerName + ": START pollFileStores");
        TPDEventsHandler.getInstance().startedDataCollection(arrayUID, TPDEventComponentType.FS_FSTORE);
        try
        {
            if (doNotCheckOthers)
            {
                return;
            }

            TPDConnector connector = TPDConnectUtil.getConnector(arrayUID);
            if (stop || (connector == null))
            {
                logger.debug("  Early exit 2.");
                return;
            }

            // A null result means the fetch gave nothing usable. The poll then exits and keeps the
            // stored file stores, whereas an empty list can lead to removing them below.
            final List<TPDFileStore> newFileStores = connector.getFileStores();

            if (stop || (newFileStores == null))
            {
                logger.debug("  Early exit 3.");
                return;
            }

            logger.debug("  FST... " + newFileStores.size());
            // Each file store is logged with its pool, VFS, name, security mode and
            // error-suppression setting.
            for (TPDFileStore fstore : newFileStores)
            {
                logger.debug("   fpg=" + fstore.getFspName() + ";vfs=" + fstore.getVfsName() + ";fst=" + fstore.getFstoreName() + ";mode=" + fstore.getSecurityMode() + ";suppress=" + fstore.isSecOpErrorSuppression());
            }

            // The stored list may include file stores that pollFileStoragePools stamped earlier in
            // this run for pools whose capacity changed.
            final IList<TPDFileStore> cachedFileStores = dataStore.get(TPDFileStore.class, arrayUID);
            //move shadow objects to the top
            TPDPollUtil.moveShadowObjects(newFileStores, cachedFileStores);
            
            // Compared under the FILE_STORE subtype. The store is written only when the resulting
            // notification has content.
            TPDDataCompareResult results = TPDResultsUtil.compare(arrayUID, TPDNotificationSubType.FILE_STORE, cachedFileStores, newFileStores);
            TPDUpdateNotification notification = TPDNotificationUtil.makeNotification(arrayUID, results, getOldestInitiatingEvent());

            if ((notification != null) && (!notification.isEmpty()))
            {
                // Save new list to object store
                if (!newFileStores.isEmpty())
                {
                    dataStore.put(newFileStores, arrayUID);
                }
                else
                {
                    dataStore.removeByParent(TPDFileStore.class, arrayUID);
                }
                
                notifTracker.addNotification(notification);
            }
        }
        finally
        {
            TPDEventsHandler.getInstance().finishedDataCollection(arrayUID, TPDEventComponentType.FS_FSTORE);
            dataPollersLogger.info(fullPollerName + ": STOP pollFileStores");
        }
    }

    private void pollNfsShares(boolean doNotCheckOthers)
    {
    	// Gated on FS_FSTORE_SHARE_NFS events or an install seen earlier in this run, like the
    	// other share polls.
    	if (!containsEvent(TPDEventComponentType.FS_FSTORE_SHARE_NFS) && !fileServicesInstallation)
		{
    		return;
    	}
        dataPollersLogger.info(fullPollerName + ": START pollNfsShares");
        TPDEventsHandler.getInstance().startedDataCollection(arrayUID, TPDEventComponentType.FS_FSTORE_SHARE_NFS);
        try
        {
            if (doNotCheckOthers)
            {
                return;
            }
            
            TPDConnector connector = TPDConnectUtil.getConnector(arrayUID);
            if (stop || (connector == null))
            {
                return;
            }
            
            List<TPDNfsShare> newNfsShares = connector.getNfsShares();
            if (stop || (newNfsShares == null))
            {
                return;
            }
            
            logger.debug("  NFS... " + newNfsShares.size());
            final IList<TPDNfsShare> cachedNfsShares = dataStore.get(TPDNfsShare.class, arrayUID);
            // Shadow objects are arranged here, as in the other share polls, before the compare
            // runs on the two lists.
            TPDPollUtil.moveShadowObjects(newNfsShares, cachedNfsShares);
            TPDDataCompareResult results = TPDResultsUtil.compare(arrayUID, TPDNotificationSubType.NFS_SHARE, cachedNfsShares,
                    newNfsShares);
            TPDUpdateNotification notification = TPDNotificationUtil.makeNotification(arrayUID, results, getOldestInitiatingEvent());
            if ((notification != null) && (!notification.isEmpty()))
            {
                // Logs the size of the new list; when that size is zero, the else branch removes
                // the stored NFS shares.
                logger.debug("  Updating cache for " + newNfsShares.size() + " NFS shares");
                
                if (!newNfsShares.isEmpty())
                {
                    dataStore.put(newNfsShares, arrayUID);
                }
                else
                {
                    dataStore.removeByParent(TPDNfsShare.class, arrayUID);
                }
                
                notifTracker.addNotification(notification);
            }      
        }
        finally
        {
            TPDEventsHandler.getInstance().finishedDataCollection(arrayUID, TPDEventComponentType.FS_FSTORE_SHARE_NFS);
            dataPollersLogger.info(fullPollerName + ": STOP pollNfsShares");
        }
    }

    private void pollSmbShares(boolean doNotCheckOthers)
    {
    	// Gated on FS_FSTORE_SHARE_SMB events or an install seen earlier in this run.
    	if (!containsEvent(TPDEventComponentType.FS_FSTORE_SHARE_SMB) && !fileServicesInstallation)
		{
    		return;
    	}
        dataPollersLogger.info(fullPollerName + ": START pollSmbShares");
        TPDEventsHandler.getInstance().startedDataCollection(arrayUID, TPDEventComponentType.FS_FSTORE_SHARE_SMB);
    	try
        {
            if (doNotCheckOthers)
            {
                return;
            }
    		
    		TPDConnector connector = TPDConnectUtil.getConnector(arrayUID);
    		if (stop || (connector == null))
    		{
    			return;
    		}
    		
    		List<TPDSmbShare> newSmbShares = connector.getSmbShares();
    		if (stop || (newSmbShares == null))
    		{
    			return;
    		}
    		
            logger.debug("  SMB..." + newSmbShares.size());
    	    final IList<TPDSmbShare> cachedSmbShares = dataStore.get(TPDSmbShare.class, arrayUID);
    	    TPDPollUtil.moveShadowObjects(newSmbShares, cachedSmbShares);
    	    // Compared under the SMB_SHARE subtype. An empty new list with a non-empty
    	    // notification removes every stored SMB share for the array.
    	    TPDDataCompareResult results = TPDResultsUtil.compare(arrayUID, TPDNotificationSubType.SMB_SHARE, cachedSmbShares, 
                    newSmbShares);
            TPDUpdateNotification notification = TPDNotificationUtil.makeNotification(arrayUID, results, getOldestInitiatingEvent());
            if ((notification != null) && (!notification.isEmpty()))
            {
                if (!newSmbShares.isEmpty())
                {
                    dataStore.put(newSmbShares, arrayUID);
                }
                else
                {
                    dataStore.removeByParent(TPDSmbShare.class, arrayUID);
                }
                notifTracker.addNotification(notification);
            }  
    	}
    	finally
    	{
    	    TPDEventsHandler.getInstance().finishedDataCollection(arrayUID, TPDEventComponentType.FS_FSTORE_SHARE_SMB);
    	    dataPollersLogger.info(fullPollerName + ": STOP pollSmbShares");
    	}
    }

    private void pollFsUsers(boolean doNotCheckOthers)
    {
    	// Gated on FS_AUTH_LOCAL_USER events or an install seen earlier in this run.
    	if (!containsEvent(TPDEventComponentType.FS_AUTH_LOCAL_USER) && !fileServicesInstallation)
		{
    		return;
    	}
        dataPollersLogger.info(fullPollerName + ": START pollFsUsers");
        TPDEventsHandler.getInstance().startedDataCollection(arrayUID, TPDEventComponentType.FS_AUTH_LOCAL_USER);
    	try
    	{
    		if (doNotCheckOthers)
            {
                return;
            }

            TPDConnector connector = TPDConnectUtil.getConnector(arrayUID);
            if (stop || (connector == null))
            {
                return;
            }

            List<TPDFsUser> newFsUsers;
            newFsUsers = connector.getFsUsers();

            if (stop || (newFsUsers == null))
            {
                return;
            }

            if (logger.isDebugEnabled())
            {
                logger.debug("  User..." + newFsUsers.size());
                for (TPDFsUser user : newFsUsers)
                {
                    // Logs each user's name, default group and other groups, and only when debug
                    // logging is enabled.
                    logger.debug("   Name=" + user.getName() + 
                            ";DefGrp=" + user.getDefaultGroup() + 
                            ";Groups=" + user.getOtherGroups());
                }
            }

            final IList<TPDFsUser> cachedFsUsers = dataStore.get(TPDFsUser.class, arrayUID);

            // Users are compared directly without moveShadowObjects, unlike the share and pool
            // polls.
            TPDDataCompareResult results = TPDResultsUtil.compare(arrayUID, TPDNotificationSubType.FS_USER, cachedFsUsers, newFsUsers);
            TPDUpdateNotification notification = TPDNotificationUtil.makeNotification(arrayUID, results, getOldestInitiatingEvent());

            if ((notification != null) && (!notification.isEmpty()))
            {
                // Save new list to object store
                if (!newFsUsers.isEmpty())
                {
                    dataStore.put(newFsUsers, arrayUID);
                }
                else
                {
                    dataStore.removeByParent(TPDFsUser.class, arrayUID);
                }
                
                notifTracker.addNotification(notification);
            }       		
    	}
    	finally
    	{
    	    TPDEventsHandler.getInstance().finishedDataCollection(arrayUID, TPDEventComponentType.FS_AUTH_LOCAL_USER);
    	    dataPollersLogger.info(fullPollerName + ": STOP pollFsUsers");
    	}
    }

    private void pollFsGroups(boolean doNotCheckOthers)
    {
    	// Gated on FS_AUTH_LOCAL_GROUP events or an install seen earlier in this run.
    	if (!containsEvent(TPDEventComponentType.FS_AUTH_LOCAL_GROUP) && !fileServicesInstallation)
		{
    		return;
    	}
        dataPollersLogger.info(fullPollerName + ": START pollFsGroups");
        TPDEventsHandler.getInstance().startedDataCollection(arrayUID, TPDEventComponentType.FS_AUTH_LOCAL_GROUP);
    	try
    	{
    		if (doNotCheckOthers)
            {
                return;
            }

            TPDConnector connector = TPDConnectUtil.getConnector(arrayUID);
            if (stop || (connector == null))
            {
                // The timestamped debug lines mark which early exit was taken.
                logger.debug(fullPollerName + ": PollGroup - Stop(3) " + new Date());
                return;
            }

            List<TPDFsGroup> newFsGroups = connector.getFsGroups();
            if (stop || (newFsGroups == null))
            {
                logger.debug(fullPollerName + ": PollGroup - Stop(4) " + new Date());
                return;
            }

            if (logger.isDebugEnabled())
            {
                logger.debug("  Group..." + newFsGroups.size());
                for (TPDFsGroup group : newFsGroups)
                {
                	
                    logger.debug("   Name=" + group.getName() + ",Users=" + group.getUsers());
                }
            }

            final IList<TPDFsGroup> cachedFsGroups = dataStore.get(TPDFsGroup.class, arrayUID);

            // Compared under the FS_GROUP subtype. The stored group list is replaced or removed
            // only when the notification has content.
            TPDDataCompareResult results = TPDResultsUtil.compare(arrayUID, TPDNotificationSubType.FS_GROUP, cachedFsGroups, newFsGroups);
            TPDUpdateNotification notification = TPDNotificationUtil.makeNotification(arrayUID, results, getOldestInitiatingEvent());

            if ((notification != null) && (!notification.isEmpty()))
            {
                // Save new list to object store
                if (!newFsGroups.isEmpty())
                {
                    dataStore.put(newFsGroups, arrayUID);
                }
                else
                {
                    dataStore.removeByParent(TPDFsGroup.class, arrayUID);
                }
                
                notifTracker.addNotification(notification);
            }
    	}
    	finally
    	{
    	    TPDEventsHandler.getInstance().finishedDataCollection(arrayUID, TPDEventComponentType.FS_AUTH_LOCAL_GROUP);
    	    dataPollersLogger.info(fullPollerName + ": STOP pollFsGroups");
    	}
    }

    private void pollFsSnaps(boolean doNotCheckOthers)
    {
    	// Snapshots are gated on FS_FSTORE_SNAPSHOT only. FS_SP_SNAPRECLAIM is listed among the
    	// supported types but does not open this gate.
    	if (!containsEvent(TPDEventComponentType.FS_FSTORE_SNAPSHOT) && !fileServicesInstallation)
		{
    		return;
    	}
        dataPollersLogger.info(fullPollerName + ": START pollFsSnaps");
        TPDEventsHandler.getInstance().startedDataCollection(arrayUID, TPDEventComponentType.FS_FSTORE_SNAPSHOT);
        try
    	{
    		if (doNotCheckOthers)
            {
                return;
            }
            TPDConnector connector = TPDConnectUtil.getConnector(arrayUID);
            if (stop || (connector == null))
            {
                return;
            }
            List<TPDFsSnap> newFsSnaps = connector.getFsSnaps();
            if (stop || (newFsSnaps == null))
            {
                return;
            }

            if (logger.isDebugEnabled())
            {
                logger.debug("  Snap..." + newFsSnaps.size());
                for (TPDFsSnap snap : newFsSnaps)
                {
                    logger.debug("    name=" + snap.getName());
                }
            }

            final IList<TPDFsSnap> cachedFsSnaps = dataStore.get(TPDFsSnap.class, arrayUID);
            // Compared under the FS_SNAP subtype. An empty list from the array with a non-empty
            // notification removes every stored snapshot for the array.
            TPDDataCompareResult results = TPDResultsUtil.compare(arrayUID, TPDNotificationSubType.FS_SNAP, cachedFsSnaps, newFsSnaps);
            TPDUpdateNotification notification = TPDNotificationUtil.makeNotification(arrayUID, results, getOldestInitiatingEvent());
            if ((notification != null) && (!notification.isEmpty()))
            {
                // Save new list to object store
                if (!newFsSnaps.isEmpty())
                {
                    dataStore.put(newFsSnaps, arrayUID);
                }
                else
                {
                    dataStore.removeByParent(TPDFsSnap.class, arrayUID);
                }                

                notifTracker.addNotification(notification);
            }        		
    	}
    	finally
    	{
    	    TPDEventsHandler.getInstance().finishedDataCollection(arrayUID, TPDEventComponentType.FS_FSTORE_SNAPSHOT);
    	    dataPollersLogger.info(fullPollerName + ": STOP pollFsSnaps");
    	}
    }

    private void pollFsAntivirusGlobals(boolean doNotCheckOthers)
    {
    	// The global antivirus settings are gated on FS_AV_VSE. FS_AV_SCAN is a supported type but
    	// does not open this gate.
    	if (!containsEvent(TPDEventComponentType.FS_AV_VSE) && !fileServicesInstallation)
		{
    		return;
    	}
        dataPollersLogger.info(fullPollerName + ": START pollFsAntivirusGlobals");
        TPDEventsHandler.getInstance().startedDataCollection(arrayUID, TPDEventComponentType.FS_AV_VSE);
        try
    	{
    		if (doNotCheckOthers)
            {
                return;
            }
    		
    		TPDConnector connector = TPDConnectUtil.getConnector(arrayUID);
    		if (stop || (connector == null))
    		{
    			return;
    		}
    		List<TPDFsAntivirusGlobal> newFsAntivirusGlobals = connector.getFsAntivirusGlobals();		
    		if (stop || (newFsAntivirusGlobals == null))
    		{
    			return;
    		}
    		
    		
    		final IList<TPDFsAntivirusGlobal> cachedFsAntivirusGlobals = dataStore.get(TPDFsAntivirusGlobal.class, arrayUID);
    	    // Compared under the FS_ANTIVIRUS_GLOBAL subtype, with no debug listing of the fetched
    	    // entries.
    	    TPDDataCompareResult results = TPDResultsUtil.compare(arrayUID, TPDNotificationSubType.FS_ANTIVIRUS_GLOBAL, cachedFsAntivirusGlobals, newFsAntivirusGlobals);
            TPDUpdateNotification notification = TPDNotificationUtil.makeNotification(arrayUID, results, getOldestInitiatingEvent());
            if ((notification != null) && (!notification.isEmpty()))
            {
                if (!newFsAntivirusGlobals.isEmpty())
                {
                    dataStore.put(newFsAntivirusGlobals, arrayUID);
                }
                else
                {
                    dataStore.removeByParent(TPDFsAntivirusGlobal.class, arrayUID);
                }
                notifTracker.addNotification(notification);
            }  
    	}
    	finally
    	{
    	    TPDEventsHandler.getInstance().finishedDataCollection(arrayUID, TPDEventComponentType.FS_AV_VSE);
    	    dataPollersLogger.info(fullPollerName + ": STOP pollFsAntivirusGlobals");
    	}
    }

    private void pollFsRoutes(boolean doNotCheckOthers)
    {
    	// Gated on FS_IP_ROUTE events. The same type also opens the gate of pollFileServices, so a
    	// route event makes file services be re-read as well.
    	if (!containsEvent(TPDEventComponentType.FS_IP_ROUTE) && !fileServicesInstallation)
		{
    		return;
    	}
        dataPollersLogger.info(fullPollerName + ": START pollFsRoutes");
        TPDEventsHandler.getInstance().startedDataCollection(arrayUID, TPDEventComponentType.FS_IP_ROUTE);
        try
    	{
    		if (doNotCheckOthers)
            {
                return;
            }
    		
    		TPDConnector connector = TPDConnectUtil.getConnector(arrayUID);
    		if (stop || (connector == null))
    		{
    			logger.debug(fullPollerName + ": PollRoute - Stop(3) "+new Date());
    			return;
    		}
    		
    		List<TPDFsRoute> newFsRoutes = connector.getFsRoutes();
    		if (stop || (newFsRoutes == null))
    		{
    			logger.debug(fullPollerName + ": PollRoute - Stop(4) "+new Date());
    			return;
    		}
    		
    		if (logger.isDebugEnabled())
    		{
        		logger.debug("  Route..."+newFsRoutes.size());
        		for (TPDFsRoute route : newFsRoutes)
        		{
        			// Logs each route's address, subnet mask and gateway when debug logging is
        			// enabled.
        			logger.debug("   Addr="+route.getIpAddress()+";Subn="+route.getSubnetMask()+";GW="+route.getGateway());
        		}
    		}
    		
    		final IList<TPDFsRoute> cachedFsRoutes = dataStore.get(TPDFsRoute.class, arrayUID);
    	    // Compared under the FS_IP_ROUTE subtype, then saved or removed like the other lists.
    	    TPDDataCompareResult results = TPDResultsUtil.compare(arrayUID, TPDNotificationSubType.FS_IP_ROUTE, cachedFsRoutes, newFsRoutes);
            TPDUpdateNotification notification = TPDNotificationUtil.makeNotification(arrayUID, results, getOldestInitiatingEvent());
            if ((notification != null) && (!notification.isEmpty()))
            {
                if (!newFsRoutes.isEmpty())
                {
                    dataStore.put(newFsRoutes, arrayUID);
                }
                else
                {
                    dataStore.removeByParent(TPDFsRoute.class, arrayUID);
                }
                
                notifTracker.addNotification(notification);
            }        		
    	}
    	finally
    	{
    	    TPDEventsHandler.getInstance().finishedDataCollection(arrayUID, TPDEventComponentType.FS_IP_ROUTE);
    	    dataPollersLogger.info(fullPollerName + ": STOP pollFsRoutes");
    	}
    }

    /**
     * FS Audit SMB events
     */
    private void pollFsAuditSmb(boolean doNotCheckOthers)
    {
    	// Gated on FS_FAA_SMB events or an install seen earlier in this run.
    	if (!containsEvent(TPDEventComponentType.FS_FAA_SMB) && !fileServicesInstallation)
		{
    		return;
    	}
        dataPollersLogger.info(fullPollerName + ": START pollFsAuditSmb");
        TPDEventsHandler.getInstance().startedDataCollection(arrayUID, TPDEventComponentType.FS_FAA_SMB);
    	try
    	{
    		if (doNotCheckOthers)
            {
                return;
            }

            TPDConnector connector = TPDConnectUtil.getConnector(arrayUID);
            if (stop || (connector == null))
            {
                return;
            }

            List<TPDFsAuditSmb> newFsAuditSmb = connector.getFsAuditSmb();
            if (stop || (newFsAuditSmb == null))
            {
                return;
            }

            if (logger.isDebugEnabled())
            {
                logger.debug("  FsAuditSmb..." + newFsAuditSmb.size());
                for (TPDFsAuditSmb fsAuditSmb : newFsAuditSmb)
                {
                    logger.debug(fsAuditSmb.toString());
                }
            }

            final IList<TPDFsAuditSmb> cachedFsAuditSmb = dataStore.get(TPDFsAuditSmb.class, arrayUID);

            // Compared under the FS_FAA_SMB subtype. The stored list changes only when the
            // notification has content.
            TPDDataCompareResult results = TPDResultsUtil.compare(arrayUID, TPDNotificationSubType.FS_FAA_SMB, cachedFsAuditSmb, newFsAuditSmb);
            TPDUpdateNotification notification = TPDNotificationUtil.makeNotification(arrayUID, results, getOldestInitiatingEvent());

            if ((notification != null) && (!notification.isEmpty()))
            {
                // Save new list to object store
                if (!newFsAuditSmb.isEmpty())
                {
                    dataStore.put(newFsAuditSmb, arrayUID);
                }
                else
                {
                    dataStore.removeByParent(TPDFsAuditSmb.class, arrayUID);
                }
                
                notifTracker.addNotification(notification);
            } 
    	}
    	finally
    	{
    		TPDEventsHandler.getInstance().finishedDataCollection(arrayUID, TPDEventComponentType.FS_FAA_SMB);
    		dataPollersLogger.info(fullPollerName + ": STOP pollFsAuditSmb");
    	}
    }

    private void pollFsArchivePolicies(boolean doNotCheckOthers)
    {
    	// Archive policies are gated on FS_VFS_ARCHIVE events or an install seen earlier in this
    	// run.
    	if (!containsEvent(TPDEventComponentType.FS_VFS_ARCHIVE) && !fileServicesInstallation)
		{
    		return;
    	}
        dataPollersLogger.info(fullPollerName + ": START pollFsArchivePolicies");
        TPDEventsHandler.getInstance().startedDataCollection(arrayUID, TPDEventComponentType.FS_VFS_ARCHIVE);
    	try
    	{
    		if (doNotCheckOthers)
            {
                return;
            }
    		
    		TPDConnector connector = TPDConnectUtil.getConnector(arrayUID);
    		if (stop || (connector == null))
    		{
    			return;
    		}
    		
    		List<TPDFsArchivePolicy> newFsPolicies = connector.getFsArchivePolicies();
    		if (stop || (newFsPolicies == null))
    		{
    			return;
    		}
    		
    		if (logger.isDebugEnabled())
    		{
        		logger.debug("  ArchPol..."+newFsPolicies.size());
        		for (TPDFsArchivePolicy profile : newFsPolicies)
        		{
        			// Logs each policy's location and whether it uses the parent policy or is
        			// inherited.
        			logger.debug("   fpg="+profile.getFspName()
        					+";vfs="+profile.getVfsName()
        					+";fst="+profile.getFstoreName()
        					+";parent="+profile.isUseParentPolicy()
        					+";inherit="+profile.isInherited());
        		}
    		}
    		final IList<TPDFsArchivePolicy> cachedFsPolicies = dataStore.get(TPDFsArchivePolicy.class, arrayUID);
    	    // Compared under the FS_ARCHIVE_PROFILE subtype, then saved or removed like the other
    	    // lists.
    	    TPDDataCompareResult results = TPDResultsUtil.compare(arrayUID, TPDNotificationSubType.FS_ARCHIVE_PROFILE, cachedFsPolicies, newFsPolicies);
            TPDUpdateNotification notification = TPDNotificationUtil.makeNotification(arrayUID, results, getOldestInitiatingEvent());
            if ((notification != null) && (!notification.isEmpty()))
            {
                if (!newFsPolicies.isEmpty())
                {
                    dataStore.put(newFsPolicies, arrayUID);
                }
                else
                {
                    dataStore.removeByParent(TPDFsArchivePolicy.class, arrayUID);
                }
                
                notifTracker.addNotification(notification);
            }        		
    	}
    	finally
    	{
    		TPDEventsHandler.getInstance().finishedDataCollection(arrayUID, TPDEventComponentType.FS_VFS_ARCHIVE);
    		dataPollersLogger.info(fullPollerName + ": STOP pollFsArchivePolicies");
    	}
    }

    private void pollFsAntivirusVFSPolicies(boolean doNotCheckOthers)
    {
    	// Gated on FS_VS_AV. The fetch, stored class and subtype are the same as in
    	// pollFsAntivirusFstorePolicies; only the component type marked started and finished
    	// differs.
    	if (!containsEvent(TPDEventComponentType.FS_VS_AV) && !fileServicesInstallation)
		{
    		return;
    	}
        dataPollersLogger.info(fullPollerName + ": START pollFsAntivirusVFSPolicies");
        TPDEventsHandler.getInstance().startedDataCollection(arrayUID, TPDEventComponentType.FS_VS_AV);
        try
    	{
    		if (doNotCheckOthers)
            {
                return;
            }  	 
    		TPDConnector connector = TPDConnectUtil.getConnector(arrayUID);
    		if (stop || (connector == null))
    		{
    			return;
    		}
    		List<TPDFsAntivirusPolicy> newFsAntivirusPolicies = connector.getFsAntivirusPolicies();
    		if (stop || (newFsAntivirusPolicies == null))
    		{
    			return;
    		}
    		final IList<TPDFsAntivirusPolicy> cachedFsAntivirusPolicies = dataStore.get(TPDFsAntivirusPolicy.class, arrayUID);
    	    // Compared against every stored antivirus policy for the array under
    	    // FS_ANTIVIRUS_POLICY.
    	    TPDDataCompareResult results = TPDResultsUtil.compare(arrayUID, TPDNotificationSubType.FS_ANTIVIRUS_POLICY, cachedFsAntivirusPolicies, newFsAntivirusPolicies);
            TPDUpdateNotification notification = TPDNotificationUtil.makeNotification(arrayUID, results, getOldestInitiatingEvent());
            if ((notification != null) && (!notification.isEmpty()))
            {
                if (!newFsAntivirusPolicies.isEmpty())
                {
                    dataStore.put(newFsAntivirusPolicies, arrayUID);
                }
                else
                {
                    dataStore.removeByParent(TPDFsAntivirusPolicy.class, arrayUID);
                }
                
                notifTracker.addNotification(notification);
            }        		
    	}
    	finally
    	{
    	    TPDEventsHandler.getInstance().finishedDataCollection(arrayUID, TPDEventComponentType.FS_VS_AV);
    	    dataPollersLogger.info(fullPollerName + ": STOP pollFsAntivirusVFSPolicies");
    	}
    }


    private void pollFsAntivirusFstorePolicies(boolean doNotCheckOthers)
    {
    	// Gated on FS_FSTORE_AV. It fetches the same policy list and compares it against the same
    	// stored class as pollFsAntivirusVFSPolicies, which runs just before it in _runDataPoll.
    	if (!containsEvent(TPDEventComponentType.FS_FSTORE_AV) && !fileServicesInstallation)
		{
    		return;
    	}
        dataPollersLogger.info(fullPollerName + ": START pollFsAntivirusFstorePolicies");
        TPDEventsHandler.getInstance().startedDataCollection(arrayUID, TPDEventComponentType.FS_FSTORE_AV);
        try
    	{
    		if (doNotCheckOthers)
            {
                return;
            }
    		TPDConnector connector = TPDConnectUtil.getConnector(arrayUID);
    		if (stop || (connector == null))
    		{
    			return;
    		}
    		List<TPDFsAntivirusPolicy> newFsAntivirusPolicies = connector.getFsAntivirusPolicies();
    		if (stop || (newFsAntivirusPolicies == null))
    		{
    			return;
    		}
    		final IList<TPDFsAntivirusPolicy> cachedFsAntivirusPolicies = dataStore.get(TPDFsAntivirusPolicy.class, arrayUID);
    	    // When both antivirus polls run in one cycle, this compare sees the stored list as the
    	    // earlier poll left it.
    	    TPDDataCompareResult results = TPDResultsUtil.compare(arrayUID, TPDNotificationSubType.FS_ANTIVIRUS_POLICY, cachedFsAntivirusPolicies, newFsAntivirusPolicies);
            TPDUpdateNotification notification = TPDNotificationUtil.makeNotification(arrayUID, results, getOldestInitiatingEvent());
            if ((notification != null) && (!notification.isEmpty()))
            {
                if (!newFsAntivirusPolicies.isEmpty())
                {
                    dataStore.put(newFsAntivirusPolicies, arrayUID);
                }
                else
                {
                    dataStore.removeByParent(TPDFsAntivirusPolicy.class, arrayUID);
                }
                
                notifTracker.addNotification(notification);
            }          		
    	}
    	finally
    	{
    		TPDEventsHandler.getInstance().finishedDataCollection(arrayUID, TPDEventComponentType.FS_FSTORE_AV);
    		dataPollersLogger.info(fullPollerName + ": STOP pollFsAntivirusFstorePolicies");
    	}
    }

    private void pollFsQuotas(boolean doNotCheckOthers)
    {
        // Gated on FS_QUOTA events or an install seen earlier in this run.
        if (!containsEvent(TPDEventComponentType.FS_QUOTA) && !fileServicesInstallation)
        {
            return;
        }
        dataPollersLogger.info(fullPollerName + ": START pollFsQuotas");
        TPDEventsHandler.getInstance().startedDataCollection(arrayUID, TPDEventComponentType.FS_QUOTA);
        try
        {
            if (doNotCheckOthers)
            {
                return;
            }

            TPDConnector connector = TPDConnectUtil.getConnector(arrayUID);
            if (stop || (connector == null))
            {
                return;
            }

            List<TPDFsQuota> newFsQuotas = connector.getFsQuotas();
            if (stop || (newFsQuotas == null))
            {
                return;
            }

            logger.debug("  Quota..." + newFsQuotas.size());
            final IList<TPDFsQuota> cachedFsQuotas = dataStore.get(TPDFsQuota.class, arrayUID);
            
            // Gives the keys of file stores whose quotas changed. These are used only to touch the
            // matching stored file stores, separately from the quota compare below.
            TPDQuotaCompareResult compareResult = TPDResultsUtil.compareQuotas(cachedFsQuotas, newFsQuotas);
            if (!compareResult.modifiedStoreQuotas.isEmpty())
            {
                // Every stored file store for the array is scanned, and each key is built the same
                // way as the keys in the compare result.
                IList<TPDFileStore> list = dataStore.get(TPDFileStore.class, arrayUID);
                for (TPDFileStore fstore : list)
                {
                    // Keys take the form pool/VFS/store. Example: a file store "s1" under VFS "v1"
                    // in pool "p1" matches the entry "p1/v1/s1" and is stamped and re-stored. A
                    // store with a different name in any of the three parts is left alone.
                    if (compareResult.modifiedStoreQuotas.contains(fstore.getFspName() + "/" + fstore.getVfsName() + "/" + fstore.getFstoreName()))
                    {
                        fstore.setAtlasModified(Calendar.getInstance());
                        dataStore.put(fstore);
                    }
                }      
            }
            
            // The quota list itself is saved only when this ordinary compare under FS_QUOTA finds
            // a difference.
            TPDDataCompareResult results = TPDResultsUtil.compare(arrayUID, TPDNotificationSubType.FS_QUOTA, cachedFsQuotas, newFsQuotas);
            TPDUpdateNotification notification = TPDNotificationUtil.makeNotification(arrayUID, results, getOldestInitiatingEvent());

            if ((notification != null) && (!notification.isEmpty()))
            {
                // Save new list to object store
                if (!newFsQuotas.isEmpty())
                {
                    dataStore.put(newFsQuotas, arrayUID);
                }
                else
                {
                    dataStore.removeByParent(TPDFsQuota.class, arrayUID);
                }
                
                notifTracker.addNotification(notification);
            }            
        }
        finally
        {
            TPDEventsHandler.getInstance().finishedDataCollection(arrayUID, TPDEventComponentType.FS_QUOTA);
            dataPollersLogger.info(fullPollerName + ": STOP pollFsQuotas");
        }
    }


    private void pollObjectShares(boolean doNotCheckOthers)
    {

    	// Gated on FS_FSTORE_SHARE_OBJECT events or an install seen earlier in this run.
    	if (!containsEvent(TPDEventComponentType.FS_FSTORE_SHARE_OBJECT) && !fileServicesInstallation)
		{
    		return;
    	}
        dataPollersLogger.info(fullPollerName + ": START pollObjectShares");
        TPDEventsHandler.getInstance().startedDataCollection(arrayUID, TPDEventComponentType.FS_FSTORE_SHARE_OBJECT);
        try
    	{
    		if (doNotCheckOthers)
            {
                return;
            }

            TPDConnector connector = TPDConnectUtil.getConnector(arrayUID);
            if (stop || (connector == null))
        	{
            	return;
        	}    	
            List<TPDObjectShare> newObjectShares = connector.getObjectShares();
            if (stop || (newObjectShares == null))
    		{
    			return;
    		}
    		
            logger.debug("  OBJ..." + newObjectShares.size());
    	    final IList<TPDObjectShare> cachedObjectShares = dataStore.get(TPDObjectShare.class, arrayUID);
    	    TPDPollUtil.moveShadowObjects(newObjectShares, cachedObjectShares);
    	    // Compared under the OBJECT_SHARE subtype after the shadow objects are arranged.
    	    TPDDataCompareResult results = TPDResultsUtil.compare(arrayUID, TPDNotificationSubType.OBJECT_SHARE, cachedObjectShares,
                    newObjectShares);
            TPDUpdateNotification notification = TPDNotificationUtil.makeNotification(arrayUID, results, getOldestInitiatingEvent());
            if ((notification != null) && (!notification.isEmpty()))
            {
                if (!newObjectShares.isEmpty())
                {
                    dataStore.put(newObjectShares, arrayUID);
                }
                else
                {
                    dataStore.removeByParent(TPDObjectShare.class, arrayUID);
                }
                notifTracker.addNotification(notification);
            }      		
    	}
    	finally
    	{
    	    TPDEventsHandler.getInstance().finishedDataCollection(arrayUID, TPDEventComponentType.FS_FSTORE_SHARE_OBJECT);
    	    dataPollersLogger.info(fullPollerName + ": STOP pollObjectShares");
    	}
    }


    private void pollFtpShares(boolean doNotCheckOthers)
    {
        // Gated on FS_FSTORE_SHARE_FTP events or an install seen earlier in this run. This is the
        // last poll in the fixed sequence.
        if (!containsEvent(TPDEventComponentType.FS_FSTORE_SHARE_FTP) && !fileServicesInstallation)
        {
            return;
        }
        dataPollersLogger.info(fullPollerName + ": START pollFtpShares");
        TPDEventsHandler.getInstance().startedDataCollection(arrayUID, TPDEventComponentType.FS_FSTORE_SHARE_FTP);
        try
        {
            if (doNotCheckOthers)
            {
                return;
            }

            TPDConnector connector = TPDConnectUtil.getConnector(arrayUID);
            if (stop || (connector == null))
            {
                return;
            }
            List<TPDFtpShare> newFtpShares = connector.getFtpShares();
            if (stop || (newFtpShares == null))
            {
                return;
            }
            logger.debug("  FTP..." + newFtpShares.size());
            
            // Held as an Iterable, which is all moveShadowObjects and compare need from the stored
            // list here.
            Iterable<TPDFtpShare> cachedFtpShares = dataStore.get(TPDFtpShare.class, arrayUID);
            TPDPollUtil.moveShadowObjects(newFtpShares, cachedFtpShares);
            // Compared under the FTP_SHARE subtype, then saved or removed like the other lists.
            TPDDataCompareResult results = TPDResultsUtil.compare(arrayUID, TPDNotificationSubType.FTP_SHARE, cachedFtpShares,
                    newFtpShares);

            TPDUpdateNotification notification = TPDNotificationUtil.makeNotification(arrayUID, results, getOldestInitiatingEvent());
            if ((notification != null) && (!notification.isEmpty()))
            {
                if (!newFtpShares.isEmpty())
                {
                    dataStore.put(newFtpShares, arrayUID);
                }
                else
                {
                    dataStore.removeByParent(TPDFtpShare.class, arrayUID);
                }
                notifTracker.addNotification(notification);
            }
        }
        finally
        {
            TPDEventsHandler.getInstance().finishedDataCollection(arrayUID, TPDEventComponentType.FS_FSTORE_SHARE_FTP);
            dataPollersLogger.info(fullPollerName + ": STOP pollFtpShares");
        }
    }

    /**
     * @return true if file services has been installed, false otherwise
     */
    private boolean pollFileServices()
    {
        // Cleared before the gate, so a run that skips this poll never triggers updateFsNodeFQDNs.
        missingFsFQDNs = false;
        // Opens on FS_FSVC or FS_IP_ROUTE events and ignores fileServicesInstallation. Returning
        // true with no such event lets the later polls fetch when their own gates open.
        if (!this.containsEvent(TPDEventComponentType.FS_FSVC, TPDEventComponentType.FS_IP_ROUTE))
        {
            return true;
        }

        dataPollersLogger.info(fullPollerName + ": START pollFileServices");
        TPDEventsHandler.getInstance().startedDataCollection(arrayUID, TPDEventComponentType.FS_FSVC);
        try
        {
            // A removal event takes priority over fetching. The stored file services go into a
            // FILE_SERVICES notification, every class in allUnityCacheClasses is removed for the
            // array, and false makes all later polls skip their fetch.
            final boolean fileServicesRemovedEvent = this.hasEvent(TPDInternalEvent.CompClassType.REMOVE, TPDEventComponentType.FS_FSVC);

            if (fileServicesRemovedEvent)
            {
                // Read before removeByParent runs, while the stored objects are still present.
                final List<TPDFileServices> removedFileServices = dataStore.get(TPDFileServices.class, arrayUID).cloneList();

                final TPDUpdateNotification notification = TPDNotificationUtil.makeNotificationObj(arrayUID,
                        TPDNotificationSubType.FILE_SERVICES, removedFileServices, null, null, this.getOldestInitiatingEvent());

                if ((notification != null) && (!notification.isEmpty()))
                {
                    notifTracker.addNotification(notification);
                }

                logger.fatal("File Services has been removed from array " + arrayUID + "; removing all Unity objects for that array.");
                dataStore.removeByParent(allUnityCacheClasses, arrayUID);
                logger.debug(fullPollerName + ": PollFsvc - Stop(1) "+new Date());
                return false;
            }


            // No connector or a stop request returns false, so the later polls in this run record
            // only their start and finish marks.
            final TPDConnector connector = TPDConnectUtil.getConnector(arrayUID);

            if (stop || (connector == null))
            {
                logger.debug(fullPollerName + ": PollFsvc - Stop(2) "+new Date());
                return false;
            }

            // Features are fetched only while none are stored for the array. Once stored, they are
            // not fetched again by this method.
            final IList<TPDFileServiceFeatures> cachedFileServiceFeatures = dataStore.get(TPDFileServiceFeatures.class, arrayUID);

            //just call it once if not there
            if (cachedFileServiceFeatures.isEmpty())
            {
                final TPDFileServiceFeatures newFsvcFeatures = connector.getFileServiceFeatures();
                // A null result is logged and nothing is stored, so the fetch is tried again on
                // the next run that reaches this point.
                if (newFsvcFeatures == null)
                {
                    if (logger.isDebugEnabled())
                    {
                        logger.debug("  'getfs -features' returned null");
                    }
                }
                else
                {
                    // The single features object is wrapped in a list because the store is written
                    // with list puts keyed by the array.
                    final List<TPDFileServiceFeatures> newFileServiceFeatures = new ArrayList<TPDFileServiceFeatures>();
                    newFileServiceFeatures.add(newFsvcFeatures);
                    dataStore.put(newFileServiceFeatures, arrayUID);
                }
            }

            // The file-services object is fetched on every gated run, unlike the features.
            final TPDFileServices newFsvc = connector.getFileServices();
            if (newFsvc == null && logger.isDebugEnabled())
            {
                logger.debug("  'getfs' returned null");
            }
            // A null file-services result is treated like a stop request and returns false, which
            // disables the later fetches in this run.
            if (stop || (newFsvc == null))
            {
                logger.debug(fullPollerName + ": PollFsvc - Stop(3) "+new Date());
                return false;
            }

            if (logger.isDebugEnabled())
            {
                List<TPDFsNodeIp> nodeips = newFsvc.getFsNodeIps();
                if (nodeips == null)
                {
                    logger.debug("  nodeips is null");
                }
                else
                {
                    for (TPDFsNodeIp nodeip : nodeips)
                    {
                        logger.debug("  Node=" + nodeip.getNodeId() + ", ipAddr=" + nodeip.getIpAddress());
                    }
                }
                // Logged for debugging only; the object profile is not otherwise read in this
                // method.
                TPDObjectProfile objprof = newFsvc.getObjectProfile();
                logger.debug("  " + objprof);
            }

            // Wrapping the single object in a list lets the generic list compare and the list put
            // be used for it.
            final List<TPDFileServices> newFileServices = new ArrayList<TPDFileServices>();
            newFileServices.add(newFsvc);
            // The stored copy is the baseline for the compare and the only source of earlier node
            // FQDNs below.
            final IList<TPDFileServices> cachedFileServices = dataStore.get(TPDFileServices.class, arrayUID);

            //check node IP to see if it is in the cache.  If not, then resolve it.
            List<TPDFsNodeIp> newIPs = newFsvc.getFsNodeIps();
            // With no node IPs there is nothing to resolve and the missing flag stays false.
            if (newIPs == null || newIPs.isEmpty())
            {
                //do nothing
            }
            else
            {
                
                for (TPDFsNodeIp newIP : newIPs)
                {
                    // A node IP without an address is skipped and does not set the missing flag.
                    if (newIP.getIpAddress() == null)
                    {
                        continue;
                    }
                    // The DNS cache is checked first, as it is for virtual IPs.
                    String fqdn = dnsResolveCache.getIfPresent(newIP.getIpAddress());
                    if (fqdn != null)
                    {
                        newIP.setFQDN(fqdn);
                    }
                    else
                    {
                        //take the FQDN from the cached file services, if known
                        if (cachedFileServices.isEmpty())
                        {
                            // With nothing stored yet, for example on the first run, every
                            // uncached node IP is left for updateFsNodeFQDNs.
                            missingFsFQDNs = true;
                        }
                        else
                        {                        
                            // Only the first stored file-services object is searched, and node IPs
                            // are matched by address rather than by UID.
                            List<TPDFsNodeIp> cachedIPs = cachedFileServices.getFirst().getFsNodeIps();
                            if (cachedIPs == null || cachedIPs.isEmpty())
                            {
                             
                                 missingFsFQDNs = true;
                             
                            }
                            else
                            {
                            
                                // The first stored entry with an equal address ends the search,
                                // whether or not it has an FQDN.
                                for (TPDFsNodeIp cachedIP : cachedIPs)
                                {
                                    if (StringUtils.equals(newIP.getIpAddress(), cachedIP.getIpAddress()))
                                    {
                                        if (cachedIP.getFQDN() != null)
                                        {
                                            newIP.setFQDN(cachedIP.getFQDN());
                                            dnsResolveCache.put(newIP.getIpAddress(), newIP.getFQDN());
                                        }
                                        break;
                                    }
                                }
                                // Also covers a stored match that had no FQDN, so the flag is set
                                // whenever this node IP is still unnamed.
                                if (newIP.getFQDN() == null)
                                {
                                    missingFsFQDNs = true;
                                }
                            }
                        }
                    }
                }
                
            }

            // Compared under the FILE_SERVICES subtype after the node FQDNs have been copied in.
            TPDDataCompareResult results = TPDResultsUtil.compare(arrayUID, TPDNotificationSubType.FILE_SERVICES, cachedFileServices,
                    newFileServices);
            TPDUpdateNotification notification = TPDNotificationUtil.makeNotification(arrayUID, results, getOldestInitiatingEvent());
            if ((notification != null) && (!notification.isEmpty()))
            {
                logger.debug("  Notification!");

                // True when any node of the new file services reports isFsvc. Example: with two
                // nodes reporting false and then true, installed ends as true and the list is
                // saved. With every node false, the stored file services are removed, yet the
                // notification is still queued.
                boolean installed = false;

                // Save new list to object store
                if (!newFileServices.isEmpty())
                {
                    for (final TPDFileServices fs : newFileServices)
                    {
                        for (final TPDFsNode node : fs.getFsNodes())
                        {
                            installed = (installed || node.isFsvc());
                        }
                    }

                    if (installed)
                    {
                        dataStore.put(newFileServices, arrayUID);
                    }
                }

                // Also removes the stored file services when the notification has content but no
                // node has file services installed.
                if (newFileServices.isEmpty() || (!installed))
                {
                    dataStore.removeByParent(TPDFileServices.class, arrayUID);
                }

                notifTracker.addNotification(notification);

                // file services has been added or updated. So set a flag so that we know if the file services has been installed or not
                if (notification.isAdded(TPDNotificationSubType.FILE_SERVICES)
                        || notification.isUpdated(TPDNotificationSubType.FILE_SERVICES))
                {
                    // Opens the gate of every later poll in this run, so all file objects are
                    // re-read after an install or update whether or not their own events are
                    // pending.
                    fileServicesInstallation = true;
                }
            }
            else
            {
                // No differences means no installation flag. Returning true lets later polls fetch
                // when their own gates open, and the finally still records the finish.
                return true;
            }
        }
        finally
        {
            TPDEventsHandler.getInstance().finishedDataCollection(arrayUID, TPDEventComponentType.FS_FSVC);
            dataPollersLogger.info(fullPollerName + ": STOP pollFileServices");
        }

        // Reached after a non-empty notification, whether or not any node reported file services
        // installed.
        return true;
    }
    
    /**
     * Runs only after the latch is released. It goes through the stored VFS objects, calls
     * resolveToFQDN for each virtual IP still without a name, and sets the result on the virtual
     * IP objects held by the stored list.
     */
    private void updateVfsFQDNs()
    {
        //first check to see if the cache is defined for vfs
        IList<TPDVirtualFileServer> cachedVirtualFileServers = dataStore.get(TPDVirtualFileServer.class, arrayUID);
        // With no stored VFS there is nothing to update, for example when the VFS poll found
        // differences but nothing was saved.
        if (cachedVirtualFileServers.isEmpty())
        {
            return;
        }
        
        //second check to see if we can even resolve the array to FQDN names
        TPDConnector connector = TPDConnectUtil.getConnector(arrayUID);
        // The connector is fetched again here because the resolution goes through the array's
        // connector.
        if (stop || (connector == null))
        {
            return;
        }
        
        logger.debug(fullPollerName + ": UpdateVFS FQDNs - Start");
        // Collects the UIDs of VFS objects that had at least one virtual IP resolved, with each
        // VFS counted once.
        Set<String> updatedUIDs = new HashSet<String>();
        
        for (TPDVirtualFileServer cachedVfs : cachedVirtualFileServers)
        {
            List<TPDVirtualIp> cachedVfsVips = cachedVfs.getVips();
            if (cachedVfsVips == null || cachedVfsVips.isEmpty())
            {
                continue;
            }
            boolean updated = false;
            for (TPDVirtualIp cachedVip : cachedVfsVips)
            {
                // Virtual IPs that already have an FQDN, or have no address, make no connector
                // call.
                if (cachedVip.getAddress() == null || cachedVip.getFQDN() != null)
                {
                    //skip, since there is nothing to resolve
                }
                else
                {
                    try
                    {
                        String fqdn = connector.resolveToFQDN(cachedVip.getAddress());
                        // A null from the resolver is replaced by an empty string so the FQDN
                        // becomes non-null. Later runs then skip this virtual IP here, and the
                        // cache entry makes pollVirtualFileServers copy it instead of setting the
                        // missing flag.
                        if (fqdn == null)
                        {
                            fqdn = "";
                        }
                        cachedVip.setFQDN(fqdn);
                        // The cache entry lets the next VFS poll within five minutes name this
                        // address without consulting the store.
                        dnsResolveCache.put(cachedVip.getAddress(), fqdn);
                        updated = true;
                    }
                    catch (TPDException e)
                    {
                        logger.fatal(e);
                    }
                }
            }
            // A VFS is reported once, however many of its virtual IPs were resolved.
            if (updated)
            {
                updatedUIDs.add(cachedVfs.getUID());
            }
        }
        if (!updatedUIDs.isEmpty())
        {
            // The updated UIDs are the only non-null set passed, under the VIRTUAL_FILE_SERVER
            // subtype, so a single notification covers every VFS that changed.
            TPDUpdateNotification notification = TPDNotificationUtil.makeNotificationUid(arrayUID, TPDNotificationSubType.VIRTUAL_FILE_SERVER, 
                    null,
                    null,
                    updatedUIDs,
                    null
                    );
            
            notifTracker.addNotification(notification);
        }

        logger.debug(fullPollerName + ": UpdateVFS FQDNs - Stop");
    }
    
    /**
     * Mirrors updateVfsFQDNs for node IPs. It resolves each unnamed node IP of the stored file
     * services through the connector, caches the result, and queues one FILE_SERVICES notification
     * that lists the UIDs it changed.
     */
    private void updateFsNodeFQDNs()
    {
        //first check to see if the cache is defined for fs node
        IList<TPDFileServices> cachedFileServices = dataStore.get(TPDFileServices.class, arrayUID);
        // Nothing is stored when file services were never saved or were removed because no node
        // reported them installed.
        if (cachedFileServices.isEmpty())
        {
            return;
        }
        
        //second check to see if we can even resolve the array to FQDN names
        TPDConnector connector = TPDConnectUtil.getConnector(arrayUID);
        if (stop || (connector == null))
        {
            return;
        }
        
        logger.debug(fullPollerName + ": UpdateFsNode FQDNs - Start");
        Set<String> updatedUIDs = new HashSet<String>();
        
        for (TPDFileServices cachedFS : cachedFileServices)
        {
            List<TPDFsNodeIp> cachedFsNodeIPs = cachedFS.getFsNodeIps();
            if (cachedFsNodeIPs == null || cachedFsNodeIPs.isEmpty())
            {
                continue;
            }
            boolean updated = false;
            for (TPDFsNodeIp cachedIP : cachedFsNodeIPs)
            {
                // Only node IPs that have an address and no FQDN are resolved.
                if (cachedIP.getIpAddress() == null || cachedIP.getFQDN() != null)
                {
                    //skip, since there is nothing to resolve
                }
                else
                {
                    try
                    {
                        String fqdn = connector.resolveToFQDN(cachedIP.getIpAddress());
                        // A null result becomes an empty, non-null FQDN, so the next
                        // pollFileServices finds this address in the cache or the store and does
                        // not set the missing flag again.
                        if (fqdn == null)
                        {
                            fqdn = "";
                        }
                        cachedIP.setFQDN(fqdn);
                        dnsResolveCache.put(cachedIP.getIpAddress(), fqdn);
                        updated = true;
                    }
                    catch (TPDException e)
                    {
                        logger.fatal(e);
                    }
                }
            }
            if (updated)
            {
                updatedUIDs.add(cachedFS.getUID());
            }
        }
        if (!updatedUIDs.isEmpty())
        {
            // The updated UIDs are the only non-null set passed, under the FILE_SERVICES subtype,
            // and the notification is queued only when at least one node IP was resolved.
            TPDUpdateNotification notification = TPDNotificationUtil.makeNotificationUid(arrayUID, TPDNotificationSubType.FILE_SERVICES, 
                    null,
                    null,
                    updatedUIDs,
                    null
                    );
            
            notifTracker.addNotification(notification);
        }

        logger.debug(fullPollerName + ": UpdateFsNode FQDNs - Stop");
    }
}
