/*
 * Pairs a user name with an SMB permission level, built from a "user:value" string, from both
 * parts directly, or through setters. The string constructor and setPermitValueFromString both
 * upper-case the value before the enum lookup, but only the setter maps an unrecognised value to
 * UNKNOWN. equalProperties matches user names exactly, while equals and hashCode ignore case, so
 * hash-based collections treat "Alice" and "alice" with the same permit as one entry.
 */
package com.zennoro.inform.data.file;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.zennoro.inform.data.base.TPDUpdateable;

import java.util.Objects;

@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "@class")
public class TPDSmbPermit implements TPDUpdateable{

    private static final long serialVersionUID = 1L;

    private String            userName         = null;

    private TPDSmbPermitValue permitValue      = null;

    public TPDSmbPermit(){
        super();
    }

    /**
     * @param perm a permit in the form "user:value"
     */
    public TPDSmbPermit(String perm){
        super();

        // split(":") breaks the text at every colon and drops trailing empty pieces. "bob:read"
        // gives user bob with READ, while "bob" or "bob:" leaves permitValue null. A value piece
        // that names no constant throws IllegalArgumentException from valueOf.
        final String[] permPieces = perm.split(":");
        if(permPieces.length > 0 && permPieces[0] != null){
            userName = permPieces[0];
        }else{
            userName = null;
        }
        if(permPieces.length > 1 && permPieces[1] != null){
            permitValue = TPDSmbPermitValue.valueOf(permPieces[1].toUpperCase());
        }else{
            permitValue = null;
        }
    }

    public TPDSmbPermit(String username, TPDSmbPermitValue permitvalue){
        userName = username;
        permitValue = permitvalue;
    }

    /**
     * @return the userName
     */
    public String getUserName(){
        return userName;
    }

    /**
     * @param username the userName to set
     */
    public void setUserName(String username){
        userName = username;
    }

    public TPDSmbPermitValue getPermitValue(){
        return permitValue;
    }

    /**
     * Returns the enum's toString, which is text that TPDSmbPermitValue looks up through TPDI18N,
     * so it is not necessarily the constant name. Returns null when no value is set.
     */
    public String getPermitValueAsString(){
        if(permitValue == null){
            return null;
        }else{
            return permitValue.toString();
        }
    }

    public void setPermitValue(TPDSmbPermitValue permitvalue){
        permitValue = permitvalue;
    }

    public void setPermitValueFromString(String permission){
        try{
            // Trims before upper-casing, so " Change " resolves to CHANGE. Any other text, such as
            // "write", becomes UNKNOWN.
            permitValue = TPDSmbPermitValue.valueOf(permission.trim().toUpperCase());
        }catch(final IllegalArgumentException iae){
            permitValue = TPDSmbPermitValue.UNKNOWN;
        }
    }

    /*
     * (non-Javadoc)
     * @see com.zennoro.inform.data.base.TPDUpdateable#equalProperties(java.lang.Object)
     */
    @Override
    public boolean equalProperties(Object obj){
        if(obj == null){
            return false;
        }
        if(!(obj instanceof TPDSmbPermit)){
            return false;
        }
        final TPDSmbPermit other = (TPDSmbPermit) obj;
        if(!userName.equals(other.userName)){
            return false;
        }
        // Enum constants compare by identity, and two null values count as equal.
        if(permitValue != other.permitValue){
            return false;
        }
        return true;
    }

    @Override
    public boolean equals(Object obj){
        if(obj == null){
            return false;
        }
        if(!(obj instanceof TPDSmbPermit)){
            return false;
        }
        final TPDSmbPermit other = (TPDSmbPermit) obj;
        // shares are not case sensitive.
        return Objects.equals(userName.toUpperCase(), other.userName.toUpperCase()) && Objects.equals(permitValue, other.permitValue);
    }

    @Override
    public int hashCode(){
        // Hashes the upper-cased name so that hashCode stays consistent with the case-insensitive
        // equals.
        return Objects.hash(userName.toUpperCase(), permitValue);
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString(){
        final StringBuilder buf = new StringBuilder();
        buf.append("{" + getUserName() + ":" + getPermitValueAsString() + "}");
        return buf.toString();
    }

}
