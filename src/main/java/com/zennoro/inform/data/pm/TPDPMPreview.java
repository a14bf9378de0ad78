package com.zennoro.inform.data.pm;

import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.host.TPDHost;
import com.zennoro.inform.data.objset.TPDObjectSet;
import com.zennoro.inform.data.user.TPDDomain;

import java.util.Collection;

/**
 * Class for the PM copy operations preview.
 *
 */
public class TPDPMPreview {
	
	/** Collection of objects that will move to the peer persona */
	private Collection<TPDBaseObject> objectsWillCopy = null;
	
	/** Collection of objects that will be skipped when moving to the peer persona */
	private Collection<TPDBaseObject> objectsWillSkip = null;
	
	/** Collection of Domain objects that will be created on the peer persona */
	private Collection<TPDDomain> domainsWillCopy = null;
	
	/** Collection of Host objects that will be created on the peer persona */
	private Collection<TPDHost> hostsWillCopy = null;	
	
	/** Collection of Host Sets objects that will be created on the peer persona */
	private Collection<TPDObjectSet> setsWillCopy = null;	
	
	/**
     * Constructor
     * 
     * @param objectsToCopy 	collection of the objects that will move to the peer persona
     */
	public <T extends TPDBaseObject> TPDPMPreview(Collection<T> objectsToCopy) {
		// A null argument leaves the copy collection null rather than empty, so callers must check
		// for null.
		if (objectsToCopy != null) {
			// The unchecked cast shares the caller's collection rather than copying it.
			this.objectsWillCopy = (Collection) objectsToCopy;
		}
	}
	
	/**
	 * Get the Collection of objects that will move to the peer persona
	 * 
	 * @return Collection of objects of type TPDBaseObject.
	 */
	public <T extends TPDBaseObject> Collection<T> getObjectsWillCopy() {
		// The element type is chosen by the caller and not checked; a wrong T fails only on
		// element access with ClassCastException.
		return (Collection) this.objectsWillCopy;
	}
	
	
	/**
	 * Get the Collection of objects that will be skipped when moving to the peer persona
	 * 
	 * @return Collection of objects of type TPDBaseObject.
	 */
	public <T extends TPDBaseObject> Collection<T> getObjectsWillSkip() {
		// Null until setObjectWillSkip is called.
		return (Collection) this.objectsWillSkip;
	}
	
	/**
	 * Get the Collection of Domains that will created on the peer persona
	 * 
	 * @return Collection of objects of type TPDDomain
	 */
	public Collection<TPDDomain> getDomainsWillCopy() {
		// The domain, host and set collections are null until their setters run; the constructor
		// never fills them.
		return this.domainsWillCopy;
	}
	
	
	/**
	 * Get the Collection of Hosts that will created on the peer persona
	 * 
	 * @return Collection of objects of type TPDHost
	 */
	public Collection<TPDHost> getHostsWillCopy() {
		return this.hostsWillCopy;
	}

	
	/**
	 * Get the Collection of Host Sets that will be created on the peer persona
	 * 
	 * @return Collection of objects of type TPDObjectSet
	 */
	public Collection<TPDObjectSet> getSetsWillCopy() {
		return this.setsWillCopy;
	}

	/**
	 * Set the Collection of Objects that will be skipped when creating on the peer persona
	 * 
	 * 
	 * @param objectsWillSkip Collection of objects that will be skipped
	 */
	public <T extends TPDBaseObject> void setObjectWillSkip(Collection<T> objectsWillSkip) {
		// A null argument is stored, clearing any earlier value, unlike the null guard in the
		// constructor.
		this.objectsWillSkip = (Collection) objectsWillSkip;
	}
	
	/**
	 * Set the Collection of Domains that will created on the peer persona
	 * 
	 * 
	 * @param domainsWillCopy Collection of domains that will be created on the peer persona
	 */
	public void setDomainsWillCopy(Collection<TPDDomain> domainsWillCopy) {
		this.domainsWillCopy = domainsWillCopy;
	}
	
	/**
	 * Set the Collection of Hosts that will created on the peer persona
	 * 
	 * 
	 * @param hostsWillCopy Collection of hosts that must be created on the peer persona
	 */
	public void setHostsWillCopy(Collection<TPDHost> hostsWillCopy) {
		this.hostsWillCopy = hostsWillCopy;
	}

	
	/**
	 * Set the Collection of Host Sets that will created on the peer persona
	 * 
	 * 
	 * @param setsWillCopy Collection of host sets that will be created on the peer persona
	 */
	public void setSetsWillCopy(Collection<TPDObjectSet> setsWillCopy) {
		this.setsWillCopy = setsWillCopy;
	}
	
}
