package com.zennoro.inform.data.provisioning;

import com.zennoro.inform.data.base.TPDUpdateable;

/**
 * <p>Passive data object to describe volume CPG space use:<br> 
 * admin, copy, user.</p>
 */
public class TPDVolumeCpgSpace implements TPDUpdateable{
    
    private static final long serialVersionUID = 1L;

    // Default -1 if this field is not reported
    private long admin = -1;
    private long copy = -1;
    private long user = -1;
    
    /**
     * Sets admin space
     * @param admin
     */
    public void setAdmin(long admin) {
        this.admin = admin;
    }

    /**
     * Sets the user space
     * @param user
     */
    public void setUser(long user) {
        this.user = user;
    }

    /**
     * Sets the copy space
     * @param copy
     */
    public void setCopy(long copy) {
        this.copy = copy;
    }

    /**
     * gets the admin space (can be -1)
     * @return long
     */
    public long getAdmin() {
        return admin;
    }

    /**
     * gets the copy space (can be -1)
     * @return long
     */
    public long getCopy() {
        return copy;
    }

    /**
     * gets the user space (can be -1)
     * @return long
     */
    public long getUser() {
        return user;
    }

    @Override
    public boolean equalProperties(Object obj) {
        if (obj == null)
            return false;
        if (!(obj instanceof TPDVolumeCpgSpace))
            return false;

        TPDVolumeCpgSpace other = (TPDVolumeCpgSpace) obj;        
        if (admin != other.admin)
            return false;
        if (copy != other.copy)
            return false;
        if (user != other.user)
            return false;
        return true;
    }

}
