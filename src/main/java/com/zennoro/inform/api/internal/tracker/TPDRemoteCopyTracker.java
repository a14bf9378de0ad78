/*
 * Groups the remote-copy objects in the data store into clusters of systems that replicate to one
 * another, then rebuilds each cluster's group combos and reports every change in one update
 * notification. updateClusters is the public entry point and holds clusterLock for the whole run.
 * It calls add2cluster for each remote copy, which relies on findCluster,
 * isCreateNewTargetsCluster, makeNewCluster and addToCluster, and then prunes stale members and
 * empty clusters. For each cluster it then runs fixTargetsAndGroups (through fixTargets and
 * findSystem) and makeGroupCombos (through filterPrimary, filterSecondary, addCombo, findSecondary
 * and isMatched). The shared atomicClusterID counter numbers new clusters, and the cluster list is
 * written back under the "GLOBAL-ALL" parent only when something changed.
 */
package com.zennoro.inform.api.internal.tracker;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.api.TPDConstant;
import com.zennoro.inform.api.internal.poll.TPDNotificationUtil;
import com.zennoro.inform.api.internal.poll.jobs.results.TPDDataCompareResult;
import com.zennoro.inform.api.internal.poll.jobs.results.TPDResultsUtil;
import com.zennoro.inform.comm.tcl.tracker.TPDUuidTracker;
import com.zennoro.inform.comm.tcl.util.TPDUidUtil;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDOverallState;
import com.zennoro.inform.data.notification.TPDNotificationSubType;
import com.zennoro.inform.data.notification.TPDNotificationType;
import com.zennoro.inform.data.notification.TPDUpdateNotification;
import com.zennoro.inform.data.port.TPDFCPort;
import com.zennoro.inform.data.port.TPDPort;
import com.zennoro.inform.data.port.TPDPortType;
import com.zennoro.inform.data.port.TPDRCIPPort;
import com.zennoro.inform.data.rc.TPDRCopyGroupRole;
import com.zennoro.inform.data.rc.TPDRemoteCopy;
import com.zennoro.inform.data.rc.TPDRemoteCopyCluster;
import com.zennoro.inform.data.rc.TPDRemoteCopyGroup;
import com.zennoro.inform.data.rc.TPDRemoteCopyGroupCombo;
import com.zennoro.inform.data.rc.TPDRemoteCopyGroupTarget;
import com.zennoro.inform.data.rc.TPDRemoteCopyGroupVolume;
import com.zennoro.inform.data.rc.TPDRemoteCopyLink;
import com.zennoro.inform.data.rc.TPDRemoteCopyTarget;
import com.zennoro.inform.data.util.TPDCollectionUtil;
import com.zennoro.inform.data.util.TPDSearchUtil;
import com.zennoro.inform.datastore.TPDDataStore;
import com.zennoro.inform.datastore.TPDDataStoreInterface;
import com.zennoro.inform.datastore.immutable.IList;
import com.zennoro.inform.util.TPDStringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;

import javax.annotation.Nullable;

public final class TPDRemoteCopyTracker {
	
	/**
	 * Holder-class idiom: the JVM creates INSTANCE when getInstance first touches SingletonHolder,
	 * and class initialisation guarantees that every caller gets the same object.
	 */
	private static class SingletonHolder {
		private static final TPDRemoteCopyTracker INSTANCE = new TPDRemoteCopyTracker();
	}
	
	public static TPDRemoteCopyTracker getInstance() {
		return SingletonHolder.INSTANCE;
	}
	
	/**
	 * Next numeric cluster ID that makeNewCluster hands to the UUID tracker; it starts at 1 and
	 * updateClusters resets it to 1 whenever no clusters remain.
	 */
	private AtomicLong		atomicClusterID = null;
    /**
     * Serialises updateClusters runs so that two runs never read and rewrite the shared cluster
     * list at the same time.
     */
    private ReentrantLock   clusterLock     = null;
    /**
     * Source of the storage arrays, remote copies and cached clusters, and destination of the
     * rebuilt cluster list.
     */
    protected TPDDataStoreInterface dataStore  = null;
    
    private Logger logger = null;

    /**
     * Private so that the only instance is the one built by SingletonHolder.
     */
    private TPDRemoteCopyTracker() {
        this.atomicClusterID = new AtomicLong(1);
        this.clusterLock = new ReentrantLock();
        this.dataStore = TPDDataStore.getInstance();
        this.logger = Logger.getLogger(TPDRemoteCopyTracker.class);
    }
    
    /**
     * This method constructs a set of RemoteCopy clusters containing RemoteCopy and RemoteCopyGroups objects
     * representing a given set of systems
     */
    public TPDUpdateNotification updateClusters() {

        // The lock is taken before the try block, and the finally block releases it even when a
        // data-store call throws.
        this.clusterLock.lock();
        // Not bound to any one array; it gathers added, updated and removed cluster UIDs plus
        // combo changes for all clusters, and is returned even when nothing changed.
        TPDUpdateNotification notification = new TPDUpdateNotification(
                                                    "NO_ARRAY_UID", TPDNotificationType.REMOTE_COPY);
        try {
            Map<String, TPDStorageArray> arraysMap = this.dataStore.map(TPDStorageArray.class);
            // This list is edited in place below: clusters are added, emptied and removed, and it
            // is put back into the store at the end only if modified is set.
            List<TPDRemoteCopyCluster> clusters = this.dataStore.get(TPDRemoteCopyCluster.class).cloneList();
            
            List<TPDRemoteCopy> rcopies = this.dataStore.get(TPDRemoteCopy.class).cloneList();
            // UIDs of every remote copy now in the store; a cluster member whose UID is missing
            // here is treated as gone and evicted.
            Set<String> rcUIDs = new HashSet<String>();
            
            // Becomes true on any membership change, cluster addition or removal, or three-member
            // reset; it alone decides whether the store is written.
            boolean modified = false;
            

            // constructs clusters containing RemoteCopy objects
            for (TPDBaseObject rcObj : rcopies) {
                TPDRemoteCopy rcopy = (TPDRemoteCopy) rcObj;
                // add2cluster may append new clusters to clusters and move rcopy from one cluster
                // to another, so later iterations see those changes.
                if(add2cluster(rcopy, arraysMap, clusters, rcopies, notification) == true) {
                    modified = true;
                }
                // Recorded even when add2cluster returns false, for example when rcopy has no
                // targets, so a copy that is still present is never evicted as stale.
                TPDCollectionUtil.addUnique(rcUIDs, rcopy.getUID());
            }

            // remove clusters RemoteCopy objects if the objects are no longer exist
            for (TPDBaseObject clusterObj : clusters) {
                TPDRemoteCopyCluster cluster = (TPDRemoteCopyCluster) clusterObj;
                // Stale members are gathered first and removed afterwards, so the member list is
                // not changed while it is being iterated.
                List<TPDBaseObject> toRemove = new ArrayList<TPDBaseObject>();
                List<TPDRemoteCopy> members = cluster.getRemoteCopies();
                for (TPDRemoteCopy member : members) {
                    String memberUID = member.getUID();
                    if (rcUIDs.contains(memberUID) == false) {
                        toRemove.add(member);
                    }                    
                }
                for (TPDBaseObject remove : toRemove) {
                    // A change is reported only when the cluster confirms that the member was
                    // actually removed.
                    if (cluster.remove(remove) == true) {
                        modified = true;
                        String clusterUID = cluster.getUID();
                        notification.appendUpdated(TPDNotificationSubType.REMOTE_COPY_CLUSTER, clusterUID);
                        notification.addClusterUID(clusterUID);
                    }
                }
            }
            
            // remove empty clusters
            Iterator<TPDRemoteCopyCluster> it = clusters.iterator();
            while (it.hasNext() == true) {
                TPDRemoteCopyCluster cluster = it.next();
                if (cluster.isEmpty() == true) {
                    it.remove();
                    modified = true;
                    String clusterUID = cluster.getUID();
                    notification.appendRemoved(TPDNotificationSubType.REMOTE_COPY_CLUSTER, clusterUID);
                    notification.addClusterUID(clusterUID);
                }
            }
            if (clusters.size() == 0) {
                // With no clusters left, numbering restarts, so the next makeNewCluster call gets
                // ID 1 again.
                this.atomicClusterID.set(1);
            }
            
            // reconstruct groups combos by matching them according to their group names and 
            // remote copy target information.
            for (TPDBaseObject clusterObj : clusters) {
                TPDRemoteCopyCluster cluster = (TPDRemoteCopyCluster) clusterObj;
                String clusterUID = cluster.getUID();
                // fix RemoteCopy target and Groups.
                fixTargetsAndGroups(cluster);
                
                // set the overall state for cluster
                List<TPDRemoteCopy>clusterRCs = cluster.getRemoteCopies();
                // Any member whose state is not NORMAL makes the whole cluster DEGRADED; a null
                // member list leaves it NORMAL.
                TPDOverallState clusterState = TPDOverallState.NORMAL;
                if (clusterRCs != null) {
                    for (TPDRemoteCopy clusterRC : clusterRCs) {
                        if (clusterRC.getOverallState() != TPDOverallState.NORMAL) {
                            clusterState = TPDOverallState.DEGRADED;
                        }
                    }
                }
                cluster.setOverallState(clusterState);
                                
                // Construct groups combos for each cluster
                List<TPDRemoteCopyGroupCombo> cachedCombo = cluster.getGroupCombo();
                List<TPDRemoteCopyGroupCombo> newCombo = makeGroupCombos(cluster);
                // Compares the cached combos with freshly built ones; the new list replaces the
                // cached one only when the resulting notification holds at least one change, so
                // identical results keep the cached objects.
                TPDDataCompareResult results = TPDResultsUtil.compare(
                                        null, TPDNotificationSubType.REMOTE_COPY_GROUP_COMBO, cachedCombo, newCombo);
                TPDUpdateNotification grpNotification = TPDNotificationUtil.makeNotification(clusterUID, results, null);
                if (grpNotification != null && grpNotification.isEmpty() == false) {
                    cluster.setGroupsCombo(newCombo);
                    notification.add(grpNotification);
                    notification.addClusterUID(clusterUID);
                    
                    // reset internal properties of a three-member cluster
                    if (cluster.getRCopiesCount() == 3) {
                        cluster.resetInternalProperties();
                        modified = true;
                        notification.appendUpdated(TPDNotificationSubType.REMOTE_COPY_CLUSTER, cluster.getUID());
                        notification.addClusterUID(cluster.getUID());
                    }
                }
            }
            
            if (modified == true) {
                // An empty list is not put back; instead every cluster stored under "GLOBAL-ALL"
                // is removed.
                if (clusters.isEmpty() == true) {
                    this.dataStore.removeByParent(TPDRemoteCopyCluster.class, "GLOBAL-ALL");
                } else {
                    this.dataStore.put(clusters, "GLOBAL-ALL");
                }
            }
        } finally {
        	this.clusterLock.unlock();
        }
        return notification;
    }
    
    /**
     * This method checks whether a new cluster has to be created for the targets of a RemoteCopy.
     */
    private boolean isCreateNewTargetsCluster(TPDRemoteCopy rcopy, boolean foundTargets,
										    TPDRemoteCopyCluster existingCluster, List<TPDRemoteCopy> rcopies) {
    	
    	// Any related copy found means the copy joins its targets' cluster, so no new cluster is
    	// needed.
    	if (foundTargets == true) {
    		return false;
    	}
    	
    	// A copy that is in no cluster gets a new one.
    	if (existingCluster == null) {
    		return true;
    	}
    	
    	if (existingCluster.contains(rcopy) == true) {
    		// Counts the members that still count toward the cluster: rcopy itself and any others
    		// still present in rcopies.
    		int count = existingCluster.getRCopiesCount();
    		if (count == 1) {
    			return false;
    		}
    		
    		List<TPDRemoteCopy> clusterRCopies = existingCluster.getRemoteCopies();
    		for (TPDRemoteCopy clusterRCopy : clusterRCopies) {
    			// Members absent from rcopies are gone from the store, so each one lowers the
    			// count. Example: a three-member cluster whose two other members are both gone
    			// ends at 1 and keeps rcopy; if only one is gone, the count ends at 2 and a new
    			// cluster is created.
    			if (clusterRCopy.equals(rcopy) == true) {
    				continue;
    			}
    			if (rcopies.contains(clusterRCopy) == true) {
    				continue;
    			}
    			count -= 1;
    		}
    		if (count == 1) {
    			return false;
    		}
    	}
    	return true;
    }
    
    /**
     * This method adds RemoteCopy object into a cluster and its linked systems
     */
    private boolean add2cluster(TPDRemoteCopy rcopy, Map<String, TPDStorageArray> arraysMap,
            					List<TPDRemoteCopyCluster> clusters, List<TPDRemoteCopy> rcopies,
            					TPDUpdateNotification notification) {
        
        // Copies without a target list are skipped entirely; updateClusters still records their
        // UID.
        if (rcopy.getTargets() == null) {
            return false;
        }
        
        // find related remote copies
        Set<TPDRemoteCopy> directTargets = TPDSearchUtil.findDirectTargets(rcopy, rcopies, arraysMap.values());
        directTargets.addAll(TPDSearchUtil.findIndirectTargets(rcopy, rcopies));
        
        TPDRemoteCopyCluster existingCluster = findCluster(clusters, rcopy);
        
        TPDRemoteCopyCluster targetsCluster = null;
        // Stops at the first target whose cluster differs from rcopy's own. Without a break,
        // targetsCluster holds the lookup for the last target, which is either null or rcopy's own
        // cluster.
        for (TPDBaseObject directTarget : directTargets) {
            targetsCluster = findCluster(clusters, directTarget);
            if (targetsCluster != null) {
                if (existingCluster == null || existingCluster.equals(targetsCluster) == false) {
                    break;
                }
            }
        }

        boolean modified = false;
        
        boolean added = false;
        // The second argument tells whether any related copy was found at all.
        if (isCreateNewTargetsCluster(rcopy, (directTargets != null && directTargets.isEmpty() == false) , existingCluster, rcopies) == true) {
            targetsCluster = makeNewCluster();
            clusters.add(targetsCluster);
            modified = true;
            notification.appendAdded(TPDNotificationSubType.REMOTE_COPY_CLUSTER, targetsCluster.getUID());
            added = true;
        }

        // adds current rcopy object into a cluster
        TPDRemoteCopyCluster cluster = null;
        // The targets' cluster wins over rcopy's current cluster, which pulls rcopy into the
        // cluster of the systems it replicates with.
        if (targetsCluster != null) {
            cluster = targetsCluster;
        } else if (existingCluster != null) {
            cluster = existingCluster;
        }
        
        // Reached when targets were found but none of them, nor rcopy, is in any cluster yet; a
        // fresh cluster is made for all of them.
        if (cluster == null) {
            cluster = makeNewCluster();
            clusters.add(cluster);
            modified = true;
            notification.appendAdded(TPDNotificationSubType.REMOTE_COPY_CLUSTER, cluster.getUID());
            added = true;
        }
        
        String clusterUID = cluster.getUID();
        if (addToCluster(cluster, rcopy, arraysMap) == true) {
            modified = true;
            // added stops a cluster created in this call from being reported as both added and
            // updated.
            if (added == false) {
                notification.appendUpdated(TPDNotificationSubType.REMOTE_COPY_CLUSTER, clusterUID);
            }
        }
        
        // Every related copy joins the same cluster, so linked systems end up together.
        for (TPDRemoteCopy directTarget : directTargets) {
            if (addToCluster(cluster, directTarget, arraysMap) == true) {
                modified = true;
                if (added == false) {
                    notification.appendUpdated(TPDNotificationSubType.REMOTE_COPY_CLUSTER, clusterUID);
                }
            }
        }
        
        // set shadow object based on shadow member in RemoteCopy's list,
        // after all remote copies are added into cluster.
        boolean hasShadowRemoteCopies = false;
        for (TPDRemoteCopy rc : cluster.getRemoteCopies()) {
            if (rc.isShadowObject() == true) {
                hasShadowRemoteCopies = true;
                break;
            }            
        }
        cluster.setShadowObject(hasShadowRemoteCopies);
        
        // take the rcopy out of last cluster
        if (existingCluster != null && targetsCluster != null
                && existingCluster.equals(targetsCluster) == false
                && existingCluster.contains(rcopy) == true 
                && targetsCluster.contains(rcopy) == true) {
            existingCluster.remove(rcopy.getUID());
            if (added == false) {
                notification.appendUpdated(TPDNotificationSubType.REMOTE_COPY_CLUSTER, clusterUID);
            }
        }
        return modified;
    }
    
    /**
     * This method adds RemoteCopy into corresponding cluster
     */
    private boolean addToCluster(TPDRemoteCopyCluster cluster, TPDRemoteCopy rcopy, Map<String, TPDStorageArray> arraysMap) {
        // Port limits come from per-array constants of rcopy's parent array; arraysMap must hold
        // that array, since its node count is read below.
        String arrayUID = rcopy.getParentUID();
        long maxRcipPorts = TPDConstant.MAX_ACTIVE_RCIP_PORTS.getValue(arrayUID).longValue();
        long maxRcfcPorts = TPDConstant.MAX_ACTIVE_RCFC_PORTS.getValue(arrayUID).longValue();
        
        TPDStorageArray array = arraysMap.get(arrayUID);
        // Arrays with fewer than four nodes are capped at 2 active RCIP ports, whatever the
        // constant says.
        if (array.getNodesCount() < 4) {
            maxRcipPorts = 2;
        }
        
        long oneToNmaxN = TPDConstant.MAX_N_RCOPY_ONE_TO_N_CONFIG.getValue(arrayUID).longValue();
        long NtoOneMaxN = TPDConstant.MAX_N_RCOPY_N_TO_ONE_CONFIG.getValue(arrayUID).longValue();
        // cluster.add receives the one-to-N and N-to-one limits plus both port limits; its boolean
        // result is what add2cluster treats as a change.
        return cluster.add(rcopy, oneToNmaxN, NtoOneMaxN, maxRcipPorts, maxRcfcPorts);
    }

    /**
     * This method creates a new RemoteCopy cluster object.
     */
    private TPDRemoteCopyCluster makeNewCluster() {
        // getAndIncrement returns the current value before adding one, so after a reset the first
        // cluster gets ID 1 and the next gets ID 2.
        long clusterID = this.atomicClusterID.getAndIncrement();
        TPDRemoteCopyCluster cluster = new TPDRemoteCopyCluster();
        // The UID is derived from the cluster class, the "GLOBAL-ALL" parent and the numeric ID.
        String clusterUID = TPDUuidTracker.getInstance().getUUID(TPDRemoteCopyCluster.class, "GLOBAL-ALL", clusterID);
        cluster.setParentUID("GLOBAL-ALL");
        cluster.setUID(clusterUID);
        return cluster;
    }

    /**
     * This method finds a RemoteCopy cluster containing the RemoteCopy object.
     */
    @Nullable
    private TPDRemoteCopyCluster findCluster(Iterable<TPDRemoteCopyCluster> clusters, TPDBaseObject rcopy) {
        
        // Linear scan that returns the first cluster containing the object, or null when none
        // does; add2cluster relies on that null.
        for (TPDRemoteCopyCluster cluster : clusters) {
            if (cluster.contains(rcopy) == true) {
                return cluster;
            }
        }
        return null;
    }
    
    /**
     * This method constructs both the target system and volume information for each group target and
     * group volume.
     */
    private void fixTargetsAndGroups(TPDRemoteCopyCluster cluster) {

        // With fewer than two copies there is no other system in the cluster to resolve targets
        // against.
        if (cluster.getRCopiesCount() < 2) {
            return;
        }
        
        List<String> arrayUIDs = cluster.getArrayUIDs();
        // Only the arrays that belong to this cluster are searched when resolving targets.
        IList<TPDStorageArray> arrays = this.dataStore.get(TPDStorageArray.class, arrayUIDs);
        List<TPDRemoteCopy> rcopies = cluster.getRemoteCopies();
        
        // Remote copy targets must be named first, because group targets below copy their name and
        // ID from rcopy.findTarget.
        fixTargets(rcopies, arrays);
        for (TPDBaseObject rcopyObj : rcopies) {
            TPDRemoteCopy rcopy = (TPDRemoteCopy) rcopyObj;
            List<TPDRemoteCopyGroup> groups = rcopy.getGroups();
            if (groups == null) {
                continue;
            }
            for (TPDRemoteCopyGroup group : groups) {
                List<TPDRemoteCopyGroupTarget> groupTargets = group.getTargets();
                if (groupTargets == null) {
                    continue;
                }
                for (TPDRemoteCopyGroupTarget groupTarget : groupTargets) {
                    // Group targets that already have a system name are left alone; only unnamed
                    // ones are filled, and their volumes are updated with them.
                    if (groupTarget.getTargetSystemName() != null) {
                        continue;
                    }
                    TPDRemoteCopyTarget target = rcopy.findTarget(groupTarget);
                    if (target != null) {
                        String systemName = target.getSystemName();
                        long systemID = target.getSystemID();
                        groupTarget.setTargetSystemName(systemName);
                        groupTarget.setTargetSystemID(systemID);
                        List<TPDRemoteCopyGroupVolume> volumes = groupTarget.getVolumes();
                        if (volumes == null) {
                            continue;
                        }
                        for (TPDRemoteCopyGroupVolume volume : volumes) {
                            volume.setTargetSystemName(systemName);
                            volume.setTargetSystemID(systemID);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * This method constructs remote copy targets.
     */
    private void fixTargets(List<TPDRemoteCopy> rcopies, IList<TPDStorageArray> arrays) {

        // A single copy has no peer system to resolve.
        if (rcopies.size() == 1) {
            return;
        }
        
        for (TPDRemoteCopy rcopy : rcopies) {
            List<TPDRemoteCopyTarget> targets = rcopy.getTargets();
            if (targets == null || targets.isEmpty() == true) {
                continue;
            }
            for (TPDRemoteCopyTarget target : targets) {
                // Only targets without a system name are resolved, so earlier results are kept.
                if (target.getSystemName() != null) {
                    continue;
                }
                List<TPDRemoteCopyLink> links = rcopy.getLinks(target);
                if (links == null || links.isEmpty() == true) {
                    continue;
                }
                // The target's system is the cluster array whose remote copy ports match the
                // addresses on this target's links.
                TPDStorageArray array = findSystem(arrays, links);
                if (array != null) {
                    target.setSystemName(array.getName());
                    target.setSystemID(array.getID());
                }
            }
        }
    }

    /**
     * This method finds the system whose remote copy ports match the addresses of the sending links
     */
    @Nullable
    private TPDStorageArray findSystem(IList<TPDStorageArray> arrays, List<TPDRemoteCopyLink> links) {

        // linkArrayUID is taken from the first sending link and marks the local array, which the
        // search skips so a copy is not matched to its own system.
        String linkArrayUID = null;
        Set<String> addresses = new HashSet<String>();
        for (TPDRemoteCopyLink link : links) {
            // Only sending links contribute addresses; receive links are ignored.
            if (link.isReceive() == true) {
                continue;
            }
            // Addresses are upper-cased so that WWN comparisons ignore case; RCIP addresses are
            // compared exactly as the port reports them.
            addresses.add(link.getAddress().toUpperCase());
            if (linkArrayUID == null) {
                linkArrayUID = link.getArrayUID();
            }
        }
        
        for (TPDBaseObject arrayObj : arrays) {
            TPDStorageArray array = (TPDStorageArray) arrayObj;
            if (TPDStringUtil.nonNullEquals(linkArrayUID, array.getUID()) == true) {
                continue;
            }
            List<TPDPort> rcPorts = array.getRemoteCopyPorts(false);
            // Returns the first array with any RCIP port whose active IP address, or any other
            // port whose WWN, appears among the link addresses; ports that are not RCIP are cast
            // to FC ports.
            for (TPDPort rcPort : rcPorts) {
                String ipAddress = null;
                if(rcPort.getType() == TPDPortType.RCIP){
                    ipAddress = ((TPDRCIPPort)rcPort).getActiveIPAddress();
                    if (addresses.contains(ipAddress) == true) {
                        return array;
                    }
                }  else {
                    String wwn = ((TPDFCPort)rcPort).getPortWWN().toString();
                    wwn = wwn.toUpperCase();
                    if (addresses.contains(wwn) == true) {
                        return array;
                    }
                }
            }
        }
        return null;
    }

    /**
     * This method matches groups into a groups combo according to the group name.
     * @param cluster
     */
    private List<TPDRemoteCopyGroupCombo> makeGroupCombos(TPDRemoteCopyCluster cluster) {
        
        // Combos are built in three rounds: PRIMARY groups, then leftover PRIMARY_REV groups, then
        // secondaries that are still unmatched. Matched groups are removed from the working lists,
        // so each group ends up in at most one combo.
        List<TPDRemoteCopyGroupCombo> comboList = new ArrayList<TPDRemoteCopyGroupCombo>();
        String clusterUID = cluster.getUID();
        List<TPDBaseObject> primaryList = cluster.getPrimaryGroups();
        List<TPDBaseObject> secondaryList = cluster.getSecondaryGroups();
        if (primaryList != null) {
            // Round one: each PRIMARY group is matched against the SECONDARY groups together with
            // the PRIMARY_REV groups, which therefore can also serve as partners of a PRIMARY
            // group.
            List<TPDBaseObject> primary = filterPrimary(primaryList, false);
            // combine the primary_rev and secondary
            List<TPDBaseObject> secondary = TPDCollectionUtil.combine(secondaryList, 
                                                                    filterPrimary(primaryList, true));
            addCombo(clusterUID, comboList, primary, secondary, false);
            
            // get the remaining secondary and secondary_rev groups
            secondaryList = filterSecondary(secondary);
            // match the remaining primary_rev and secondary groups in a second round.
            addCombo(clusterUID, comboList, filterPrimary(secondary, true), secondaryList, false);
        }
        if (secondaryList != null &&
                secondaryList.isEmpty() == false) {
            while (secondaryList.isEmpty() == false) {
                // Round three takes the first remaining secondary and matches it against the rest;
                // findSecondary removes the matches, so the loop always shrinks the list.
                TPDRemoteCopyGroup secondary = (TPDRemoteCopyGroup) secondaryList.remove(0);
                // there is no primary group at this point. only secondary groups remain.
                // find secondary for current secondary.
                List<TPDRemoteCopyGroup> filtered = findSecondary(secondary, secondaryList);
                if (filtered.size() == 0) {
                    TPDRemoteCopyGroupCombo combo = new TPDRemoteCopyGroupCombo(clusterUID, null, secondary);
                    TPDUidUtil.setUID(clusterUID, combo);
                    comboList.add(combo);
                } else if (filtered.size() == 1) {
                    TPDRemoteCopyGroupCombo combo = new TPDRemoteCopyGroupCombo(clusterUID, null, secondary, filtered.get(0));
                    TPDUidUtil.setUID(clusterUID, combo);
                    comboList.add(combo);
                } else if (filtered.size() == 2) {
                    
                    TPDRemoteCopyGroupCombo combo = null;
                    // With two matches, a natural-primary group takes the primary slot; if neither
                    // match is one, the current secondary itself fills the primary slot.
                    if (filtered.get(0).isNaturalPrimary() == true) {
                        combo = new TPDRemoteCopyGroupCombo(clusterUID, filtered.get(0), secondary, filtered.get(1));
                    } else if (filtered.get(1).isNaturalPrimary() == true) {
                        combo = new TPDRemoteCopyGroupCombo(clusterUID, filtered.get(1), secondary, filtered.get(0));
                    } else {
                        combo = new TPDRemoteCopyGroupCombo(clusterUID, secondary, filtered.get(0), filtered.get(1));
                    }
                    TPDUidUtil.setUID(clusterUID, combo);
                    comboList.add(combo);
                }
            }
        }
        
        // find not-ready slave relationship
        Map<String, Set<String>> rcopy2notready = new HashMap<String, Set<String>>();
        List<TPDRemoteCopy> rcopies = cluster.getRemoteCopies();
        for (TPDRemoteCopy rcopy : rcopies) {
            // For each copy, target system IDs are mapped to UIDs of cluster members; targets
            // whose system belongs to no member are ignored.
            List<TPDRemoteCopyTarget> targets = rcopy.getTargets(false);
            if (targets == null || targets.isEmpty() == true) {
                continue;
            }
            
            Set<String> notready = new HashSet<String>();
            for (TPDRemoteCopyTarget target : targets) {
                long targetSystemID = target.getSystemID();
                String targetRCopyUID = cluster.getRemoteCopyUID(targetSystemID);
                if (targetRCopyUID != null) {
                    notready.add(targetRCopyUID);
                }
            }
            
            if (notready.isEmpty() == false) {
                rcopy2notready.put(rcopy.getUID(), notready);
            }
        }
        
        // Example: if copy P lists a target whose system belongs to member S1, any combo with P as
        // primary and S1 as secondary 1 gets primary2secondary1LinkUp set to false.
        if (rcopy2notready.isEmpty() == false) {
            for (TPDBaseObject comboObj : comboList) {
                TPDRemoteCopyGroupCombo combo = (TPDRemoteCopyGroupCombo) comboObj;
                String primaryUID = combo.getPrimaryRCopyUID();
                String secondary1UID = combo.getSecondary1RCopyUID();
                String secondary2UID = combo.getSecondary2RCopyUID();
                
                if (primaryUID != null && rcopy2notready.containsKey(primaryUID) == true) {
                    Set<String> notready = rcopy2notready.get(primaryUID);
                    if (secondary1UID != null && notready.contains(secondary1UID) == true) {
                        combo.setPrimary2secondary1LinkUp(false);
                    }
                    if (secondary2UID != null && notready.contains(secondary2UID) == true) {
                        combo.setPrimary2secondary2LinkUp(false);
                    }
                }
            }
        }
        
        return comboList;
    }

    /**
     * This method filters out a primary group list.
     */
    private List<TPDBaseObject> filterPrimary(List<TPDBaseObject> list, boolean reversed) {

        // Returns a new list holding PRIMARY groups when reversed is false and PRIMARY_REV groups
        // when it is true; a null input gives an empty list and the input is never changed.
        List<TPDBaseObject> filtered = new ArrayList<TPDBaseObject>();
        if (list == null) {
            return filtered;
        }
        for (TPDBaseObject object : list) {
            TPDRemoteCopyGroup group = (TPDRemoteCopyGroup)object;
            TPDRCopyGroupRole role = group.getRole();
            if (role == TPDRCopyGroupRole.PRIMARY && reversed == false) {
                filtered.add(group);
            } else if (role == TPDRCopyGroupRole.PRIMARY_REV && reversed == true) {
                filtered.add(group);
            }
        }
        return filtered;
    }
    
    /**
     * This method filters out a secondary group list.
     */
    private List<TPDBaseObject> filterSecondary(List<TPDBaseObject> list) {

        // Keeps both SECONDARY and SECONDARY_REV groups in a new list; a null input gives an empty
        // list.
        List<TPDBaseObject> filtered = new ArrayList<TPDBaseObject>();
        if (list == null) {
            return filtered;
        }
        for (TPDBaseObject object : list) {
            TPDRemoteCopyGroup group = (TPDRemoteCopyGroup) object;
            TPDRCopyGroupRole role = group.getRole();
            if (role == TPDRCopyGroupRole.SECONDARY ||
                    role == TPDRCopyGroupRole.SECONDARY_REV) {
                filtered.add(group);
            }
        }
        return filtered;
    }

    /**
     * This method matches primary and secondary groups to a group combo. Matched primary groups are
     * removed from the primary list.
     */
    private void addCombo(String clusterUID, List<TPDRemoteCopyGroupCombo> comboList,
                                List<TPDBaseObject> primaryList, List<TPDBaseObject> secondaryList, boolean noEmpty) {

        // With noEmpty false, as in every call here, each shadow or unmatched primary still gets a
        // single-group combo. A primary matching more than two secondaries gets no combo and stays
        // in primaryList, while those secondaries are already removed from secondaryList.
        Iterator<TPDBaseObject> primaryIt = primaryList.iterator();
        while (primaryIt.hasNext() == true) {
            TPDRemoteCopyGroup primaryGrp = (TPDRemoteCopyGroup) primaryIt.next();
            boolean remove = false;
            // A shadow group gets a combo of its own without searching for secondary groups.
            if (primaryGrp.isShadowObject() && (noEmpty == false)) {
                TPDRemoteCopyGroupCombo combo = 
                        new TPDRemoteCopyGroupCombo(clusterUID, primaryGrp, null);
                combo.setShadowObject(true);
                TPDUidUtil.setUID(clusterUID, combo);
                comboList.add(combo);
                remove = true;
            } else {
                List<TPDRemoteCopyGroup> filtered = findSecondary(primaryGrp, secondaryList);
                if (filtered.size() == 0 && (noEmpty == false)) {
                    TPDRemoteCopyGroupCombo combo = new TPDRemoteCopyGroupCombo(clusterUID, primaryGrp, null);
                    TPDUidUtil.setUID(clusterUID, combo);
                    comboList.add(combo);
                    remove = true;
                } else if (filtered.size() == 1) {
                    TPDRemoteCopyGroupCombo combo = new TPDRemoteCopyGroupCombo(clusterUID, primaryGrp, filtered.get(0));
                    TPDUidUtil.setUID(clusterUID, combo);
                    comboList.add(combo);
                    remove = true;
                } else if (filtered.size() == 2) {
                    TPDRemoteCopyGroupCombo combo = new TPDRemoteCopyGroupCombo(clusterUID, primaryGrp, filtered.get(0), filtered.get(1));
                    TPDUidUtil.setUID(clusterUID, combo);
                    comboList.add(combo);
                    remove = true;
                }
            }
            
            if (remove == true) {
                // The iterator removal takes handled primaries out of the caller's list, which is
                // how round two sees only the PRIMARY_REV groups still unmatched.
                primaryIt.remove();
            }
        }
    }
    
    /**
     * This method finds secondary groups for a primary group
     */
    private List<TPDRemoteCopyGroup> findSecondary(TPDRemoteCopyGroup group, List<TPDBaseObject> secondaryList) {

        // Secondaries on the same array as the group are never partners. Each match is removed
        // from secondaryList as a side effect, which stops one secondary from joining two combos.
        String grpArrayUID = group.getArrayUID();
        List<TPDRemoteCopyGroup> filtered = new ArrayList<TPDRemoteCopyGroup>();
        if (secondaryList != null) {
            Iterator<TPDBaseObject> secondaryIt = secondaryList.iterator();
            while (secondaryIt.hasNext() == true) {
                TPDRemoteCopyGroup secondary = (TPDRemoteCopyGroup) secondaryIt.next();
                String sndArrayUID = secondary.getArrayUID();
                if (TPDStringUtil.nonNullEquals(grpArrayUID, sndArrayUID) == false) {
                    // The group's synchronous-long-distance flag decides whether isMatched checks
                    // roles.
                    if (isMatched(group, secondary, group.isSynchronousLongDistance()) == true) {
                        filtered.add(secondary);
                        secondaryIt.remove();
                    }
                }                
            }
        }
        return filtered;
    }
    
    
    /**
     * This method runs matching process by comparing the original primary and remote names of the groups.
     * In addition, it checks if the target systems of the two groups point to each other.
     */
    private boolean isMatched(TPDRemoteCopyGroup group1, TPDRemoteCopyGroup group2, boolean isSLD) {

        // No role check for SLD groups
        if (!isSLD) {
            // Non-SLD groups must also pass the role pairing check; SLD groups match on names and
            // systems alone.
            if (!isValidRolesNonSLD(group1.getRole(), group2.getRole())) {
                return false;
            }
        }

        // Both the original primary name and the original remote name must be equal for the two
        // groups.
        if (TPDStringUtil.nonNullEquals(
                                    group1.calculateOriginalPrimaryName(), 
                                    group2.calculateOriginalPrimaryName()) == false) {
            return false;
        }
        
        if (TPDStringUtil.nonNullEquals(
                                    group1.calculateOriginalRemoteName(), 
                                    group2.calculateOriginalRemoteName()) == false) {
            return false;
        }
        
        List<TPDRemoteCopyGroupTarget> group1Targets = group1.getTargets();
        List<TPDRemoteCopyGroupTarget> group2Targets = group2.getTargets();
        // A group without a target list can never match.
        if (group1Targets == null || group2Targets == null) {
            return false;
        }
        
        for (TPDRemoteCopyGroupTarget group1Target : group1Targets) {
            long group1localSystem = group1Target.getLocalSystemID();
            long group1targetSystem = group1Target.getTargetSystemID();
            for (TPDRemoteCopyGroupTarget group2Target : group2Targets) {
                long group2localSystem = group2Target.getLocalSystemID();
                long group2targetSystem = group2Target.getTargetSystemID();
                // Example: group1 local 10 with target 20 and group2 local 20 with target 10 match
                // both ways. If group1's target is -1 (unknown), group2 local 20 with target 10
                // still matches through group1's local 10.
                if (group1targetSystem == -1 || group2targetSystem == -1) {
                    // the target system could be unknown so either direction is enough
                    if (group1localSystem == group2targetSystem || group2localSystem == group1targetSystem) {
                        return true;
                    }
                } else {
                    if (group1localSystem == group2targetSystem && group2localSystem == group1targetSystem) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Checks whether the roles of two non-SLD groups may be matched.
     */
    private boolean isValidRolesNonSLD(TPDRCopyGroupRole role1, TPDRCopyGroupRole role2) {
        // Rejects the pairs PRIMARY with SECONDARY_REV and SECONDARY with PRIMARY_REV, in either
        // order; every other pairing, including two PRIMARY groups, is allowed.
        if (role1 == TPDRCopyGroupRole.PRIMARY && role2 == TPDRCopyGroupRole.SECONDARY_REV) {
            return false;
        }

        if (role1 == TPDRCopyGroupRole.SECONDARY && role2 == TPDRCopyGroupRole.PRIMARY_REV) {
            return false;
        }

        if (role2 == TPDRCopyGroupRole.PRIMARY && role1 == TPDRCopyGroupRole.SECONDARY_REV) {
            return false;
        }

        if (role2 == TPDRCopyGroupRole.SECONDARY && role1 == TPDRCopyGroupRole.PRIMARY_REV) {
            return false;
        }
        return true;
    }
    
}
