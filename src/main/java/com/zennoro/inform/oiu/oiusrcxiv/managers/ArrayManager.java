/*
 * Looks up CIM objects for a storage array through a WBEM client and derives names from
 * dash-separated identifiers. getArray and getArrayBySerial both enumerate IBMTSDS_StorageSystem
 * instances and pick the one whose Name carries the wanted serial after its first dash. The two
 * service getters return the first instance of their service class. buildSystemNameFromVolumeID
 * and XiVArrayFamily are pure string helpers. Every enumeration is closed in a finally block, so
 * the iterator is released whether a match is returned, none is found or a call throws.
 */
package com.zennoro.inform.oiu.oiusrcxiv.managers;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.oiu.oiusrcxiv.XiVApiConstants;

import org.metricshub.wbem.javax.cim.CIMDataType;
import org.metricshub.wbem.javax.cim.CIMInstance;
import org.metricshub.wbem.javax.cim.CIMObjectPath;
import org.metricshub.wbem.javax.cim.CIMProperty;
import org.metricshub.wbem.javax.wbem.CloseableIterator;
import org.metricshub.wbem.javax.wbem.WBEMException;
import org.metricshub.wbem.javax.wbem.client.WBEMClient;

public class ArrayManager
{

    private static CIMDataType refDataType = new CIMDataType(14, 1);
    private static CIMDataType stringDataType = new CIMDataType(8, 1);
    private static CIMDataType stringArrayDataType = CIMDataType.STRING_ARRAY_T;
    private static CIMDataType uint16ArrayDataType = CIMDataType.UINT16_ARRAY_T;

    private static Logger logger = Logger.getLogger(ArrayManager.class);

    public static CIMInstance getArray(WBEMClient client, String arrayID) throws WBEMException
    {

        // Enumerates the storage-system instances in the root/ibm namespace; the null property
        // list requests all properties.
        CloseableIterator<CIMInstance> arraysIter = client.enumerateInstances(new CIMObjectPath("/root/ibm:IBMTSDS_StorageSystem"),
                true, false, true, null);

        try {
        while (arraysIter.hasNext())
        {
        	CIMInstance arr = arraysIter.next();
            String nodeSerial = null;
            CIMProperty<String> info = (CIMProperty<String>) arr.getProperty("Name");
            if (info.getValue().contains("-"))
            {
                // The serial is the text between the first and second dash, so a Name of A-123-B
                // yields 123. A Name without a dash leaves nodeSerial null and never matches.
                String tokens[] = info.getValue().toString().split("\\-");
                nodeSerial = tokens[1];
            }
            
        	if (nodeSerial != null && nodeSerial.equals(arrayID)) 
        		return arr;
        }
        // When no instance matches, callers get null rather than an exception.
        return null;
        } finally {
            arraysIter.close();
        }
    }

    public static String buildSystemNameFromVolumeID(String volumeID)
    {
        String systemName = null;
        // Keeps the first two dash-separated tokens, so a volume ID of A-123-7 gives A-123. An ID
        // without a dash yields null.
        if (volumeID.contains("-"))
        {
            String tokens[] = volumeID.toString().split("\\-");
            systemName = tokens[0] + "-" + tokens[1];
        }
        
        return systemName;
    }
    
	public static XiVApiConstants.XiV_TYPE XiVArrayFamily(String identifyingInfo) throws WBEMException
	{		
		logger.info("XiV Identification Info -  " + identifyingInfo);
		// Matching is by substring and the GEN2 test runs first, so a string containing both a
		// GEN2 and a GEN3 code is classed as GEN2.
		if (identifyingInfo.contains("IBM.2810.A14") || identifyingInfo.contains("IBM.2812.A14"))
			return XiVApiConstants.XiV_TYPE.GEN2;
        else if (identifyingInfo.contains("IBM.2810.114") || identifyingInfo.contains("IBM.2810.214") || identifyingInfo.contains("IBM.2812.114") || identifyingInfo.contains("IBM.2812.214"))
			return XiVApiConstants.XiV_TYPE.GEN3;		
		
		return XiVApiConstants.XiV_TYPE.UNKNOWN;
	}		
    public static CIMInstance getStrHardwareIDMgmtSrv(WBEMClient client, String arrayId) throws WBEMException
    {
        getArray(client, arrayId);
    	CloseableIterator<CIMInstance> arraysOSIter = client.enumerateInstances(new CIMObjectPath("/root/ibm:IBMTSDS_StorageHardwareIDManagementService"),
                true, false, true, null);
    	
        try {
            // Returns the first instance the enumeration yields; the instance is not matched
            // against arrayId.
            return arraysOSIter.next();
        } finally {
            arraysOSIter.close();
        }
    	
    }
    
    public static CIMInstance getControllerConfigService(WBEMClient client, String arrayId) throws WBEMException
    {
        CloseableIterator<CIMInstance> contls = client.enumerateInstances(new CIMObjectPath("/root/ibm:IBMTSDS_ControllerConfigurationService"),
                true, false, true, null);
        
        try {
            // The first enumerated instance is returned as is, and arrayId plays no part in
            // choosing it.
            return contls.next();
        } finally {
            contls.close();
        }
    }
    
    public static CIMInstance getArrayBySerial(WBEMClient client, String arrayUID) throws WBEMException
    {
    	String names = "/root/ibm:IBMTSDS_StorageSystem";    
        CloseableIterator<CIMInstance> arraysIter = client.enumerateInstances(new CIMObjectPath("/root/ibm:IBMTSDS_StorageSystem"),
                true, false, true, null);

        try {
        while (arraysIter.hasNext())
        {
        	CIMInstance arr = arraysIter.next();
        	CIMProperty<String> instanceId = (CIMProperty<String>) arr.getProperty("Name");
        	
        	// Uses the same split as getArray and takes the serial from the second token. Names
        	// without a dash are skipped, and a match is logged before it is returned.
        	if (instanceId.getValue().contains("-"))
	        {
	            String tokens[] = instanceId.getValue().toString().split("\\-");
	            String serialNum = tokens[1];
	            
	        	if (serialNum.equals(arrayUID)) {
	        		logger.info("Found XiV Array UID through SMIS: "+ arrayUID);
	        		return arr;
	        	}
	        }
        }
        return null;
        } finally {
            arraysIter.close();
        }
    }
}
