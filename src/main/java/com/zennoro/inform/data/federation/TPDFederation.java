/*
 * Holds one federation's identity, free-text comments and two maps of member systems and migration
 * sources, each keyed by array UID, and builds list views of them on demand. Most map access is
 * synchronized on the federation object itself, which lets update lock the source federation while
 * it copies that federation's maps. Members can be replaced as a whole from member records, which
 * are wrapped into systems, or added one at a time. Removal never drops the federation's own array
 * UID. equalProperties compares the identity, comments and both maps, and reports false if the
 * comparison throws.
 */
package com.zennoro.inform.data.federation;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.util.TPDCollectionUtil;
import com.zennoro.inform.data.util.TPDCompareUtil;
import com.zennoro.inform.util.TPDStringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class TPDFederation extends TPDBaseObject 
{
    private static final long serialVersionUID = 1L;
    
    /*
     * Federation UUID 
     */
    private String fedUUID                          = null;
    private String   comments                       = null;   
    /**
     * Keyed by each system's array UID, so adding a second system with the same UID replaces the
     * first; update swaps in a copied map rather than setting it to null.
     */
    private Map<String, TPDFedSystem> fedMembersMap   = new HashMap<String, TPDFedSystem>();
    /**
     * Stays null until setMigrationSources or update supplies a map; every reader treats null the
     * same as empty.
     */
    private Map<String, TPDFedSystem> migrationSourcesMap = null;
    /**
     * Defaults to the time the object was constructed, not to the time of any later change.
     */
    private Calendar lastModifiedDate               = Calendar.getInstance();
    
    public TPDFederation() 
    {     
    }

	public TPDFederation(String name) 
	{
		this.name = name;
	}
	
    public TPDFederation(String UID, String parentUID) 
    {
        super(UID, parentUID);
      
    }

    public String getFedUUID() 
    {
        return fedUUID;
    }

    public void setFedUUID(String fedUUID) 
    {
        this.fedUUID = fedUUID;
    }

    public String getComments() 
    {
        return comments;
    }

    public void setComments(String comments) 
    {
        this.comments = comments;
    }
    
    public synchronized List<TPDFedSystem> getFedMembers() 
    {   
        // An empty map yields the shared immutable empty list; otherwise the caller gets a fresh
        // copy in HashMap iteration order, so its order is not the insertion order.
        if(fedMembersMap.isEmpty())
        {
        	return Collections.emptyList();
        }
        
        return new ArrayList<TPDFedSystem>(fedMembersMap.values());   
    }

    public synchronized void setFedMembers(List<TPDFedMember> fedMembers) 
    {
    	// Clearing before the null check means that passing null or an empty list removes every
    	// member.
    	fedMembersMap.clear();
        
        if(TPDCollectionUtil.nullOrEmpty(fedMembers))
        {
        	return;
        }
        
        for(TPDFedMember fedMember : fedMembers)
        {
    		// If two records share an array UID, the later one in the list wins.
    		fedMembersMap.put(fedMember.getArrayUID(), new TPDFedSystem(fedMember));    
        }       
    }
    
    public synchronized TPDFedSystem getFedSystem(String arrayUID)
    {
    	return fedMembersMap.get(arrayUID);    
    }
    
    public synchronized void addFedMember(TPDFedSystem fedMember)
    {
    	if (fedMember == null) 
    	{
    		return;
    	}
    	
    	fedMembersMap.put(fedMember.getArrayUID(), fedMember);    
    }
    
    public synchronized void removeFedMember(String memberArrayUID)
    {    	
    	// A null or empty UID is ignored rather than looked up.
    	if (StringUtils.isEmpty(memberArrayUID)) 
    	{
    		return;
    	}
    	
    	// The entry for the federation's own array, the UID inherited from the base object, is
    	// kept, so createBeforeSSMC30 can still find it.
    	if(memberArrayUID.equals(arrayUID))
    	{
    		return;
    	}
    	
    	fedMembersMap.remove(memberArrayUID);
    }
    
    public synchronized List<TPDFedSystem> getMigrationSources()
    {
    	if(migrationSourcesMap != null && !migrationSourcesMap.isEmpty())
    	{
    		return new ArrayList<TPDFedSystem>(migrationSourcesMap.values());
    	}
    
        return Collections.emptyList();
    }

    public synchronized void setMigrationSources(List<TPDFedSystem> migrationSources) 
    {
    	// The map is created on the first call even when the list is empty, so after that
    	// containsMigrationSource consults an empty map instead of a null one.
    	if(migrationSourcesMap == null)
    	{
    		migrationSourcesMap = new HashMap<String, TPDFedSystem>();
    	}
    	
    	migrationSourcesMap.clear();
    	
    	if(TPDCollectionUtil.nullOrEmpty(migrationSources))
        {
        	return;
        }
    	
    	for(TPDFedSystem mig : migrationSources)
    	{
    		migrationSourcesMap.put(mig.getArrayUID(), mig );    		
    	}   	
    }

    public Calendar getLastModifiedDate() 
    {
        return lastModifiedDate;
    }

    public void setLastModifiedDate(Calendar lastModifiedDate) 
    {
        this.lastModifiedDate = lastModifiedDate;
    }
    
    public boolean containsFedMember(String arrayUID)
    {
    	return fedMembersMap.containsKey(arrayUID);
    }
    
	public boolean containsMigrationSource(String arrayUID)
	{
		if (migrationSourcesMap == null) {
			return false;
		}

		return migrationSourcesMap.containsKey(arrayUID);
	}
	
	/**
	 * Federations created before SSMC 3.0 have no paired federation port information.
	 * 
	 * @return whether this federation has no member entry for its own array, or that entry
	 * has neither host ports nor peer ports
	 */
	public boolean createBeforeSSMC30()
	{
		// getFedSystem takes this object's lock for the lookup; the port lists are then read
		// without it.
		TPDFedSystem fed = getFedSystem(getArrayUID());
		return (fed == null || (TPDCollectionUtil.nullOrEmpty(fed.getHostPorts()) && TPDCollectionUtil.nullOrEmpty(fed.getPeerPorts())));
	}
	
    @Override
    public void update(final Object obj) 
    {

        if (obj == null)
        {
            return;
        }

        // Unlike equalProperties, which returns false, an object of the wrong type makes this
        // method throw, while null is silently ignored.
        if (!(obj instanceof TPDFederation))
        {
            throw new IllegalArgumentException("Invalid object " + obj.getClass().getName());
        }

        super.update(obj);

        TPDFederation other = (TPDFederation)obj;
        this.fedUUID = other.fedUUID;
        this.comments = other.comments;
        // Copies the other object's maps, so later changes to one federation's members do not
        // show in the other.
        synchronized (other)
        {
            this.fedMembersMap = new HashMap<String, TPDFedSystem>(other.fedMembersMap);
            this.migrationSourcesMap = other.migrationSourcesMap == null ? null : new HashMap<String, TPDFedSystem>(other.migrationSourcesMap);
        }
        // The Calendar is assigned by reference, so both federations hold the same instance.
        this.lastModifiedDate = other.lastModifiedDate;
    }
    
    /**
     * Partial equality, compare federation properties.
     * 
     */
    @Override
    public boolean equalProperties(final Object obj)
    {
        if (obj == null)
        {
            return false;
        }        
        if (!(obj instanceof TPDFederation))
        {
            return false;
        }
        if (!super.equalProperties(obj))
        {
            return false;
        }
        TPDFederation other = (TPDFederation)obj;
        try
        {
	        if (!StringUtils.equals(fedUUID, other.fedUUID))
	        {
	            return false;
	        }
	        if (!TPDStringUtil.nullOrEmptyEquals(comments, other.comments))
	        {
	            return false;
	        }
	        // Each getFedMembers call takes its own object's lock in turn and compares copied
	        // lists, never the live maps.
	        if (!TPDCompareUtil.equals(getFedMembers(), other.getFedMembers()))
	        {
	            return false;
	        }
	        if (!TPDCompareUtil.equals(getMigrationSources(), other.getMigrationSources()))
	        {
	            return false;
	        }
        }
        catch (Exception e)
        {
            // Any exception raised while comparing is logged with this federation's name and
            // treated as unequal.
            Logger.getLogger(TPDFederation.class).error("Error in equalsProperties for " + getName(), e);
            return false;
        }
        return true;
    }
}
