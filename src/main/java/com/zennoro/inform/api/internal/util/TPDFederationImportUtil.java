/*
 * Works out which Fibre Channel ports on one or more storage arrays make up the host and peer port
 * pairs for a federation import, and builds the federation cluster entry for one array.
 * importFederationCluster reads one array's cached peer paths and keeps up to two host and two
 * peer port lpids. When the cluster already has another usable member, it realigns those pairs
 * through getPortsForImportSystems, which relies on detectPortsForSystems. detectPortsForSystems
 * turns every array's cached peer paths into deduplicated peer links and maps each array to its
 * linked FC ports. It then assigns ordered pairs per array through getPortsForImportSingleSystem,
 * or per source/destination array pair in repeated passes. Apart from the static logger, no state
 * is shared: data comes from TPDDataStore and TPDFederationManagerUtil.
 */
package com.zennoro.inform.api.internal.util;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDLpid;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.federation.TPDFederation;
import com.zennoro.inform.data.federation.TPDFederationCluster;
import com.zennoro.inform.data.federation.TPDFederationPeerLink;
import com.zennoro.inform.data.federation.TPDFederationPortPair;
import com.zennoro.inform.data.federation.TPDFederationPortsMap;
import com.zennoro.inform.data.federation.TPDPeer;
import com.zennoro.inform.data.federation.TPDPeerPath;
import com.zennoro.inform.data.federation.op.TPDCreateClusterMember;
import com.zennoro.inform.data.port.TPDFCPort;
import com.zennoro.inform.data.port.TPDPort;
import com.zennoro.inform.data.port.TPDPortType;
import com.zennoro.inform.data.util.TPDCollectionUtil;
import com.zennoro.inform.datastore.TPDDataStore;
import com.zennoro.inform.datastore.immutable.IList;
import com.zennoro.inform.util.TPDI18N;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A utility class for Federation imports. It contains supporting methods to get the port information necessary to import
 * a Federation for an array or set of arrays
 */
public abstract class TPDFederationImportUtil
{
	/**
	 * Records why an import step failed, just before a TPDException is thrown or, in
	 * importFederationCluster, after one is caught and turned into a null result.
	 */
	private static Logger logger = Logger.getLogger(TPDFederationImportUtil.class);

	/**
	 * Import the Federation data for a single storage array based on Inform's understanding of peer connections and port selection rules
	 *
	 * @param arrayUID the array UID for which the Federation is defined
	 * @param cluster the existing representation of the Federation if exists; otherwise, null.
	 * @return the resulting Federation that exists on the array
	 */

	public static TPDFederationCluster importFederationCluster(String arrayUID,
			TPDFederationCluster cluster)
	{
		// Step #1: Validate the arguments
		//
		TPDStorageArray stArray = (TPDStorageArray) TPDDataStore.getInstance().get(arrayUID);
		// A UID the data store cannot resolve yields null, the same result as the later failure
		// paths, so callers must read null as nothing imported.
		if (stArray == null)
			return null;

		// The federation record supplies the name, UUID and comments for a new cluster, and the
		// UUID used to find an existing one.
		TPDFederation federation = TPDFederationManagerUtil.getInstance().getFederation(arrayUID);
		if (federation == null)
			return null;
		// get port list from the cached peer information
		//
		List<TPDLpid> hostPortLpids = new ArrayList<TPDLpid>();
		// Each list holds at most two distinct lpids; the size checks below stop adding at two, so
		// a third path is ignored even if it names a different port.
		List<TPDLpid> peerPortLpids = new ArrayList<TPDLpid>();
		IList<TPDPeer> cachedPeerObjs = TPDDataStore.getInstance().get(TPDPeer.class, arrayUID);

		// Only peers whose type string is "6" contribute paths; every other peer is skipped.
		if (!TPDCollectionUtil.nullOrEmpty(cachedPeerObjs))
		{
			for (TPDBaseObject cachedPeerObj : cachedPeerObjs)
			{
				TPDPeer cachedPeer = (TPDPeer) cachedPeerObj;
				String peerType = cachedPeer.getType();

				if (!peerType.equals("6"))
					continue;
				else
				{
					for (TPDBaseObject cachedPeerPathObj : cachedPeer.getPaths())
					{
						TPDPeerPath cachedPeerPath = (TPDPeerPath) cachedPeerPathObj;
						// Host-port paths feed hostPortLpids and all other paths feed
						// peerPortLpids, each capped at two entries.
						if (cachedPeerPath.getHostPort() && hostPortLpids.size()<2)
						{
							// UnpackLpidList
							List<String> lpids = Arrays.asList(cachedPeerPath.getLpid().toString().split(" "));
							// The lpid's string form is split on spaces and its first three fields
							// are parsed as numbers and rebuilt as a TPDLpid, so that string must
							// hold at least three space-separated numbers.
							TPDLpid hostPortLpid = TPDLpid.build(Long.parseLong(lpids.get(0)),
									Long.parseLong(lpids.get(1)), Long.parseLong(lpids.get(2)));
							// contains relies on TPDLpid equality, so several paths through the
							// same port count once.
							if (!hostPortLpids.contains(hostPortLpid))
								hostPortLpids.add(hostPortLpid);
						}
						else if (!cachedPeerPath.getHostPort() && peerPortLpids.size()<2)
						{
							// UnpackLpidList
							List<String> lpids = Arrays.asList(cachedPeerPath.getLpid().toString().split(" "));
							TPDLpid peerPortLpid = TPDLpid.build(Long.parseLong(lpids.get(0)),
									Long.parseLong(lpids.get(1)), Long.parseLong(lpids.get(2)));
							if (!peerPortLpids.contains(peerPortLpid))
								peerPortLpids.add(peerPortLpid);
						}
						// stop once two host and two peer ports are found
						if(hostPortLpids.size() >= 2 && peerPortLpids.size() >=2)
							break;
					}
					// Breaking the outer loop as well means later peers are never examined; the
					// order of peers in the cache decides which ports are chosen.
					if(hostPortLpids.size() >= 2 && peerPortLpids.size() >=2)
						break;
				}
			} //for cached peers
		}

		// Build the host and peer port pairs from the collected lpids
		//
		TPDFederationPortPair hostPortPair = null;
		TPDFederationPortPair peerPortPair = null;
		// With fewer than two host lpids no host pair is built; the member can still be created
		// with a null host pair as long as a peer pair exists.
		if (hostPortLpids.size() >=2)
		{
			// The pair follows the order of the list getPorts returns; indexing 0 and 1 assumes
			// both lpids resolved to FC ports.
			List<TPDPort> tpdHostPorts = stArray.getPorts(hostPortLpids, TPDPortType.FC);
			hostPortPair = new TPDFederationPortPair(tpdHostPorts.get(0), tpdHostPorts.get(1));
		}
		if (peerPortLpids.size() >=2)
		{
			List<TPDPort> tpdPeerPorts = stArray.getPorts(peerPortLpids, TPDPortType.FC);
			peerPortPair = new TPDFederationPortPair(tpdPeerPorts.get(0), tpdPeerPorts.get(1));
		}

		/*
		 * Step #2: Create an instance of TPDFederationCluster if does not exist already
		 */

		if (cluster == null)
		{
			// look for an existing in-memory representation of the
			// TPDFederationCluster
			IList<TPDFederationCluster> clusters = TPDDataStore.getInstance().get(TPDFederationCluster.class);
			// Matching is by federation UUID, so a call with a null cluster can still pick up an
			// existing in-memory cluster and then take the realignment path in step 4.
			for (TPDFederationCluster cls : clusters)
			{
				if (cls.getFedUUID().equals(federation.getFedUUID()))
				{
					cluster = cls;
					break;
				}
			}
		}

		TPDFederationCluster.Builder clusterBuilder = null;
		// The builder either starts fresh from the federation's name, UUID and comments, or copies
		// the existing cluster so that its members are kept and this array is added to them.
		if (cluster == null)
		{
			// didn't find an existing TPDFederationCluster represenation
			clusterBuilder = TPDFederationCluster.newBuilder().init(federation.getName(), federation.getFedUUID());
			clusterBuilder.setComments(federation.getComments());
		} else
		{
			// found an existing TPDFederation Cluster. Retain and add the
			// new data
			clusterBuilder = TPDFederationCluster.newBuilder(cluster);
		}

		// Step #3: Nothing to import without a peer port pair
		if (peerPortPair == null)
		{
			// The builder prepared above is discarded here, so no cluster is built or returned for
			// this array.
			return null;
		}

		try {

			// Step #4: If the cluster already exists, align our port pairs with another
			//          federated system of the cluster - if such a system exists

			if (cluster != null)
			{
				// This array goes first, followed by at most one other federated member;
				// getPortsForImportSystems is run on that set.
				List<TPDStorageArray> arrays = new ArrayList<TPDStorageArray>();
				arrays.add(stArray);
				TPDLpid fedPeerPort = null;
				TPDLpid fedHostPort = null;
				TPDStorageArray fedArray = null;
				String fedArrayUID = null;
				if (cluster.getFederatedSystemUIDs() != null
						&& !cluster.getFederatedSystemUIDs().isEmpty())
				{
					// Members missing from the data store, or lacking peer or host port lists, are
					// skipped; the first usable member in the cluster's list is taken.
					for (String arrUID : cluster.getFederatedSystemUIDs())
					{
						fedArray = (TPDStorageArray) TPDDataStore.getInstance().get(arrUID);
						if (fedArray == null || fedArray.getPeerPorts() == null
								|| fedArray.getHostPorts() == null)
						{
							continue;
						} else
						{
							// The ports the cluster already records for that member are the
							// reference used below to decide the order of this array's pairs.
							fedPeerPort = cluster.getFederatedSystem(arrUID).getPeerPort().getPortLpid();
							fedHostPort = cluster.getFederatedSystem(arrUID).getHostPort().getPortLpid();
							arrays.add(fedArray);
							fedArrayUID = arrUID;
							break; // use the first usable federated system found
						}
					}
				}

				// fedArrayUID stays null when the cluster lists no members or none is usable; the
				// pairs from step 1 are then used unchanged.
				if (fedArrayUID == null)
				{
					// there was actually no other system that exists in the
					// Federation group. So import as if from scratch
					TPDCreateClusterMember clusterMember =
							new TPDCreateClusterMember(stArray, peerPortPair, hostPortPair);
					clusterBuilder.addFederatedSystem(clusterMember);
					return clusterBuilder.build();
				}
				// There was an other federated system
				TPDFederationPortsMap portMap = getPortsForImportSystems(arrays);

				if (portMap == null)
					return null;

				// This array's host pair is aligned to the other member's peer pair. If that
				// member's first available peer pair starts with its recorded peer port, the
				// computed host pair is kept; otherwise its two ports are swapped. Example:
				// recorded peer P1 and map pair (P1,P2) keep (H1,H2); map pair (P2,P1) gives
				// (H2,H1).
				if (portMap.getAvailHostPortPairs() != null
						&& (portMap.getAvailHostPortPairs().get(stArray.getArrayUID()) != null))
				{
					if (portMap.getAvailPeerPortPairs() != null
							&& portMap.getAvailPeerPortPairs().get(fedArrayUID) != null)
					{
						// checking for cross match situation (P1 & P2, P2 & P1)
						if (portMap.getAvailPeerPortPairs().get(fedArrayUID).get(0)
								.getPort().getLpid().equals(fedPeerPort))
						{
							hostPortPair = portMap.getAvailHostPortPairs().get(stArray.getArrayUID()).get(0);
						} else
						{
							TPDPort hostPort = portMap.getAvailHostPortPairs().get(stArray.getArrayUID())
									.get(0).getPairedPort();
							TPDPort hostPairedPort = portMap.getAvailHostPortPairs().get(stArray.getArrayUID())
									.get(0).getPort();
							hostPortPair = new TPDFederationPortPair(hostPort, hostPairedPort);
						}
					}
				}

				// Mirror of the host rule: this array's peer pair is ordered by whether the other
				// member's first host pair starts with that member's recorded host port.
				if (portMap.getAvailPeerPortPairs() != null
						&& portMap.getAvailPeerPortPairs().get(stArray.getArrayUID()) != null)
				{
					if (portMap.getAvailHostPortPairs() != null
							&& portMap.getAvailHostPortPairs().get(fedArrayUID) != null)
					{
						// checking for cross match situation (P1 & P2, P2 & P1)
						if (portMap.getAvailHostPortPairs().get(fedArrayUID).get(0)
								.getPort().getLpid().equals(fedHostPort))
						{
							peerPortPair = portMap.getAvailPeerPortPairs().get(stArray.getArrayUID()).get(0);
						} else
						{
							TPDPort peerPort = portMap.getAvailPeerPortPairs().get(stArray.getArrayUID())
									.get(0).getPairedPort();
							TPDPort peerPairedPort = portMap.getAvailPeerPortPairs().get(stArray.getArrayUID())
									.get(0).getPort();
							peerPortPair = new TPDFederationPortPair(peerPort, peerPairedPort);
						}
					}
				}

				// Each pair is either the realigned one from the port map or, where the map lacked
				// an entry, the one built in step 1.
				TPDCreateClusterMember clusterMember = new TPDCreateClusterMember(stArray, peerPortPair, hostPortPair);
				clusterBuilder.addFederatedSystem(clusterMember);
			} else
			{
				// No cluster existed, so the new cluster gets this array as the member added by
				// this call.
				TPDCreateClusterMember clusterMember = new TPDCreateClusterMember(stArray, peerPortPair, hostPortPair);
				clusterBuilder.addFederatedSystem(clusterMember);
			}

		} catch (TPDException e) {
			// The error is only logged; the caller sees null and gets no exception.
			logger.error("importFederationCluster(): " + e.getMessage());
			return null;
		}

		return clusterBuilder.build();
	}


	/**
	 * Get port pairs for a single storage array to import Federation
	 *
	 * @param stArray the storage array for which the Federation import is being performed
	 * @param peerLinks list of peer connections for certain Federation that the 'stArray' participates in
	 * @param arrayPortsMap map of all Federation participant storage arrays and the lists of TPDPort object for each array
	 * @return TPDFederationPortsMap object that contains host and peer port pairs that are used for federation import
	 */

	public static TPDFederationPortsMap getPortsForImportSingleSystem(TPDStorageArray stArray,
			List<TPDFederationPeerLink> peerLinks, Map<String, List<TPDPort>> arrayPortsMap) throws TPDException
	{
		// Each result map holds at most one entry, keyed by this array's UID, with a one-element
		// list.
		TPDFederationPortPair hostPortPair = null;
		TPDFederationPortPair peerPortPair = null;
		List<TPDFederationPortPair> hostPortPairList = new ArrayList<TPDFederationPortPair>();
		List<TPDFederationPortPair> peerPortPairList = new ArrayList<TPDFederationPortPair>();
		Map<String, List<TPDFederationPortPair>> availHostPortPairs = new HashMap<String, List<TPDFederationPortPair>>();
		Map<String, List<TPDFederationPortPair>> availPeerPortPairs = new HashMap<String, List<TPDFederationPortPair>>();

		// Collect all ports connected to peer from the peer link; then further
		// filter them by checking whether the port pair can be revealed.
		String srcArrayUID = stArray.getArrayUID();
		List<TPDLpid> hostLpids = new ArrayList<TPDLpid>();
		List<TPDLpid> peerLpids = new ArrayList<TPDLpid>();
		// peerLinks is null when detectPortsForSystems found no links; both lpid lists then stay
		// empty and rule 2 falls back to the array's own peer ports.
		if (peerLinks != null && !peerLinks.isEmpty())
		{
			for (TPDFederationPeerLink plink : peerLinks)
			{
				// A link with this array as source contributes its host port; a link with this
				// array as destination contributes its peer port.
				if (plink.getSrcArrayUID().equals(srcArrayUID)) {
					hostLpids.add(plink.getHostPort());
				}
				if (plink.getDstArrayUID().equals(srcArrayUID)) {
					peerLpids.add(plink.getPeerPort());
				}
			}
		}
		if (!hostLpids.isEmpty()) {
			// removeDuplicates changes the list in place and leaves it in HashSet order, which is
			// why the pair order is fixed afterwards by node number rather than by list position.
			hostLpids = removeDuplicates(hostLpids);
		}
		if (!peerLpids.isEmpty()) {
			peerLpids = removeDuplicates(peerLpids);
		}

		TPDPort hostPort = null;
		TPDPort hostPairedPort = null;
		TPDPort peerPort = null;
		TPDPort peerPairedPort = null;

		// rule1 - order the host port pair by node number
		if (hostLpids.size() == 2)
		{
			// getPort searches only this array's entry in arrayPortsMap. A null arrayPortsMap
			// never reaches here, because the lpid lists are then empty.
			hostPort = getPort(hostLpids.get(0), srcArrayUID, arrayPortsMap);
			hostPairedPort = getPort(hostLpids.get(1), srcArrayUID,
					arrayPortsMap);

			if (hostPort != null && hostPairedPort != null) {
				// The lower node goes first: lpids on nodes 3 and 1 give (port on node 1, port on
				// node 3). Equal nodes take the else branch, which puts the second lpid first. Any
				// count other than exactly two gives no host pair and no error.
				if (hostLpids.get(0).getNode() < hostLpids.get(1).getNode())
				{
					hostPortPair = new TPDFederationPortPair(hostPort,
							hostPairedPort);
				} else
				{
					hostPortPair = new TPDFederationPortPair(hostPairedPort,
							hostPort);
				}
			}
		}

		// rule2 - peer ports must be on partner nodes; order them by node number
		if (peerLpids.size() == 2)
		{
			peerPort = getPort(peerLpids.get(0), srcArrayUID, arrayPortsMap);
			peerPairedPort = getPort(peerLpids.get(1), srcArrayUID,
					arrayPortsMap);

			if (peerPort != null && peerPairedPort != null) {
				// XOR equals 1 only for nodes that differ in just the lowest bit. Nodes 2 and 3
				// give 1 and are paired; nodes 1 and 2 give 3, so no peer pair is built.
				if ((peerLpids.get(0).getNode() ^ peerLpids.get(1).getNode()) == 1)
				{
					if (peerLpids.get(0).getNode() < peerLpids.get(1)
							.getNode())
					{
						peerPortPair = new TPDFederationPortPair(peerPort,
								peerPairedPort);
					} else
					{
						peerPortPair = new TPDFederationPortPair(
								peerPairedPort, peerPort);
					}

				}
			}
		} else
		{
			// The fallback runs whenever the link-derived peer count is not exactly two, including
			// three or more. The array's own peer port list must then hold exactly two ports, or a
			// TPDException is thrown. A null or empty list just leaves no peer pair.
			List<TPDFCPort> peerPorts = stArray.getPeerPorts();
			if (peerPorts != null && !peerPorts.isEmpty())
			{
				if (peerPorts.size() !=2)
				{
					logger.error("getPortsForImportSingleSystem(): cannot decide original peer ports to restore federation for system: "
							+ stArray.getName());

					String message = TPDI18N.formatWithBundle("LOCALIZED_API",
							"Error.NO_ORIGINAL_PORTS_FOR_FEDERATION_RESTORE",
							new Object[] { stArray.getName() });

					// The localized message names the array so the user can tell which system
					// lacks usable peer ports.
					throw new TPDException(message);
				}
				if ((peerPorts.get(0).getLpid().getNode()
						^ peerPorts.get(1).getLpid().getNode()) == 1)
				{
					if (peerPorts.get(0).getLpid().getNode() < peerPorts
							.get(1).getLpid().getNode())
					{
						peerPortPair = new TPDFederationPortPair(
								peerPorts.get(0), peerPorts.get(1));
					} else
					{
						peerPortPair = new TPDFederationPortPair(
								peerPorts.get(1), peerPorts.get(0));
					}

				}
			}
		} // end of rule2


		// Only pairs that were built are stored, so an array can end up with a host entry, a peer
		// entry, both or neither.
		if (hostPortPair != null) {
			hostPortPairList.add(hostPortPair);
			availHostPortPairs.put(srcArrayUID, hostPortPairList);
		}

		if (peerPortPair != null) {
			peerPortPairList.add(peerPortPair);
			availPeerPortPairs.put(srcArrayUID, peerPortPairList);
		}

		// Only the two availability maps are filled; the remaining constructor arguments are
		// passed as null.
		return new TPDFederationPortsMap(availHostPortPairs, availPeerPortPairs, null, null, null);
	}

	/**
	 * Get port pairs for a list of storage arrays to import Federation
	 *
	 * @param arrays the storage arrays for which the Federation import is being performed
	 * @return TPDFederationPortsMap object that contains host and peer port pairs that are used for federation import
	 */

	public static TPDFederationPortsMap getPortsForImportSystems(List<TPDStorageArray> arrays) throws TPDException {

		// detectPortsForSystems returns null only when several arrays have no peer links at all;
		// that case becomes an exception here.
		TPDFederationPortsMap portMap = detectPortsForSystems(arrays);

		if (portMap == null) {
			logger.error("getPortsForImportSystems(): Cannot get peer connections for systems");

			String errString = TPDI18N.getLocalizedString("Error.NO_PEERLINK_FEDERATIONRESTORE");

			throw new TPDException(errString);
		}

		// A single array skips the completeness checks below, so its map may lack a host or a peer
		// pair.
		if (arrays.size() == 1) {
			return portMap;
		}

		Map<String, List<TPDFederationPortPair>> availHostPortPairs = portMap.getAvailHostPortPairs();
		Map<String, List<TPDFederationPortPair>> availPeerPortPairs = portMap.getAvailPeerPortPairs();

		if (availHostPortPairs == null || availPeerPortPairs == null
				|| availHostPortPairs.isEmpty() || availPeerPortPairs.isEmpty()) {
			logger.error("getPortsForImportSystems(): Cannot get original ports for systems");

			String errString = TPDI18N.getLocalizedString("Error.NO_PEERLINK_FEDERATIONRESTORE");

			throw new TPDException(errString);
		}

		// With several arrays, each input array must have both a host and a peer entry; the first
		// one found missing throws with that array's name.
		for (TPDStorageArray aArray : arrays) {
			String arrayUID = aArray.getArrayUID();

			if (!availHostPortPairs.containsKey(arrayUID)) {
				logger.error("getPortsForImportSystems(): cannot find original host ports to restore federation for system: "
						+ aArray.getName());

				String message = TPDI18N.formatWithBundle("LOCALIZED_API",
						"Error.NO_ORIGINAL_PORTS_FOR_FEDERATION_RESTORE",
						new Object[] { aArray.getName() });

				throw new TPDException(message);
			}

			if (!availPeerPortPairs.containsKey(arrayUID)) {
				logger.error("getPortsForImportSystems(): cannot find original peer ports to restore federation for system: "
						+ aArray.getName());

				String message = TPDI18N.formatWithBundle("LOCALIZED_API",
						"Error.NO_ORIGINAL_PORTS_FOR_FEDERATION_RESTORE",
						new Object[] { aArray.getName() });

				throw new TPDException(message);
			}
		}


		return portMap;
	}


	/**
	 * Collects peer links for all given arrays, then assigns ordered pairs. A single array is
	 * delegated to getPortsForImportSingleSystem, arrays without a peer in the set are handled one
	 * at a time, and the remaining linked arrays are paired across repeated passes.
	 */
	public static TPDFederationPortsMap detectPortsForSystems(List<TPDStorageArray> arrays) throws TPDException
	{
		List<TPDFederationPeerLink> peerLinks = new ArrayList<TPDFederationPeerLink>();
		peerLinks = getPeerLinksForSystems(arrays);

		// With no links, a single array still gets the fallback from its own peer ports, while
		// several arrays give null.
		if (peerLinks.isEmpty()) {
			if (arrays.size() == 1) {
				return getPortsForImportSingleSystem(arrays.get(0), null, null);
			} else {
				logger.info("No peer links found.");
				return null;
			}
		}

		// Create the port attrib map that is used in the later operations
		Map<String, List<TPDPort>> arrayPortsMap = new HashMap<String, List<TPDPort>>();
		// Each array UID maps to the FC ports resolved from lpids where the array is a link source
		// (host port) or destination (peer port). Arrays with no links or no resolved ports get no
		// entry, so getPort returns null for them.
		for (TPDStorageArray array : arrays) {
			String arrayUID = array.getArrayUID();
			List<TPDLpid> lpidList = new ArrayList<TPDLpid>();

			for (TPDFederationPeerLink plink : peerLinks) {
				if (plink.getSrcArrayUID().equals(arrayUID)) {
					lpidList.add(plink.getHostPort());
				}
				if (plink.getDstArrayUID().equals(arrayUID)) {
					lpidList.add(plink.getPeerPort());
				}
			}

			if (lpidList.isEmpty()) {
				continue;
			}

			lpidList = removeDuplicates(lpidList);

			List<TPDPort> tpdPorts = array.getPorts(lpidList, TPDPortType.FC);
			if (tpdPorts.isEmpty()) {
				continue;
			}

			arrayPortsMap.put(arrayUID, tpdPorts);
		}

		if (arrays.size() == 1) {
			return getPortsForImportSingleSystem(arrays.get(0), peerLinks, arrayPortsMap);
		}

		List<String> allArrayUIDs = new ArrayList<String>();
		for (TPDStorageArray array : arrays) {
			allArrayUIDs.add(array.getArrayUID());
		}


		Map<String, List<TPDFederationPortPair>> availHostPortPairs
				= new HashMap<String, List<TPDFederationPortPair>>();
		Map<String, List<TPDFederationPortPair>> availPeerPortPairs
				= new HashMap<String, List<TPDFederationPortPair>>();

		List<TPDStorageArray> linkedArrays = new ArrayList<TPDStorageArray>();

		// First we process systems that have no peer among the given systems.
		for (TPDStorageArray array : arrays) {
			String arrayUID = array.getArrayUID();

			// hasPeer consults the manager's peer list rather than peerLinks; an array with a
			// type-"6" peer among this call's arrays is deferred to the pairwise pass.
			if (hasPeer(arrayUID, allArrayUIDs)) {
				linkedArrays.add(array);
				continue;
			}

			// Any TPDException from the fallback peer-port check propagates out of this method.
			TPDFederationPortsMap oneArrayMap =
					getPortsForImportSingleSystem(array, peerLinks, arrayPortsMap);
			if (oneArrayMap == null) {
				continue;
			}
			if (oneArrayMap.getAvailHostPortPairs() != null
					&&!oneArrayMap.getAvailHostPortPairs().isEmpty()
					&& (oneArrayMap.getAvailHostPortPairs().get(arrayUID)) != null) {
				availHostPortPairs.put(arrayUID, oneArrayMap.getAvailHostPortPairs().get(arrayUID));
			}
			if (oneArrayMap.getAvailPeerPortPairs() != null
					&& !oneArrayMap.getAvailPeerPortPairs().isEmpty()
					&& (oneArrayMap.getAvailPeerPortPairs().get(arrayUID)) != null) {
				availPeerPortPairs.put(arrayUID, oneArrayMap.getAvailPeerPortPairs().get(arrayUID));
			}
		}

		// When every array was isolated, the per-array results are already complete.
		if (TPDCollectionUtil.nullOrEmpty(linkedArrays)) {
			return new TPDFederationPortsMap(availHostPortPairs, availPeerPortPairs, null, null, null);
		}

		// Then we check each pair of the source/destination arrays
		TPDPort hostPort = null;
		TPDPort hostPairedPort = null;
		TPDPort peerPort = null;
		TPDPort peerPairedPort = null;

		TPDFederationPortPair hostPortPair = null;
		TPDFederationPortPair peerPortPair = null;
		List<TPDFederationPortPair> hostPortPairList = null;
		List<TPDFederationPortPair> peerPortPairList = null;

		// Repeat until nothing is skipped or the skip count stops changing
		int skipCount_sav = 0;
		int skipCount = 0;
		// Each pass walks every ordered (source, destination) pair of linked arrays, so both
		// directions between two arrays are tried.
		while (true) {
			skipCount = 0;
			for (TPDStorageArray sArray : linkedArrays) {
				String srcArrayUID = sArray.getArrayUID();

				for (TPDStorageArray dArray : linkedArrays) {
					String dstArrayUID = dArray.getArrayUID();
					if (srcArrayUID.equals(dstArrayUID)) {
						continue;
					}

					// The pair is already settled once the source has a host pair and the
					// destination has a peer pair.
					if (availHostPortPairs.containsKey(srcArrayUID)
							&& availPeerPortPairs.containsKey(dstArrayUID)) {
						continue;
					}

					List<TPDLpid> hostLpids = new ArrayList<TPDLpid>();
					List<TPDLpid> peerLpids = new ArrayList<TPDLpid>();
					// Only links running from this source to this destination count, and at least
					// two are needed.
					for (TPDFederationPeerLink plink : peerLinks) {
						if (plink.getSrcArrayUID().equals(srcArrayUID)
								&& plink.getDstArrayUID().equals(dstArrayUID)) {
							hostLpids.add(plink.getHostPort());
							peerLpids.add(plink.getPeerPort());
						}
					}

					if (hostLpids.size() < 2 || peerLpids.size() < 2) {
						continue;
					}

					List<TPDLpid> peerPortAndPartnerPort = new ArrayList<TPDLpid>();
					List<TPDLpid> hostPortAndPartnerPort = new ArrayList<TPDLpid>();
					// This picks two peer lpids on partner nodes, even node first, together with
					// the host lpids of the links that reach them; both output lists then hold two
					// entries.
					if (!findPossiblePartnerLpids(peerLpids, peerPortAndPartnerPort,
							hostPortAndPartnerPort, srcArrayUID, dstArrayUID, peerLinks)) {
						continue;
					}
					peerPort = getPort(peerPortAndPartnerPort.get(0), dstArrayUID,
							arrayPortsMap);
					peerPairedPort = getPort(peerPortAndPartnerPort.get(1), dstArrayUID,
							arrayPortsMap);
					if (peerPort == null || peerPairedPort == null) {
						continue;
					}

					hostPort = getPort(hostPortAndPartnerPort.get(0), srcArrayUID, arrayPortsMap);
					hostPairedPort = getPort(hostPortAndPartnerPort.get(1), srcArrayUID,
							arrayPortsMap);
					if (hostPort == null || hostPairedPort == null) {
						continue;
					}

					hostPortPair = null;
					peerPortPair = null;

					hostPortPairList = new ArrayList<TPDFederationPortPair>();
					peerPortPairList = new ArrayList<TPDFederationPortPair>();

					TPDFederationPortPair existPair = null;

					// Decide the pair order from a pair already assigned to either system;
					// if neither side can decide it yet, count a skip and retry in a later pass.
					if (availHostPortPairs.containsKey(srcArrayUID)) {

						// The source's host pair is already fixed, so the peer pair copies its
						// orientation: same order keeps the peers as found, reversed order swaps
						// them, and unrelated ports assign nothing. Example: existing (H1,H2) with
						// found hosts (H2,H1) and peers (P1,P2) gives (P2,P1).
						existPair = availHostPortPairs.get(srcArrayUID).get(0);

						if (existPair.getPort().equals(hostPort)
								&& existPair.getPairedPort().equals(hostPairedPort)) {
							peerPortPair = new TPDFederationPortPair(peerPort, peerPairedPort);
						} else if (existPair.getPort().equals(hostPairedPort)
								&& existPair.getPairedPort().equals(hostPort)) {
							peerPortPair = new TPDFederationPortPair(peerPairedPort, peerPort);
						} else {
							continue;
						}
					} else if (availPeerPortPairs.containsKey(dstArrayUID)) {

						// Mirror case: the destination's peer pair fixes the orientation of the
						// source's host pair.
						existPair = availPeerPortPairs.get(dstArrayUID).get(0);

						if (existPair.getPort().equals(peerPort)
								&& existPair.getPairedPort().equals(peerPairedPort)) {
							hostPortPair = new TPDFederationPortPair(hostPort, hostPairedPort);
						} else if (existPair.getPort().equals(peerPairedPort)
								&& existPair.getPairedPort().equals(peerPort)) {
							hostPortPair = new TPDFederationPortPair(hostPairedPort, hostPort);
						} else {
							continue;
						}
					} else if ((!availHostPortPairs.containsKey(dstArrayUID)
							&& !availPeerPortPairs.containsKey(srcArrayUID))
							|| getPeers(srcArrayUID, allArrayUIDs).size() == 1) {
						// With neither side decided, both pairs are taken in found order when the
						// destination holds no host pair and the source no peer pair yet, or when
						// the source has exactly one peer in the set. Otherwise the pair is
						// counted as a skip and retried on the next pass.
						hostPortPair = new TPDFederationPortPair(hostPort, hostPairedPort);
						peerPortPair = new TPDFederationPortPair(peerPort, peerPairedPort);
					} else {
						skipCount++;
						continue;
					}

					if (hostPortPair != null) {
						hostPortPairList.add(hostPortPair);
						// Only the side decided in this iteration is written; the other map keeps
						// its existing entry.
						availHostPortPairs.put(srcArrayUID, hostPortPairList);
					}
					if (peerPortPair != null) {
						peerPortPairList.add(peerPortPair);
						availPeerPortPairs.put(dstArrayUID, peerPortPairList);
					}
				}
			}

			// The loop stops when a pass skips nothing or skips as many pairs as the previous
			// pass, which is taken as no progress. Example: skips of 2, then 1, then 1 end the
			// loop after the third pass.
			if (skipCount == 0 || skipCount == skipCount_sav) {
				break;
			}
			skipCount_sav = skipCount;
		}

		// Pairs still undecided leave gaps in the maps, which getPortsForImportSystems reports as
		// missing ports.
		return new TPDFederationPortsMap(availHostPortPairs, availPeerPortPairs, null, null, null);
	}

	/**
	 * Returns the node WWN of each type-"6" peer of sArrayUID that exactly equals one of
	 * arrayUIDs; an array with no peers gives an empty list.
	 */
	private static List<String> getPeers(String sArrayUID,
			List<String> arrayUIDs)
	{
		List<String> myPeers = new ArrayList<String>();
		IList<TPDPeer> peers = TPDFederationManagerUtil.getInstance().getPeers(sArrayUID);
		if (TPDCollectionUtil.nullOrEmpty(peers))
		{
			return myPeers;
		}

		for (TPDPeer peer : peers)
		{
			if (peer.getType().equals("6")) {
				if (arrayUIDs.contains(peer.getNodewwn())) {
					myPeers.add(peer.getNodewwn());
				}
			}
		}
		return myPeers;
	}

	/**
	 * True when at least one peer of the array is among the given UIDs.
	 */
	private static boolean hasPeer(String sArrayUID, List<String> arrayUIDs)
	{
		List<String> myPeers = getPeers(sArrayUID, arrayUIDs);
		if (TPDCollectionUtil.nullOrEmpty(myPeers)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Each cached path gives at most one directed link. A host-port path links this array to the
	 * peer, with the peer-side port built from characters of the path WWN's hex form. Any other
	 * path links the peer to this array. Peers are used whatever their type, and peerLinkExist
	 * keeps a link seen from both arrays only once.
	 */
	private static List<TPDFederationPeerLink> getPeerLinksForSystems(List<TPDStorageArray> arrays)
	{
		List<TPDFederationPeerLink>peerLinks = new ArrayList<TPDFederationPeerLink>();

		for (TPDStorageArray stArray : arrays)
		{
			List<TPDLpid> hostPortLpids = new ArrayList<TPDLpid>();
			List<TPDLpid> peerPortLpids = new ArrayList<TPDLpid>();
			IList<TPDPeer> cachedPeers = TPDDataStore.getInstance().get(TPDPeer.class, stArray.getArrayUID());
			if (TPDCollectionUtil.nullOrEmpty(cachedPeers)) {
				continue;
			}

			for (TPDPeer cachedPeer : cachedPeers)
			{
				// Paths are handled in lpid order, so links are added in a stable order for each
				// peer.
				List<TPDPeerPath> sortedPeerPath = getSortedPeerPath(cachedPeer.getPaths());
				for (TPDPeerPath cachedPeerPath : sortedPeerPath)
				{
					if (cachedPeerPath.getHostPort())
					{
						List<String> lpids =
								Arrays.asList(cachedPeerPath.getLpid().toString().split(" "));
						TPDLpid hostPortLpid = TPDLpid.build(Long.parseLong(lpids.get(0)),
								Long.parseLong(lpids.get(1)), Long.parseLong(lpids.get(2)));
						// The WWN's hex form must have at least eleven characters; only host-side
						// paths are filtered on its character at index 10.
						Character peerIndicator =
								cachedPeerPath.getWwn().toString(16).charAt(10);
						if (peerIndicator != '0')
						{
							// skip paths whose WWN indicator digit is not '0'
							continue;
						}
						// node, slot and port digits are taken from the WWN
						String dLpids = cachedPeerPath.getWwn().toString(16).substring(1, 4);
						// Each of the three characters is parsed on its own as a decimal digit.
						TPDLpid dstPortLpid = TPDLpid.build(
								Long.parseLong(String.valueOf(dLpids.charAt(0))),
								Long.parseLong(String.valueOf(dLpids.charAt(1))),
								Long.parseLong(String.valueOf(dLpids.charAt(2))));
						// The peer's node WWN is uppercased before use as the destination array
						// UID.
						String dstArrayUID = cachedPeer.getNodewwn().toString().toUpperCase();

						if(!peerLinkExist(peerLinks, stArray.getArrayUID(),
								dstArrayUID, hostPortLpid, dstPortLpid))
						{
							TPDFederationPeerLink peerLink =
									TPDFederationPeerLink.newBuilder().init(
											stArray.getArrayUID(), dstArrayUID,
											hostPortLpid, dstPortLpid).build();
							peerLinks.add(peerLink);
						}
					} else
					{
						// PeerPort
						List<String> lpids =
								Arrays.asList(cachedPeerPath.getLpid().toString().split(" "));
						TPDLpid peerPortLpid = TPDLpid.build(Long.parseLong(lpids.get(0)),
								Long.parseLong(lpids.get(1)), Long.parseLong(lpids.get(2)));

						// node, slot and port digits are taken from the WWN
						String sLpids = cachedPeerPath.getWwn().toString(16).substring(1, 4);
						TPDLpid srcPortLpid = TPDLpid.build(
								Long.parseLong(String.valueOf(sLpids.charAt(0))),
								Long.parseLong(String.valueOf(sLpids.charAt(1))),
								Long.parseLong(String.valueOf(sLpids.charAt(2))));
						// For a peer-side path the remote array is the source and this array is
						// the destination, with ports placed accordingly.
						String srcArrayUID = cachedPeer.getNodewwn().toString().toUpperCase();
						if(!peerLinkExist(peerLinks, srcArrayUID, stArray.getArrayUID(),
								srcPortLpid, peerPortLpid))
						{
							TPDFederationPeerLink peerLink =
									TPDFederationPeerLink.newBuilder().init(
											srcArrayUID, stArray.getArrayUID(),
											srcPortLpid, peerPortLpid).build();
							peerLinks.add(peerLink);
						}
					}
				} // end path
			} // end peer
		} // end system

		return peerLinks;
	}

	/**
	 * Sorts a copy by lpid, so the peer's own path list is never reordered.
	 */
	private static List<TPDPeerPath> getSortedPeerPath(List<TPDPeerPath> paths)
	{
		Comparator<TPDPeerPath> tpdPeerPathComparator = new Comparator<TPDPeerPath>() {
			@Override
			public int compare(TPDPeerPath p1, TPDPeerPath p2) {
				return p1.getLpid().compareTo(p2.getLpid());
			}
		};

		List<TPDPeerPath> pathsResult = new CopyOnWriteArrayList<TPDPeerPath>(paths);

		Collections.sort(pathsResult, tpdPeerPathComparator);

		return pathsResult;
	}

	/**
	 * A link matches only when source, destination, host port and peer port all match, so the same
	 * ports in the opposite direction form a separate link.
	 */
	private static boolean peerLinkExist (List<TPDFederationPeerLink> peerLinks,
			String srcArrayUID, String dstArrayUID, TPDLpid hLpid, TPDLpid pLpid)
	{
		if (TPDCollectionUtil.nullOrEmpty(peerLinks)) return false;

		for (TPDFederationPeerLink pl : peerLinks)
		{
			if (pl.getSrcArrayUID().equals(srcArrayUID)
					&& pl.getDstArrayUID().equals(dstArrayUID)
					&& pl.getHostPort().equals(hLpid)
					&& pl.getPeerPort().equals(pLpid))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns null when the array has no entry in portMap or none of its ports carries the lpid.
	 */
	private static TPDPort getPort(TPDLpid lpid, String arrayUID,
			Map<String, List<TPDPort>> portMap)
	{
		List<TPDPort> ports = portMap.get(arrayUID);
		if (ports == null || ports.isEmpty())
			return null;
		for (TPDPort port : ports)
		{
			if(port.getLpid().equals(lpid))
				return port;
		}

		return null;
	}

	/**
	 * Empties and refills the caller's list rather than making a new one, so the caller's
	 * reference sees the deduplicated content in HashSet order.
	 */
	private static List<TPDLpid> removeDuplicates(List<TPDLpid> lpidList)
	{
		Set<TPDLpid> lpidSet = new HashSet<TPDLpid>();
		lpidSet.addAll(lpidList);
		lpidList.clear();
		lpidList.addAll(lpidSet);

		return lpidList;
	}

	/**
	 * Returns the host port of the first source-to-destination link that ends at peerLpid, or null
	 * when no such link exists.
	 */
	private static TPDLpid getPeerLinkHostPortLpid(TPDLpid peerLpid,
			String srcArrayUID, String dstArrayUID,
			List<TPDFederationPeerLink> plinks)
	{
		for (TPDFederationPeerLink pl : plinks)
		{
			if (pl.getSrcArrayUID().equals(srcArrayUID)
					&& pl.getDstArrayUID().equals(dstArrayUID)
					&& pl.getPeerPort().equals(peerLpid))
			{
				return pl.getHostPort();
			}
		}

		return null;
	}

	/**
	 * Returns true for the first two peer lpids on partner nodes whose links both have host ports.
	 * It fills peerLpidPair with them, even node first, and hostLpidPair with their host lpids in
	 * matching order; it returns false when no such combination exists.
	 */
	private static boolean findPossiblePartnerLpids(
			List<TPDLpid> allPeerLpids, List<TPDLpid> peerLpidPair,
			List<TPDLpid> hostLpidPair, String srcArrayUID,
			String dstArrayUID, List<TPDFederationPeerLink> plinks)
	{

		for (TPDLpid lpid : allPeerLpids) {
			long lpidNode = lpid.getNode();
			long partnerNode = -1;
			// The partner node differs only in the lowest bit: node 4 pairs with 5 and node 5 with
			// 4.
			if ((lpidNode & 1) == 0) {
				partnerNode = lpidNode + 1;
			} else {
				partnerNode = lpidNode - 1;
			}

			for (TPDLpid otherLpid : allPeerLpids) {
				if (otherLpid.getNode() != partnerNode) {
					continue;
				}

				List<TPDLpid> lpids = new ArrayList<TPDLpid>();
				// The even-node lpid always comes first: a node-1 lpid matched with a node-0 lpid
				// gives [node 0, node 1].
				if ((lpidNode & 1) == 0) {
					lpids.add(lpid);
					lpids.add(otherLpid);
				} else {
					lpids.add(otherLpid);
					lpids.add(lpid);
				}

				TPDLpid hostLpid = getPeerLinkHostPortLpid(lpids.get(0), srcArrayUID,
						dstArrayUID, plinks);
				TPDLpid hostPairLpid = getPeerLinkHostPortLpid(lpids.get(1), srcArrayUID,
						dstArrayUID, plinks);
				// If either peer port has no host link from this source, the next candidate
				// partner is tried.
				if (hostLpid == null || hostPairLpid == null) {
					continue;
				}
				peerLpidPair.add(lpids.get(0));
				peerLpidPair.add(lpids.get(1));

				hostLpidPair.add(hostLpid);
				hostLpidPair.add(hostPairLpid);

				return true;
			}
		}

		return false;
	}
}
