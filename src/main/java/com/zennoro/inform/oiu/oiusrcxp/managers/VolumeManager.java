/*
 * Fetches one storage-volume instance over WBEM by building its full CIM object path from the
 * volume's device ID and the array's system name. Only the properties listed in
 * XPApiConstants.volProps are requested.
 */
package com.zennoro.inform.oiu.oiusrcxp.managers;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.oiu.oiusrcxp.XPApiConstants;
import com.zennoro.inform.oiu.utils.OIUException;
import com.zennoro.inform.util.TPDI18N;

import org.metricshub.wbem.javax.cim.CIMInstance;
import org.metricshub.wbem.javax.cim.CIMObjectPath;
import org.metricshub.wbem.javax.wbem.WBEMException;
import org.metricshub.wbem.javax.wbem.client.WBEMClient;

public class VolumeManager
{
    private static Logger logger = Logger.getLogger(VolumeManager.class);

    /**
     * Method to get <code>CIMInstance</code> of volume.
     * 
     * @param client
     * @param arrayId
     *            id of the array
     * @param volumeID
     *            device id of the volume
     * @return <code>CIMInstance</code> of volume.
     */
    public static CIMInstance getVolume(WBEMClient client, String arrayId, String volumeID) throws OIUException
    {
        CIMInstance volume = null;
        try
        {
            // The path carries all four keys: CreationClassName, DeviceID, SystemCreationClassName
            // and SystemName. volumeID is placed between quotes as given, and SystemName comes
            // from a separate ArrayManager lookup for arrayId on every call.
            volume = client.getInstance(
                new CIMObjectPath("/root/smis/current:HITACHI_StorageVolume" + ".CreationClassName=\"HITACHI_StorageVolume\""
                    + ",DeviceID=\"" + volumeID + "\"" + ",SystemCreationClassName=\"HITACHI_StorageSystem\"" + ",SystemName=\""
                    + ArrayManager.getArraySystemName(client, arrayId) + "\""),
                false, false, XPApiConstants.volProps);
            return volume;
        }
        catch (WBEMException e1)
        {
            // The WBEM exception is logged here but not attached to the thrown OIUException, so
            // callers get only the localized message.
            logger.error("Array Query failed", e1);
            throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRAPP0020"));

        }
    }

}
