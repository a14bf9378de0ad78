/*
 * Holds the file-service feature names an array reports and answers whether a given feature is
 * present. Feature lists are compared and hashed through the string that
 * TPDStringUtil.getSortedCSVString builds with a comma separator, not through the list itself.
 * getName builds a display name on first use. When only the array UID is known, it looks up the
 * array's name in the shared data store and caches both names.
 */
package com.zennoro.inform.data.file;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.datastore.TPDDataStore;
import com.zennoro.inform.util.TPDStringUtil;

import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "@class") 
public class TPDFileServiceFeatures extends TPDBaseObject {
    
    private static final long serialVersionUID = 1L;

    /**
     * Null means no list was set. hasFeature then returns false for every feature instead of
     * failing.
     */
    private List<String> availableFileServiceFeatures = null;
    
    private String getFileFeatureAsString( List<String> lFeatures) {
        return TPDStringUtil.getSortedCSVString(lFeatures, ",");
    }    
    
    
    public List<String> getAvailableFileServiceFeatures() {
        return availableFileServiceFeatures;
    }
    public void setAvailableFileServiceFeatures(List<String> availableFileServiceFeatures) {
        this.availableFileServiceFeatures = availableFileServiceFeatures;
    }
    
    /**
     * Returns true if the given feature is in the list of available features,
     * otherwise false.
     */
    public boolean hasFeature( TPDFileServiceFeaturesEnum sFeatureName ) {
        boolean retVal=false;
       if(sFeatureName != null && availableFileServiceFeatures != null) {
           // Matches on the enum constant's toString, which here is its declared name. The list
           // must hold exact, case-sensitive names such as "OnlineFSCK".
           if ( availableFileServiceFeatures.contains(sFeatureName.toString()) ) {
               retVal = true;
           }
       }   
        return retVal;
    }
    
    @Override
    public String getName() {
        // Runs only while the name is null or empty. The built name is written to the field, so
        // this getter changes state and later calls return the stored value.
        if (name == null || name.isEmpty()) {
            name = "File Services Features";
            // The store is consulted only when arrayName is still null. If the store returns no
            // object, or one with no name, the plain name is cached and the lookup is never
            // retried.
            if ( arrayUID != null && arrayName == null) {
                TPDBaseObject obj = TPDDataStore.getInstance().get(arrayUID);
                if ( obj != null && obj.getName() != null) { 
                    arrayName = obj.getName();
                    name += " on " + arrayName;
                }
            }
        }
        
        return name;
    }
    
    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append("\nFileServicesFeatures{ availableFSFeatures=");
        List<String> availableFSFeatures = this.getAvailableFileServiceFeatures();
        if(availableFSFeatures != null) {
            buf.append(TPDFileServiceFeatures.this.getFileFeatureAsString(availableFSFeatures));
        }
        buf.append("; ID=" + this.getID());
        buf.append("; UID=" + this.getUID());
        buf.append("; parentUID=" + this.getParentUID());
        buf.append("; arrayUID=" + this.getArrayUID() + "}\n");
        return buf.toString();
    }
    
    @Override
    public boolean equalProperties(Object obj) {
        
        if (obj == null) return false;
        // Uses instanceof, unlike equals below, so a subclass instance can match. The base
        // comparison runs before the feature strings are compared.
        if (!(obj instanceof TPDFileServiceFeatures)) return false;
        if (!super.equalProperties(obj)) return false;
        
        TPDFileServiceFeatures that = (TPDFileServiceFeatures)obj;
        
        if (! StringUtils.equals(this.getFileFeatureAsString( this.getAvailableFileServiceFeatures()), 
                this.getFileFeatureAsString( that.getAvailableFileServiceFeatures() )) )
            return false;
        
        return true;
    }
    
    @Override 
    public boolean equals(Object o) {
        
        if ( o == null ) {
            return false;
        }
        if ( o == this ) {
            return true;
        }
        if(o.getClass() != getClass()) {
            return false;
        }
        
        if (!super.equals(o) ) {
            return false;
        }
        
        TPDFileServiceFeatures that = (TPDFileServiceFeatures)o;
        
        return Objects.equals(this.getFileFeatureAsString( this.getAvailableFileServiceFeatures()), 
                this.getFileFeatureAsString( that.getAvailableFileServiceFeatures() ) );
    }
    
    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), this.getFileFeatureAsString( this.getAvailableFileServiceFeatures()));
    }
}
