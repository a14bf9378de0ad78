/*
 * Reads the storage management provider's software identity over WBEM once, at construction, and
 * answers version and name queries from that one instance. The constructor takes the first
 * instance of the software-identity class under root/smis/current. It then follows that instance's
 * Antecedent reference and keeps the instance it points to. Every getter reads a property from
 * that stored instance, so they can only be used on an object whose constructor completed.
 */
package com.zennoro.inform.oiu.oiusrcxp.managers;

import com.zennoro.inform.oiu.utils.OIUException;
import com.zennoro.inform.util.TPDI18N;

import org.metricshub.wbem.javax.cim.CIMInstance;
import org.metricshub.wbem.javax.cim.CIMObjectPath;
import org.metricshub.wbem.javax.cim.CIMProperty;
import org.metricshub.wbem.javax.wbem.CloseableIterator;
import org.metricshub.wbem.javax.wbem.WBEMException;
import org.metricshub.wbem.javax.wbem.client.WBEMClient;

public class RulesManager
{
    CIMInstance softwareIdentity = null;
    
    public RulesManager(WBEMClient client) throws OIUException
    {
        CloseableIterator<CIMInstance> iterator;
        try
        {
            iterator = client.enumerateInstances(new  CIMObjectPath("/root/smis/current:HITACHI_SMISSoftwareIdentity"), true, false, true, null);
            // Only the first enumerated instance is used; any further instances are ignored when
            // the iterator is closed.
            softwareIdentity = iterator.next();
            iterator.close();
            
            // The Antecedent value is turned into text and parsed back into an object path. That
            // path is then fetched, so softwareIdentity ends up holding the referenced
            // installed-software instance rather than the enumerated one.
            CIMProperty<CIMObjectPath> storageManagementSoftware = (CIMProperty<CIMObjectPath>) softwareIdentity.getProperty("Antecedent");
            CIMObjectPath installedSoftwareCop = new CIMObjectPath((storageManagementSoftware.getValue().toString()));
            softwareIdentity = client.getInstance(installedSoftwareCop, true, false, null);
                       
        }
        catch (WBEMException e)
        {
            throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRAPP0020"), e);
        }   
    }
    
    public String getProviderMajorVersion()
    {
        String majorVersion = "0";
        String smisVersion = softwareIdentity.getProperty("VersionString").getValue().toString();
        if(smisVersion.contains("v")) {
        	// Takes the single character after the first one, so "v1.5.0" gives "1". A string with
        	// no 'v' anywhere keeps the default "0". Only one-digit major versions come out whole.
        	majorVersion = smisVersion.substring(1, 2).toString();
        }
        return majorVersion;
    }

    public String getProviderMinorVersion()
    { 
    	String minorVersion = "0";
    	String smisVersion = softwareIdentity.getProperty("VersionString").getValue().toString();
        if(smisVersion.contains("v")) {
        	// Index 3 is the character after the first dot in a "vM.m" layout, so "v1.5.0" gives
        	// "5". A string containing 'v' but shorter than four characters throws
        	// StringIndexOutOfBoundsException.
        	minorVersion = smisVersion.substring(3, 4);
        }
        return minorVersion;
    }
    
    public String getProviderElementName()
    {
    	return softwareIdentity.getProperty("ElementName").getValue().toString(); 
    }
    
    @Override
    public String toString()
    { 
    	return softwareIdentity.toString();
    }
}
