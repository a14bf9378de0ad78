package com.zennoro.inform.data.pm;

import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.host.TPDHost;
import com.zennoro.inform.data.objset.TPDObjectSet;
import com.zennoro.inform.data.provisioning.TPDVolume;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Every collection may be null when the constructor received null, so getters can return null.
 */
public class TPDPeerVolumes {
	/** clustered hosts */
	private Collection<Set<TPDHost>> hostClusters = null;
	
	/** host to peer volume map */
	private Map<TPDBaseObject, Set<TPDBaseObject>> hostToPeerVolume = null;

	/** host set to peer volume map */
	private Map<TPDBaseObject, Set<TPDBaseObject>> hostSetToPeerVolume = null;
	
	/** collection of offline peer volumes */
	private Set<TPDBaseObject> offlinePeerVolumes = null;
	
	/** collection of online peer volumes */
	private Set<TPDBaseObject> onlinePeerVolumes = null;
	
	/**
	 * Collection of peer volumes that are not importing,
	 * but belonging to objects to be migrated.
	 */
	private Set<TPDBaseObject> admittedPeerVolumes = null;
	
	/** collection of importing peer volumes */
	private Set<TPDBaseObject> importingPeerVolumes = null;
	
	/**
	 * Constructor
	 * 
	 * @param hostClusters			clustered host collection
	 * @param hostToPeerVolume 		host to peer volume map
	 * @param hostSetToPeerVolume 	host set to peer volume map
	 * @param offlinePeerVolumes 	collection of offline peer volumes
	 * @param onlinePeerVolumes 	collection of online peer volumes
	 * @param admittedPeerVolumes 	collection of admitted peer volumes
	 * @param importingPeerVolumes 	collection of importing peer volumes
	 */
	public TPDPeerVolumes(Collection<Set<TPDHost>> hostClusters, 
			Map<TPDBaseObject, Set<TPDBaseObject>> hostToPeerVolume,
			Map<TPDBaseObject, Set<TPDBaseObject>> hostSetToPeerVolume,
			Set<TPDBaseObject> offlinePeerVolumes,
			Set<TPDBaseObject> onlinePeerVolumes,
			Set<TPDBaseObject> admittedPeerVolumes, 
			Set<TPDBaseObject> importingPeerVolumes) {
		
		if (hostClusters != null) {
			this.hostClusters = hostClusters;
		}
		if (hostToPeerVolume != null) {
			this.hostToPeerVolume = hostToPeerVolume;
		}		
		
		if (hostSetToPeerVolume != null) {
			this.hostSetToPeerVolume = hostSetToPeerVolume; 
		}
		
		if (offlinePeerVolumes != null) {
			this.offlinePeerVolumes = offlinePeerVolumes;
		}
		if (onlinePeerVolumes != null) {
			this.onlinePeerVolumes = onlinePeerVolumes;
		}

		if (admittedPeerVolumes != null) {
			this.admittedPeerVolumes = admittedPeerVolumes;
		}
		if (importingPeerVolumes != null) {
			this.importingPeerVolumes = importingPeerVolumes;
		}
	}
	
	/**
	 * Get the clustered hosts
	 * @return
	 */
	public Collection<Set<TPDHost>> getHostClusters() {
		return this.hostClusters;
	}
	
	/**
	 * Get the peer volumes created for host cluster
	 * @param cluster
	 * @return peer volumes exported to this host cluster, null otherwise 
	 */
	public Set<TPDBaseObject> getVolumesForHostCluster(Set<TPDBaseObject> cluster) {
		// The set is built before the null check so that each host's volumes can be merged;
		// overlapping volumes appear once.
		Set<TPDBaseObject> vols = new HashSet<TPDBaseObject>();

		// Null is returned, not an empty set, when there is no cluster or no host map.
		if (cluster == null || hostToPeerVolume == null) {
			return null;
		}
		
		for (TPDBaseObject obj : cluster) {
			// Hosts missing from the map are skipped, not treated as an error.
			Set<TPDBaseObject> volSet = hostToPeerVolume.get(obj);
			if (volSet != null) {
				vols.addAll(volSet);
			}	
		}
		
		// return null when no volumes were found
		return vols.isEmpty() ? null : vols;
	}
	
	/**
	 * Get the host to peer volume map.
	 * @return
	 */
	public Map<TPDBaseObject, Set<TPDBaseObject>> getHostToPeerVolume() {
		return this.hostToPeerVolume;
	}
	
	/**
	 * Get the host-set to peer volume map.
	 * @return
	 */
	public Map<TPDBaseObject, Set<TPDBaseObject>> getHostSetToPeerVolume() {
		return this.hostSetToPeerVolume;
	}
	

	/**
	 * Get the offline peer volumes.
	 * @return
	 */
	public Set<TPDBaseObject> getOfflinePeerVolumes() {
		return this.offlinePeerVolumes;
	}
	
	/**
	 * Get the online peer volumes.
	 * @return
	 */
	public Set<TPDBaseObject> getOnlinePeerVolumes() {
		return this.onlinePeerVolumes;
	}
	
	/**
	 * Get the admitted peer volumes. Admitted volumes is the set volumes
	 * were used during a previous migration (so already exist in the DST persona),
	 * but are not belonging to objects to be migrated. Admitted volumes can 
	 * be re-used during a migration.
	 * @return
	 */
	public Set<TPDBaseObject> getAdmittedPeerVolumes() {
		return this.admittedPeerVolumes;
	}
	
	/**
	 * Get the importing peer volumes.
	 * @return
	 */
	public Set<TPDBaseObject> getImportingPeerVolumes() {
		return this.importingPeerVolumes;
	}
	
	/**
	 * Return the peer migration type of the object.
	 * @param obj
	 * @return the peer migration type, UNKNOWN if peer volumes are all importing/imported 
	 * 			or do not exists
	 */
	public TPDPMType getMigrationType(TPDBaseObject obj) {
		// For an object that is both a host and an object set, the set map lookup wins because it
		// runs second.
		Set<TPDBaseObject> peerVols = null;
		
		if (obj instanceof TPDHost && this.hostToPeerVolume != null) {
			peerVols = this.hostToPeerVolume.get(obj);
		}
		
		if (obj instanceof TPDObjectSet && this.hostSetToPeerVolume != null) {
			peerVols = this.hostSetToPeerVolume.get(obj);
		}
		
		if (peerVols != null) {
			for (TPDBaseObject peerVolObj : peerVols) {
				// Every peer volume must be a TPDVolume, or this cast throws ClassCastException; a
				// null PM type throws on equals.
				TPDPMType type = ((TPDVolume) peerVolObj).getPMType();
				
				// The first known type wins; iteration order over a set decides when volumes
				// disagree.
				if (!type.equals(TPDPMType.UNKNOWN)) {
					return type;
				}
			}
		}
		
		return TPDPMType.UNKNOWN;
	}
	
	/**
	 * Return the peer migration type of clustered objects.
	 * @param clusteredHosts
	 * @return the peer migration type of clustered objects, 
	 * 		   UNKNOWN if no peer volumes exist or are all importing/imported
	 */
	public TPDPMType getMigrationType(Set<TPDBaseObject> clusteredHosts) {
		
		// A null or empty set gives UNKNOWN; the first host with a known type decides the result.
		if (clusteredHosts != null) {
			for (TPDBaseObject host : clusteredHosts) {
				TPDPMType type = getMigrationType(host);
				
				if (!type.equals(TPDPMType.UNKNOWN)) {
					return type;
				}
			}
		}
		
		return TPDPMType.UNKNOWN;
	}
}
