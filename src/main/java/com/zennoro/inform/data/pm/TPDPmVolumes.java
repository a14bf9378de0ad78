package com.zennoro.inform.data.pm;

import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.host.TPDHost;
import com.zennoro.inform.data.objset.TPDObjectSet;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The class encapsulates PM volume information. The result includes
 * imported, importing and admitted preempted volumes on the local InServ,
 * and the not imported volumes of the virtual volume set on the local InServ.
 *
 */
public class TPDPmVolumes {
	/** Mapping between LiveVolume and PreemptedVolume */
	private Map<TPDBaseObject, TPDBaseObject> admitted = null;
	
	/** Mapping between LiveVolume and PreemptedVolume */
	private Map<TPDBaseObject, TPDBaseObject> imported = null;
	
	/** Mapping between LiveVolume and PreemptedVolume */
	private Map<TPDBaseObject, TPDBaseObject> importing = null;
	
	/** Collection of not_imported live volume with be remote */
	private List<TPDBaseObject> notImported = null;
	
	/** Collection of partial admitted hosts containing at least one admitted volumes */
	private List<TPDHost> partialAdmittedHosts = null;
	
	/** Collection of fully admitted hosts containing all volumes in admitted state */
	private List<TPDHost> admittedHosts = null;
	
	/** Collection of partial admitted host sets containing at least one admitted volumes */
	private List<TPDObjectSet> partialAdmittedHostSets = null;
	
	/** Collection of fully admitted host sets containing all volumes in admitted state */
	private List<TPDObjectSet> admittedHostSets = null;
	
	/** Collection of importing hosts to be added into host sets */
	private List<TPDHost> importingHosts = null;
	
	/** Collection of importing host sets */
	private List<TPDObjectSet> importingHostSets = null;
	
	/** Collection of imported hosts to be added into host sets */
	private List<TPDHost> importedHosts = null;
	
	/** Collection of imported host sets */
	private List<TPDObjectSet> importedHostSets = null;
	
	/** Peer Volumes on the remote InServ*/
	private TPDPeerVolumes peerVolumes = null;
	
	
	/**
	 * Constructor
	 * @param admitted		admitted volume records
	 * @param imported		imported volume records
	 * @param importing		importing volume records
	 * @param notImported	not imported volume records
	 * @param peerVolumes	peer volumes on the remote InServ
	 */
	public TPDPmVolumes(Map<TPDBaseObject, TPDBaseObject> admitted,
			Map<TPDBaseObject, TPDBaseObject> imported,
			Map<TPDBaseObject, TPDBaseObject> importing,
			List<TPDBaseObject> notImported,
			TPDPeerVolumes peerVolumes) {
		
		// Each argument is kept only when non-null, so fields given null stay null.
		if (admitted != null) {
			this.admitted = admitted;
		}
		if (imported != null) {
			this.imported = imported;
		}
		if (importing != null) {
			this.importing = importing;
		}
		if (notImported != null) {
			this.notImported = notImported;
		}		
		if (peerVolumes != null) {
			this.peerVolumes = peerVolumes;
		}
	}
	
	/**
	 * Get the admitted volumes.
	 * @return
	 */
	public Map<TPDBaseObject, TPDBaseObject> getAdmitted() {
		return this.admitted;
	}
	
	/**
	 * Get the imported volumes.
	 * @return
	 */
	public Map<TPDBaseObject, TPDBaseObject> getImported() {
		return this.imported;
	}

	/**
	 * Get the importing volumes.
	 * @return
	 */
	public Map<TPDBaseObject, TPDBaseObject> getImporting() {
		return this.importing;
	}
	
	/**
	 * Get the non-imported live volumes.
	 * @return
	 */
	public List<TPDBaseObject> getNotImported() {
		return this.notImported;
	}
	
	/**
	 * Get all peer volumes created or being created.
	 * @return
	 */
	public Map<TPDBaseObject, TPDBaseObject> getPeerVolumes() {
		// A fresh map each call; on a shared live volume key the importing entry overwrites the
		// admitted one.
		Map<TPDBaseObject, TPDBaseObject> all = new HashMap<TPDBaseObject, TPDBaseObject>();
		
		if (admitted != null) {
			all.putAll(admitted);			
		}
		if (importing != null) {
			all.putAll(importing);
		}
		
		return all;
	}
	
	/**
	 * Get peer volumes, plus the imported ones. 
	 * In other words, all remote copies on the remote InServ.
	 * @return
	 */
	public Map<TPDBaseObject, TPDBaseObject> getAllPmVolumes() {
		// The imported entries are applied last, so they override admitted or importing entries
		// for the same live volume.
		Map<TPDBaseObject, TPDBaseObject> all = getPeerVolumes();
		
		if (imported != null) {
			all.putAll(imported);
		}
		
		return all;
	}
	
	/** 
	 * Get Collection of fully admitted hosts containing. Normally 
	 * it is used for imported host disassembles during PM.
	 * @return
	 */
	public List<TPDHost> getAdmittedHosts() {
		return admittedHosts;
	}
	
	/**
	 * Set Collection of fully admitted hosts containing 
	 * @param collection
	 */
	public void setAdmittedHosts(List<TPDHost> collection) {
		// Null arguments are ignored here and in the other guarded setters, so a value once set
		// cannot be cleared back to null.
		if (collection != null) {
			this.admittedHosts = collection;
		}
	}
	
	/** 
	 * Get Collection of fully admitted host sets containing. Normally 
	 * it is used for imported host set disassembles during PM.
	 * @return
	 */
	public List<TPDObjectSet> getAdmittedHostSets() {
		return this.admittedHostSets;
	}
	
	/**
	 * Set Collection of fully admitted host sets containing 
	 * @param collection
	 */
	public void setAdmittedHostSets(List<TPDObjectSet> collection) {
		if (collection != null) {
			this.admittedHostSets = collection;
		}	
	}
	
	/** 
	 * Get Collection of importing hosts, which scan and include more
	 * hosts that it is in the current import operation. Normally 
	 * it is used for adding hosts into Host Sets during PM.
	 * @return
	 */
	public List<TPDHost> getImportingHosts() {
		return this.importingHosts;
	}
	
	/** 
	 * Set Collection of importing hosts, which scan and include more
	 * hosts that it is in the current import operation. Normally 
	 * it is used for adding hosts into Host Sets during PM.
	 * @param collection
	 */
	public void setImportingHosts(List<TPDHost> collection) {
		if (collection != null) {
			this.importingHosts = collection;
		}
	}

	/** Get Collection of importing host sets. */
	public List<TPDObjectSet> getImportingHostSets() {
		return this.importingHostSets;
	}
	
	/** Set Collection of importing host sets. */
	public void setImportingHostSets(List<TPDObjectSet> collection) {
		if (collection != null) {
			this.importingHostSets = collection;
		}	
	}
	
	/**
	 * Get Collection of imported hosts to be added into host sets
	 * @return imported hosts
	 */
	public List<TPDHost> getImportedHosts() {
		return this.importedHosts;
	}
	
	/**
	 * Set the Collection of imported hosts
	 * @param set
	 */
	public void setImportedHosts(List<TPDHost> set) {
		if (set != null) {
			this.importedHosts = set;
		}
	}
	
	/**
	 * Get Collection of imported host sets
	 * @return imported host sets
	 */
	public List<TPDObjectSet> getImportedHostSets() {
		return this.importedHostSets;
	}
	
	/**
	 * Set the Collection of imported host sets
	 * @param set
	 */
	public void setImportedHostSets(List<TPDObjectSet> set) {
		if (set != null) {
			this.importedHostSets = set;
		}
	}

	/** Get Collection of partial admitted hosts containing. */
	public List<TPDHost> getPartialAdmittedHosts() {
		return this.partialAdmittedHosts;
	}
	
	/** Set Collection of partial admitted hosts containing. */
	public void setPartialAdmittedHosts(List<TPDHost> col) {
		// Unlike the guarded setters, null is stored here and can clear the field.
		this.partialAdmittedHosts = col;
	}
	
	/** Get Collection of partial admitted host sets containing. */
	public List<TPDObjectSet> getPartialAdmittedHostSets() {
		return this.partialAdmittedHostSets;
	}
	
	/** Set Collection of partial admitted host sets containing. */
	public void setPartialAdmittedHostSets(List<TPDObjectSet> col) {
		// Null is stored as given, as with the partial admitted hosts setter.
		this.partialAdmittedHostSets = col;
	}
	
	
	/** Get complete information against peer volumes on the remote host */
	public TPDPeerVolumes getTPDPeerVolumes() {
		return this.peerVolumes;
	}
}
