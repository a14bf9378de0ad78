/*
 * Describes an SMB file share: the TPDFileShare base data plus allow and deny permit lists, client
 * lists, audit operations, an offline cache mode and two boolean options. The permit setters take
 * raw lists that may mix "user:value" strings and TPDSmbPermit objects. They rebuild the field
 * from scratch through the private addPermit overloads, which choose the allow or deny list by a
 * flag. The client setters copy their input, trim one trailing comma per entry, and turn null or
 * empty input into null. equalProperties extends the base comparison and treats permit lists as
 * unordered user-to-value maps.
 */
package com.zennoro.inform.data.file;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.zennoro.inform.data.util.TPDCompareUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "@class")
public class TPDSmbShare extends TPDFileShare{

    private static final long serialVersionUID = 1L;

    /**
     * Stays null until setAllowPerms runs. After that it is a fresh ArrayList, which is empty when
     * the setter received null.
     */
    private List<TPDSmbPermit> allowPerms = null;

    private List<TPDSmbPermit> denyPerms = null;

    private boolean           accessBasedEnumeration = false;

    private List<String>      allowClients = null;

    private List<String>      denyClients = null;

    private List<String>      auditOperations = null;

    /**
     * Null means no cache mode is set; setCacheFromString also falls back to null when the text
     * matches no mode.
     */
    private TPDSmbCache       cache = null;

    /**
     * Starts true, whereas accessBasedEnumeration starts false.
     */
    private boolean           continuousAvailability = true;

    public TPDSmbShare(){
        super();
        // Every share built through this constructor reports the SMB protocol without the caller
        // setting it.
        setProtocol(TPDFileShareProtocol.SMB);
    }

    public List<String> getAuditOperations(){
        return auditOperations;
    }

    public void setAuditOperations(List<String> auditOperations){
        this.auditOperations = auditOperations;
    }

    /**
     * @return the allowPerms
     */
    public List<TPDSmbPermit> getAllowPerms(){
        return allowPerms;
    }

    /**
     * @param allowperms the allowPerms to set
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public void setAllowPerms(List allowperms){
        // A new list replaces the old one instead of being appended to, so after two calls only
        // the second input remains. Elements that are neither String nor TPDSmbPermit are skipped
        // without error.
        allowPerms = new ArrayList<TPDSmbPermit>();
        if(allowperms != null){
            for(final Object perm : allowperms){
                if(perm instanceof String){
                    addPermit((String) perm, true);
                }else if(perm instanceof TPDSmbPermit){
                    addPermit((TPDSmbPermit) perm, true);
                }
            }
        }
    }

    private void addPermit(String p, boolean allow){
        // Drops one trailing comma left over from comma-separated input, so "bob:read," parses as
        // user bob with READ. The permit goes to allowPerms when allow is true and to denyPerms
        // otherwise; each public setter creates its target list before calling this method.
        if(p.endsWith(",")){
            p = p.substring(0, p.length() - 1);
        }
        final TPDSmbPermit perm = new TPDSmbPermit(p);
        if(allow){
            allowPerms.add(perm);
        }else{
            denyPerms.add(perm);
        }
    }

    /**
     * Adds the given object itself rather than a copy, so later changes to that permit show up in
     * this share.
     */
    private void addPermit(TPDSmbPermit p, boolean allow){
        if(allow){
            allowPerms.add(p);
        }else{
            denyPerms.add(p);
        }
    }

    /**
     * @return the denyPerms
     */
    public List<TPDSmbPermit> getDenyPerms(){
        return denyPerms;
    }

    /**
     * @param denyperms the denyPerms to set
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public void setDenyPerms(List denyperms){
        denyPerms = new ArrayList<TPDSmbPermit>();
        if(denyperms != null){
            for(final Object perm : denyperms){
                if(perm instanceof String){
                    addPermit((String) perm, false);
                }else if(perm instanceof TPDSmbPermit){
                    addPermit((TPDSmbPermit) perm, false);
                }
            }
        }
    }

    /**
     * @param accessBasedEnumeration the accessBasedEnumeration to set
     */
    public void setAccessBasedEnumeration(boolean accessBasedEnumeration){
        this.accessBasedEnumeration = accessBasedEnumeration;
    }

    /**
     * @return the accessBasedEnumeration
     */
    public boolean getAccessBasedEnumeration(){
        return accessBasedEnumeration;
    }

    /**
     * @return the allowClients
     */
    public List<String> getAllowClients(){
        return allowClients;
    }

    /**
     * @param allowclients the allowClients to set
     */
    public void setAllowClients(List<String> allowclients){
        if(allowclients == null || allowclients.isEmpty()){
            allowClients = null;
        }else{
            allowClients = new ArrayList<String>();
            for(String client : allowclients){
                if(client.endsWith(",")){
                    client = client.substring(0, client.length() - 1);
                }
                allowClients.add(client);
            }
        }
    }

    /**
     * @return the denyClients
     */
    public List<String> getDenyClients(){
        return denyClients;
    }

    /**
     * @param denyclients the denyClients to set
     */
    public void setDenyClients(List<String> denyclients){
        // Applies the same rules as setAllowClients, this time to the deny list.
        if(denyclients == null || denyclients.isEmpty()){
            denyClients = null;
        }else{
            denyClients = new ArrayList<String>();
            for(String client : denyclients){
                if(client.endsWith(",")){
                    client = client.substring(0, client.length() - 1);
                }
                denyClients.add(client);
            }
        }
    }

    /**
     * @return the cache
     */
    public TPDSmbCache getCache(){
        return cache;
    }

    /**
     * @param cache the cache to set
     */
    public void setCache(TPDSmbCache cache){
        this.cache = cache;
    }

    /**
     * @param cache the cache to set
     */
    public void setCacheFromString(String cache){
        // Compares against each mode's toString, which TPDSmbCache builds from a TPDI18N lookup
        // with a key such as TPDSmbCache.AUTO. The input must match that looked-up text, ignoring
        // case; input that matches none of the four modes leaves cache null.
        if(cache.equalsIgnoreCase(TPDSmbCache.AUTO.toString())){
            this.cache = TPDSmbCache.AUTO;
        }else if(cache.equalsIgnoreCase(TPDSmbCache.MANUAL.toString())){
            this.cache = TPDSmbCache.MANUAL;
        }else if(cache.equalsIgnoreCase(TPDSmbCache.OFF.toString())){
            this.cache = TPDSmbCache.OFF;
        }else if(cache.equalsIgnoreCase(TPDSmbCache.OPTIMIZED.toString())){
            this.cache = TPDSmbCache.OPTIMIZED;
        }else{
            this.cache = null;
        }
    }

    /**
     * @return the continuousAvailability
     */
    public boolean isContinuousAvailability(){
        return continuousAvailability;
    }

    /**
     * @param continuousAvailability the continuousAvailability to set
     */
    public void setContinuousAvailability(boolean continuousAvailability){
        this.continuousAvailability = continuousAvailability;
    }

    @Override
    public boolean equalProperties(Object obj){
        if(obj == null){
            return false;
        }
        if(!(obj instanceof TPDSmbShare)){
            return false;
        }
        // Base TPDFileShare properties are checked before any SMB-specific field, and the first
        // mismatch returns false.
        if(!super.equalProperties(obj)){
            return false;
        }

        final TPDSmbShare other = (TPDSmbShare) obj;

        if(!equalPermLists(allowPerms, other.allowPerms)){
            return false;
        }
        if(!equalPermLists(denyPerms, other.denyPerms)){
            return false;
        }
        if(accessBasedEnumeration != other.accessBasedEnumeration){
            return false;
        }
        if(!TPDCompareUtil.equalsString(allowClients, other.allowClients)){
            return false;
        }
        if(!TPDCompareUtil.equalsString(denyClients, other.denyClients)){
            return false;
        }
        if(continuousAvailability != other.continuousAvailability){
            return false;
        }
        // Enum constants compare by identity, and two null caches count as equal.
        if(cache != other.cache){
            return false;
        }
        if(!TPDCompareUtil.equalsString(auditOperations, other.auditOperations)){
            return false;
        }
        return true;
    }

    //perms are not order dependent.
    private boolean equalPermLists(List<TPDSmbPermit> thisPerms, List<TPDSmbPermit> otherPerms){

        // Two null lists are equal, but a null list never equals any list, not even an empty one.
        if(thisPerms == null && otherPerms == null){
            return true;
        }
        if((thisPerms == null && otherPerms != null) || (otherPerms == null && thisPerms != null)){
            return false;
        }

        // Each list becomes a map from user name to permit text, so order is ignored: [alice:READ,
        // bob:CHANGE] equals [bob:CHANGE, alice:READ]. A repeated user keeps only its last value,
        // so [alice:READ, alice:CHANGE] equals [alice:CHANGE].
        final HashMap<String, String> thisMap = new HashMap<String, String>();
        final HashMap<String, String> otherMap = new HashMap<String, String>();

        for(final TPDSmbPermit thisPerm : thisPerms){
            thisMap.put(thisPerm.getUserName(), thisPerm.getPermitValueAsString());
        }
        for(final TPDSmbPermit otherPerm : otherPerms){
            otherMap.put(otherPerm.getUserName(), otherPerm.getPermitValueAsString());
        }

        // Key sets must match exactly, and keys are case-sensitive here, unlike
        // TPDSmbPermit.equals. StringUtils.equals then treats two null permit texts as equal.
        if(!thisMap.keySet().equals(otherMap.keySet())){
            return false;
        }
        for(final String key : thisMap.keySet()){
            if(!StringUtils.equals(thisMap.get(key), otherMap.get(key))){
                return false;
            }
        }
        return true;
    }

    /*
     * (non-Javadoc)
     * @see com.zennoro.inform.data.file.TPDFileShare#toString()
     */
    @Override
    public String toString(){
        final StringBuilder buf = new StringBuilder();

        // The leading and trailing newlines put each share on its own line when several are
        // printed together. Permits print back to back as {user:value} with no separator, and each
        // client or audit entry is followed by a space.
        buf.append("\nSmbShare{name=" + getName() + "; fsp=" + getFspName() + "; vfs=" + getVfsName());
        buf.append("; fstore=" + getFstoreName() + "; dir=" + getShareDir() + "; comment=" + getComment());
        buf.append("; abe=" + getAccessBasedEnumeration());
        buf.append("; cache=" + getCache() + "; contAvail=" + continuousAvailability);
        buf.append("; allowPerms={ ");
        final List<TPDSmbPermit> allowP = getAllowPerms();
        if(allowP != null){
            for(final TPDSmbPermit perm : allowP){
                buf.append(perm.toString());
            }
        }
        buf.append(" }");

        buf.append("; denyPerms={ ");
        final List<TPDSmbPermit> denyP = getDenyPerms();
        if(denyP != null){
            for(final TPDSmbPermit perm : denyP){
                buf.append(perm.toString());
            }
        }
        buf.append(" }");

        buf.append("; allowIPs={ ");
        final List<String> allowIps = getAllowClients();
        if(allowIps != null){
            for(final String client : allowIps){
                buf.append(client + " ");
            }
        }
        buf.append("}");

        buf.append("; denyIPs={ ");
        final List<String> denyIps = getDenyClients();
        if(denyIps != null){
            for(final String client : denyIps){
                buf.append(client + " ");
            }
        }
        buf.append("}");

        buf.append("; audit={ ");
        final List<String> auditValues = getAuditOperations();
        if(auditValues != null){
            for(final String auditOperation : auditValues){
                buf.append(auditOperation + " ");
            }
        }
        buf.append("}");

        buf.append("; ID=" + getID() + "; UID=" + getUID() + "; parentUID=" + getParentUID() + "; arrayUID=" + getArrayUID() + "}\n");

        return buf.toString();
    }
}
