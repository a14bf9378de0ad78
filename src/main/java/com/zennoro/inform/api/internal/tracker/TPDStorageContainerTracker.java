/*
 * Keeps storage containers, their virtual machines and their vvols linked to each other in the
 * data store, one array at a time. updateStorageContainer_SC runs on a fresh container list and
 * updateStorageContainer_VM on a fresh VM set. Each reads the other side from the data store,
 * links VMs and containers through updateStorageContainerVMs, tags vvols with container UIDs
 * through updateStorageContainerVvols, and puts the changed lists back. Both entry points hold the
 * same ReentrantLock, so two updates never interleave.
 */
package com.zennoro.inform.api.internal.tracker;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.data.base.TPDOverallState;
import com.zennoro.inform.data.util.TPDCollectionUtil;
import com.zennoro.inform.data.vvol.TPDStorageContainer;
import com.zennoro.inform.data.vvol.TPDVirtualMachine;
import com.zennoro.inform.data.vvol.TPDVvol;
import com.zennoro.inform.datastore.TPDDataStore;
import com.zennoro.inform.datastore.TPDDataStoreInterface;
import com.zennoro.inform.datastore.immutable.IList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang3.StringUtils;

/**
 * Object responsible for keeping store of storage containers state.
 */
public final class TPDStorageContainerTracker
{

	//======================================================================
	/**
	 * Singleton holder class.
	 */
	private static class SingletonHolder
	{
		/**
		 * The JVM builds INSTANCE when SingletonHolder is first used, which is on the first
		 * getInstance call. Class initialization guarantees it is built only once.
		 */
		private static final TPDStorageContainerTracker INSTANCE = new TPDStorageContainerTracker();
	}

	public static TPDStorageContainerTracker getInstance()
	{
		return TPDStorageContainerTracker.SingletonHolder.INSTANCE;
	}

	//======================================================================

	private ReentrantLock scLock = null;
	protected TPDDataStoreInterface dataStore = null;
	private Logger logger = null;

	private TPDStorageContainerTracker()
	{
		scLock = new ReentrantLock();
		dataStore = TPDDataStore.getInstance();
		logger = Logger.getLogger(TPDStorageContainerTracker.class);
	}

	/**
	 * Containers are linked and stored only when the array already has VMs. Vvols are tagged
	 * whenever the array has vvols, whatever the VM step did. A null or empty list returns without
	 * changing anything.
	 */
	public void updateStorageContainer_SC(String arrayUID, List<TPDStorageContainer> vvolSCs)
	{
		scLock.lock();
		try
		{
			if (TPDCollectionUtil.nullOrEmpty(vvolSCs))
			{
				return;
			}

			// map new components accordingly to the object that contain them
			IList<TPDVirtualMachine> vvolVMs = dataStore.get(TPDVirtualMachine.class, arrayUID);
			if (!TPDCollectionUtil.nullOrEmpty(vvolVMs))
			{
				updateStorageContainerVMs(vvolSCs, vvolVMs);

				// store
				dataStore.put(vvolSCs);
			}

			IList<TPDVvol> vvols = dataStore.get(TPDVvol.class, arrayUID);
			if (!TPDCollectionUtil.nullOrEmpty(vvols))
			{
				updateStorageContainerVvols(vvolSCs, vvols);

				// store
				dataStore.put(vvols.cloneList());
			}
		}
		finally
		{
			scLock.unlock();
		}
	}

	/**
	 * Returns without storing anything if the array has no containers. When vvolVMs is null or
	 * empty, the containers are still stored, with no VM members and UNKNOWN state.
	 */
	public void updateStorageContainer_VM(String arrayUID, Iterable<TPDVirtualMachine> vvolVMs)
	{
		scLock.lock();
		try
		{

			List<TPDStorageContainer> vvolSCs = dataStore.get(TPDStorageContainer.class, arrayUID).cloneList();
			if (TPDCollectionUtil.nullOrEmpty(vvolSCs))
			{
				return;
			}

			// reset the vm members and overall state
			for (TPDStorageContainer sc : vvolSCs)
			{
				sc.setVmMembers(null);
				// The reset is needed because the linking step only raises state toward the worst
				// VM state and only sets members for containers that have VMs. Without it, a
				// container whose VMs left would keep stale members and state.
				sc.setOverallState(TPDOverallState.UNKNOWN);
			}

			if (!TPDCollectionUtil.nullOrEmpty(vvolVMs))
			{
				updateStorageContainerVMs(vvolSCs, vvolVMs);
			}

			dataStore.put(vvolSCs);

			IList<TPDVvol> vvols = dataStore.get(TPDVvol.class, arrayUID);
			if (!TPDCollectionUtil.nullOrEmpty(vvols))
			{
				updateStorageContainerVvols(vvolSCs, vvols);

				// store
				dataStore.put(vvols.cloneList());
			}

		}
		finally
		{
			scLock.unlock();
		}
	}

	/**
	 * Works in three passes. The first indexes containers by UUID and by vvol name. The second
	 * records each VM under every container UUID it lists and rebuilds its UID list. The third
	 * gives each matched container its member VM names and the worst member state.
	 */
	private void updateStorageContainerVMs(List<TPDStorageContainer> vvolSCs, Iterable<TPDVirtualMachine> vvolVMs)
	{
		final Map<String, TPDStorageContainer> scMap = 
			new HashMap<String, TPDStorageContainer>(vvolSCs.size());
		
		final Map<String, TPDStorageContainer> vvolMap = 
			new HashMap<String, TPDStorageContainer>();

		final Map<String, List<TPDVirtualMachine>> scMembersMap = 
			new HashMap<String, List<TPDVirtualMachine>>();

		for (TPDStorageContainer sc : vvolSCs)
		{
			scMap.put(sc.getUUID(), sc);

			// build vvol map
			if (!TPDCollectionUtil.nullOrEmpty(sc.getVvolMembers()))
			{
				for (String member : sc.getVvolMembers())
				{
					// If two containers list the same vvol name, the container visited last wins.
					vvolMap.put(member, sc);
				}
			}
		}

		for (TPDVirtualMachine vm : vvolVMs)
		{
			vm.clearStorageContainerUIDs();

			if (!TPDCollectionUtil.nullOrEmpty(vm.getStorageContainerUUIDs()))
			{
				for (String storageContainerUUID : vm.getStorageContainerUUIDs())
				{
					// build list of vms for sc
					List<TPDVirtualMachine> scMembers = scMembersMap.get(storageContainerUUID);
					if (scMembers == null)
					{
						scMembers = new ArrayList<TPDVirtualMachine>();
						scMembers.add(vm);
						scMembersMap.put(storageContainerUUID, scMembers);
					}
					else
					{
						scMembers.add(vm);
					}

					TPDStorageContainer sc = scMap.get(storageContainerUUID);
					if (sc != null)
					{
						vm.addStorageContainerUID(sc.getUID());
					}
					else
					{ // no sc
						// The null keeps one UID entry per UUID visited, in the same order.
						vm.addStorageContainerUID(null);
					}
				}
			}

			// associate the vvols' storage containers and rc group info with the vm
			for (TPDVvol vvol : vm.getVvols())
			{
				if (vvolMap.containsKey(vvol.getName()))
				{
					TPDStorageContainer sc = vvolMap.get(vvol.getName());

					// sync the vm's storage container list
					if (!vm.getStorageContainerUUIDs().contains(sc.getUUID()))
					{
						// A container found only through a vvol is not added to scMembersMap. That
						// VM therefore does not count toward the container's members or state.
						vm.addStorageContainerUUID(sc.getUUID());
						vm.addStorageContainerUID(sc.getUID());
					}
				}

				// add rc group info to vm
				if (StringUtils.isNotEmpty(vvol.getRemoteCopyGroupName()))
				{
					// Each vvol in a remote copy group appends one entry to each of these four
					// lists, even when several vvols share a group.
					vm.addRemoteCopyGroupName(vvol.getRemoteCopyGroupName());
					vm.addRemoteCopyRole(vvol.getRemoteCopyRole());
					vm.addRemoteCopyStatus(vvol.getRemoteCopyStatus());
					vm.addRemoteCopyLastSyncTime(vvol.getRemoteCopyLastSyncTime());
				}
			}
		}

		for (Map.Entry<String, List<TPDVirtualMachine>> entry : scMembersMap.entrySet())
		{

			final TPDStorageContainer sc = scMap.get(entry.getKey());

			List<TPDVirtualMachine> scMembers = entry.getValue();

			if (sc != null && !TPDCollectionUtil.nullOrEmpty(scMembers))
			{
				List<String> scMemberNames = new ArrayList<String>(scMembers.size());

				for (TPDVirtualMachine vm : scMembers)
				{
					if (vm.getOverallState().worseThan(sc.getOverallState()))
					{
						sc.setOverallState(vm.getOverallState());
					}
					scMemberNames.add(vm.getName());
				}

				sc.setVmMembers(scMemberNames);
			}
		}
	}

	/**
	 * Vvols whose names no container lists keep their current storageContainerUID. A name listed
	 * by two containers takes the later container's UID.
	 */
	private void updateStorageContainerVvols(List<TPDStorageContainer> vvolSCs, IList<TPDVvol> vvols)
	{
		final Map<String, String> vvol2ScMap = new HashMap<String, String>();
		
		for (TPDStorageContainer vvolSC : vvolSCs)
		{
			if (!TPDCollectionUtil.nullOrEmpty(vvolSC.getVvolMembers()))
			{
				for (String vvolName : vvolSC.getVvolMembers())
				{
					vvol2ScMap.put(vvolName, vvolSC.getUID());
				}
			}
		}

		for (TPDVvol vvol : vvols)
		{
			if (vvol2ScMap.containsKey(vvol.getName()))
			{
				vvol.setStorageContainerUID(vvol2ScMap.get(vvol.getName()));
			}
		}
	}

}
