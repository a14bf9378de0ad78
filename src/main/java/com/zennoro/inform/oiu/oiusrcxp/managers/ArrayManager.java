/*
 * Looks up Hitachi storage systems and related objects through a WBEM client in the
 * /root/smis/current namespace. Most lookups enumerate HITACHI_StorageSystem instances and compare
 * an array ID with the second dot-separated token of each Name property, for example "12345" from
 * "X.12345". Other lookups follow associations or references from a given instance. Each iterator
 * is closed in a finally block, including when a match breaks out early or a return happens inside
 * the try. getControllerConfigService builds on getArray, and isFromArrayFamily classifies a model
 * string by substring match without contacting the client.
 */
package com.zennoro.inform.oiu.oiusrcxp.managers;

import com.zennoro.inform.oiu.oiusrcxp.XPApiConstants;

import org.metricshub.wbem.javax.cim.CIMDataType;
import org.metricshub.wbem.javax.cim.CIMInstance;
import org.metricshub.wbem.javax.cim.CIMObjectPath;
import org.metricshub.wbem.javax.cim.CIMProperty;
import org.metricshub.wbem.javax.wbem.CloseableIterator;
import org.metricshub.wbem.javax.wbem.WBEMException;
import org.metricshub.wbem.javax.wbem.client.WBEMClient;

public class ArrayManager {
    private static CIMDataType refDataType = new CIMDataType(14, 1);
    private static CIMDataType stringDataType = new CIMDataType(8, 1);
    private static CIMDataType stringArrayDataType = CIMDataType.STRING_ARRAY_T;
    private static CIMDataType uint16ArrayDataType = CIMDataType.UINT16_ARRAY_T;

    /**
     * Returns the first storage system whose Name has a second dot-separated token equal to
     * arrayID, or null when none matches.
     */
    public static CIMInstance getArray(WBEMClient client, String arrayID) throws WBEMException {
        CIMInstance array = null;
        CloseableIterator<CIMInstance> arraysIter = client.enumerateInstances(new CIMObjectPath("/root/smis/current:HITACHI_StorageSystem"), true, false, true, null);
        try {
        while (arraysIter.hasNext()) {
            CIMInstance arr = arraysIter.next();
            String nodeSerial = null;
            CIMProperty<String> info = (CIMProperty<String>) arr.getProperty("Name");

            if (info.getValue().contains(".")) {
                // split takes a regular expression, so the dot must be escaped; "X.12345.Y" yields
                // "12345" as tokens[1].
                String[] tokens = info.getValue().toString().split("\\.");
                nodeSerial = tokens[1];
            }
            // Names without a serial part are skipped
            if (nodeSerial != null && nodeSerial.equals(arrayID)) {
                array = arr;
                break;
            }
        }
        return array;
        } finally {
            arraysIter.close();
        }
    }

    /**
     * Unlike getArray, a Name without a dot is compared whole, and the loop does not stop at a
     * match, so the full Name of the last matching system is returned; an empty string, not null,
     * means nothing matched.
     */
    public static String getArraySystemName(WBEMClient client, String arrayID) throws WBEMException {
        CIMInstance array = null;
        String arrayName = "";
        CloseableIterator<CIMInstance> arraysIter = client.enumerateInstances(new CIMObjectPath("/root/smis/current:HITACHI_StorageSystem"), true, false, true, null);
        try {
        while (arraysIter.hasNext()) {
            CIMInstance arr = arraysIter.next();
            CIMProperty<String> info = (CIMProperty<String>) arr.getProperty("Name");
            String nodeWWN = info.getValue();
            if (info.getValue().contains(".")) {
                String[] tokens = info.getValue().toString().split("\\.");
                nodeWWN = tokens[1];
            }
            if (nodeWWN.equals(arrayID)) {
                arrayName = info.getValue();
            }
        }
        return arrayName;
        } finally {
            arraysIter.close();
        }
    }

    /**
     * Matches by substring, so any model containing "USP", including "USP_V", counts as HDS. A
     * model from one list paired with the other family yields false, and so does any family other
     * than XP or HDS.
     */
    public static boolean isFromArrayFamily(XPApiConstants.HDSFAMILY_TYPE arrayfamily, String ArrModel) throws WBEMException {
        {
            if ((arrayfamily == XPApiConstants.HDSFAMILY_TYPE.XP) && (ArrModel.contains("P9500") || ArrModel.contains("XP24000") || ArrModel.contains("XP20000") || ArrModel.contains("XP12000") || ArrModel.contains("XP10000"))) {
                return true;
            } else if ((arrayfamily == XPApiConstants.HDSFAMILY_TYPE.HDS) && (ArrModel.contains("VSP") || ArrModel.contains("USP_V") || ArrModel.contains("USPVM") || ArrModel.contains("USP") || ArrModel.contains("NSC"))) {
                return true;
            }
            return false;
        }
    }

    public static String getArraySoftware(WBEMClient client, CIMInstance storageProcessors, String arrName) throws WBEMException {
        // Follows HITACHI_InstalledSoftwareIdentity references from the given instance; for each
        // one it fetches both the software identity and the system it points to, which means two
        // extra client calls per reference.
        CloseableIterator<CIMInstance> installedSoftwareIdentity = client.referenceInstances(storageProcessors.getObjectPath(), "HITACHI_InstalledSoftwareIdentity", "", true, null);
        String arrayVersion = null;
        try {
        while (installedSoftwareIdentity.hasNext()) {
            CIMInstance softwareInstance = installedSoftwareIdentity.next();
            CIMProperty<CIMObjectPath> installedSoftware = (CIMProperty<CIMObjectPath>) softwareInstance.getProperty("InstalledSoftware");
            CIMProperty<CIMObjectPath> system = (CIMProperty<CIMObjectPath>) softwareInstance.getProperty("System");
            CIMObjectPath installedSoftwareCop = new CIMObjectPath(installedSoftware.getValue().toString());
            CIMObjectPath systemCop = new CIMObjectPath(system.getValue().toString());
            CIMInstance softwareIdentity = client.getInstance(installedSoftwareCop, true, false, null);
            CIMInstance spsInstance = client.getInstance(systemCop, true, false, null);
            String tag = spsInstance.getProperty("Name").getValue().toString();
            // The first reference whose system Name contains arrName supplies the VersionString;
            // if none matches, null is returned.
            if (tag.contains(arrName)) {

                arrayVersion = softwareIdentity.getProperty("VersionString").getValue().toString();
                break;
            }

        }

        return arrayVersion;
        } finally {
            installedSoftwareIdentity.close();
        }
    }

    public static CIMInstance getControllerConfigService(WBEMClient client, String arrayId) throws WBEMException {
        CIMInstance array = getArray(client, arrayId);
        // A missing storage system becomes a CIM_ERR_NOT_FOUND WBEMException, so callers get an
        // exception instead of a null.
        if (array == null) {
            throw new WBEMException(WBEMException.CIM_ERR_NOT_FOUND, "Storage system not found: " + arrayId);
        }
        CloseableIterator<CIMInstance> contls = client.associatorInstances(array.getObjectPath(), "", "HITACHI_ControllerConfigurationService", "", "", false, null);
        try {
            // Only the first associated controller configuration service is used, and the finally
            // block still closes the iterator after the return value is taken.
            return contls.next();
        } finally {
            contls.close();
        }

    }

    /**
     * Uses the same matching as getArray: the second dot-separated token of Name is compared with
     * arrayUID, the first match wins, null means no match, and Names without a dot are skipped.
     */
    public static CIMInstance getArrayBySerial(WBEMClient client, String arrayUID) throws WBEMException {

        CIMInstance array = null;
        String names = "/root/smis/current:HITACHI_StorageSystem";
        CloseableIterator<CIMInstance> arraysIter = client.enumerateInstances(new CIMObjectPath("/root/smis/current:HITACHI_StorageSystem"), true, false, true, null);
        try {
        while (arraysIter.hasNext()) {
            CIMInstance arr = arraysIter.next();
            CIMProperty<String> instanceId = (CIMProperty<String>) arr.getProperty("Name");
            if (instanceId.getValue().contains(".")) {
                String[] tokens = instanceId.getValue().toString().split("\\.");
                String serialNum = tokens[1];
                if (serialNum.equals(arrayUID)) {
                    array = arr;
                    break;

                }

            }

        }
        return array;
        } finally {
            arraysIter.close();
        }
    }
}
