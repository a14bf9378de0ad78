/*
 * Fetches one volume's CIM instance by building its key path from the volume ID and reading it
 * through the WBEM client. WBEM failures are turned into a localized OIUException.
 */
package com.zennoro.inform.oiu.oiusrcxiv.managers;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.oiu.oiusrcxiv.XiVApiConstants;
import com.zennoro.inform.oiu.utils.OIUException;
import com.zennoro.inform.util.TPDI18N;

import org.metricshub.wbem.javax.cim.CIMInstance;
import org.metricshub.wbem.javax.cim.CIMObjectPath;
import org.metricshub.wbem.javax.wbem.WBEMException;
import org.metricshub.wbem.javax.wbem.client.WBEMClient;

public class VolumeManager
{

    protected static Logger logger = Logger.getLogger(VolumeManager.class);

    public static CIMInstance getVolume(WBEMClient client, String arrayId, String volumeID) throws OIUException
    {
    	CIMInstance volume = null;
        try
        {
            // Get the Volume object.
            String systemName = null;
            if (volumeID.contains("-"))
            {
                // SystemName is made of the first two dash tokens, so A-123-7 gives A-123. Without
                // a dash, systemName stays null and is written into the path as the text null.
                String tokens[] = volumeID.toString().split("\\-");
                systemName = tokens[0] + "-" + tokens[1];
            }    
            
            String cimString = "/root/ibm:IBMTSDS_SEVolume.CreationClassName=\"IBMTSDS_SEVolume\",DeviceID=\""
                    + volumeID
                    + "\""
                    + ",SystemCreationClassName=\"" + "IBMTSDS_StorageSystem" + "\""
                    + ",SystemName=\""+systemName+"\"";
            
            CIMObjectPath cimOP = new CIMObjectPath(cimString);
            // Only the properties named in XiVApiConstants.volProps are requested.
            volume = client.getInstance(cimOP, true, true, XiVApiConstants.volProps);        
        }
        catch (WBEMException e)
        {
            // The WBEMException is logged with its stack but not attached to the thrown
            // OIUException, so callers get only the localized message.
            logger.error("getVolume - Array Query failed", e);
            throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRAPP0020"));
        }
        
        return volume;    	
    }

}
