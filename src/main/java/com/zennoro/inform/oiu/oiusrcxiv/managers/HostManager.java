/*
 * Reads and changes which volumes a storage array exposes to which hosts, over a WBEM client in
 * the /root/ibm namespace. Hosts are StorageHardwareID instances. A host reaches its
 * SCSIProtocolController through AuthorizedSubject, then a Privilege, then AuthorizedTarget, and
 * the convert and lookup methods walk that chain in either direction. presentVolumesToHost picks
 * the Gen2 or Gen3 variant. Each variant gathers LUN WWNs and candidate LUN numbers, reconciles
 * them with LunIdFixer, and invokes ExposePaths on the controller configuration service from
 * ArrayManager, while unpresentVolumesFromHost invokes HidePaths. Every method is static, and the
 * only shared state is the logger and the CIM data type constants.
 */
package com.zennoro.inform.oiu.oiusrcxiv.managers;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.oiu.objects.SrcHostVO;
import com.zennoro.inform.oiu.objects.SrcLUNVO;
import com.zennoro.inform.oiu.objects.SrcVolumeVO;
import com.zennoro.inform.oiu.oiusrcxiv.CIMInfo;
import com.zennoro.inform.oiu.oiusrcxiv.XiVApiConstants;
import com.zennoro.inform.oiu.utils.OIUException;
import com.zennoro.inform.oiu.utils.OperatingSystemsEnum;
import com.zennoro.inform.oiu.utils.WWN64;
import com.zennoro.inform.util.TPDI18N;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.metricshub.wbem.javax.cim.CIMArgument;
import org.metricshub.wbem.javax.cim.CIMDataType;
import org.metricshub.wbem.javax.cim.CIMInstance;
import org.metricshub.wbem.javax.cim.CIMObjectPath;
import org.metricshub.wbem.javax.cim.CIMProperty;
import org.metricshub.wbem.javax.cim.UnsignedInteger16;
import org.metricshub.wbem.javax.wbem.CloseableIterator;
import org.metricshub.wbem.javax.wbem.WBEMException;
import org.metricshub.wbem.javax.wbem.client.WBEMClient;

public class HostManager {
	private static CIMDataType refDataType = new CIMDataType(14, 1);
	private static CIMDataType stringDataType = new CIMDataType(8, 1);
	/**
	 * Types for the array-valued method arguments: the string array carries LUNames, DeviceNumbers
	 * and InitiatorPortIDs, the uint16 array carries DeviceAccesses, and the boolean carries the
	 * Gen2 Force flag.
	 */
	private static CIMDataType stringArrayDataType = CIMDataType.STRING_ARRAY_T;
	private static CIMDataType uint16ArrayDataType = CIMDataType.UINT16_ARRAY_T;
	private static CIMDataType booleanDataType = CIMDataType.BOOLEAN_T;

	protected static Logger logger = Logger.getLogger(HostManager.class);

	public HostManager() {

	}

	/**
	 * Calls toString on the InstanceID property object itself rather than on its getValue(), so
	 * the text is whatever the property's toString produces.
	 */
	public static String getHostPortId(CIMInstance host) {
		return host.getProperty("InstanceID").toString();
	}

	/**
	 * Enumerates every StorageHardwareID in the namespace; the query itself is not narrowed by
	 * arrayID. A WBEMException is logged with its stack and rethrown as an OIUException carrying
	 * the localized OIUERRAPP0020 text, and no matches give an empty list.
	 */
	public static List<CIMInstance> getHosts(WBEMClient client, String arrayID)
			throws OIUException {
		List<CIMInstance> hosts = new ArrayList<>();

		try {
			ArrayManager.getArray(client, arrayID);
			CloseableIterator<CIMInstance> hostsIter = client
					.enumerateInstances(
							new CIMObjectPath(
									"/root/ibm:IBMTSDS_StorageHardwareID"),
							true, false, true, null);
			while (hostsIter.hasNext()) {
				CIMInstance host = hostsIter.next();
				// Only hardware IDs of IDType 1 or 2 are kept as hosts.
				UnsignedInteger16 idType = (UnsignedInteger16) host
						.getProperty("IDType").getValue();
				if ((idType.intValue() == 1) || (idType.intValue() == 2)) {
					hosts.add(host);
				}
			}
			// Reached only when enumeration finishes without an exception.
			hostsIter.close();
		} catch (WBEMException e) {
			logger.error("getHosts - Get Hosts failed", e);
			throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API",
					"OIUERRAPP0020"));
		}
		return hosts;
	}

	/**
	 * A null hostID returns null without contacting the server. Otherwise the host is fetched
	 * directly by its InstanceID key, with hostID placed inside the quotes of the object path as
	 * given, and a found instance is logged in full through CIMInfo before it is returned.
	 */
	public static CIMInstance getHost(WBEMClient client, String arrayID,
			String hostID) throws OIUException {

		CIMInstance host = null;

		if (hostID == null) {
			return null;
		}
		try {
			String copString = "/root/ibm:IBMTSDS_StorageHardwareID.InstanceID=\""
					+ hostID + "\"";
			CIMInstance hostInstance = client.getInstance(new CIMObjectPath(
					copString), true, true, null);
			if (hostInstance == null) {
				return null;
			}
			logger.info(CIMInfo.toString(hostInstance));
			return hostInstance;
		} catch (WBEMException e) {
			logger.error("getHost - Get Host failed", e);
			throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API",
					"OIUERRAPP0020"));
		}
	}

	/**
	 * Scans the hosts from getHosts. For a Gen2 type, hostID is compared case-insensitively with
	 * each entry of the PortIDs array; otherwise it is compared with the StorageID value. The
	 * method returns null when nothing matches, and a missing array raises the localized error.
	 */
	public static CIMInstance getHostWithStorID(WBEMClient client,
			String arrayID, String hostID, XiVApiConstants.XiV_TYPE type)
			throws OIUException {
		CIMInstance host = null;
		try {
			CIMInstance srcArr = ArrayManager.getArray(client, arrayID);
			if (srcArr == null) {
				throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API",
						"OIUERRAPP0020"));
			}
			srcArr.getProperty("Name");
			List<CIMInstance> hosts = getHosts(client, arrayID);
			for (CIMInstance hst : hosts) {
				if (type.isXiVGen2()) {
					String[] portIDs = (String[]) hst.getProperty("PortIDs")
							.getValue();
					if (portIDs != null) {
						for (int i = 0; i < portIDs.length; i++) {
							if (portIDs[i].equalsIgnoreCase(hostID)) {
								host = hst;
								break;
							}
						}
					}
				} else {
					String id = hst.getProperty("StorageID").getValue().toString();
					if (id.equalsIgnoreCase(hostID)) {
						host = hst;
						break;
					}
				}
			}
		} catch (WBEMException ex) {
			// Unlike the other lookups, this wraps the raw WBEM message instead of the localized
			// text.
			throw new OIUException(ex.getMessage());
		}
		return host;
	}

	/**
	 * Returns a SCSIProtocolController instance, not a name. It follows AuthorizedSubject from the
	 * host to its Privilege instances (role PrivilegedElement, result role Privilege), then
	 * AuthorizedTarget from each privilege to controllers. It stops at the first controller found
	 * and returns null if no privilege leads to one.
	 */
	public static CIMInstance getHostname(WBEMClient client, String arrayID,
			CIMInstance host) throws OIUException {

		CIMInstance hstpc = null;
		try {

			CloseableIterator<CIMInstance> hostAPs = client
					.associatorInstances(host.getObjectPath(),
							"IBMTSDS_AuthorizedSubject",
							"IBMTSDS_Privilege", "PrivilegedElement",
							"Privilege", true, null);
			while (hostAPs.hasNext()) {
				CIMInstance ap = hostAPs.next();
				CloseableIterator<CIMInstance> hstspc = client
						.associatorInstances(ap.getObjectPath(),
								"IBMTSDS_AuthorizedTarget",
								"IBMTSDS_SCSIProtocolController", "", "",
								true, null);
				// The inner iterator is closed before the break, because the outer close after the
				// loop only covers hostAPs.
				if (hstspc.hasNext()) {
					hstpc = hstspc.next();
					hstspc.close();
					break;
				}
				hstspc.close();
			}
			hostAPs.close();
		} catch (WBEMException e) {
			logger.error(e.getMessage());
			throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API",
					"OIUERRAPP0020"));
		}
		return hstpc;
	}

	/**
	 * Rebuilds a StorageHardwareID InstanceID from a controller DeviceID of the form
	 * prefix-suffix-hex. The third token is read as hexadecimal and written back in decimal, so
	 * "P-S-1A" becomes "IBMTSDS:P-S-26". Any tokens after the third are ignored. A DeviceID with
	 * no hyphen returns null, fewer than three tokens throws ArrayIndexOutOfBoundsException, and a
	 * non-hex third token throws NumberFormatException.
	 */
	public static String buildHostInstanceIDFromDeviceID(String deviceID) {
		String InstanceID = null;
		if (deviceID.toString().contains("-")) {

			String[] tokens = deviceID.toString().split("\\-");
			String storageSystemPrefix = tokens[0];

			String storageSystemSuffix = tokens[1];

			String hostIDHex = tokens[2];
			int hostIDDec = Integer.parseInt(hostIDHex, 16);

			InstanceID = "IBMTSDS" + ":" + storageSystemPrefix + "-"
					+ storageSystemSuffix + "-" + hostIDDec;

		}
		return InstanceID;
	}

	/**
	 * Both variants report failures as a map from volume name to message rather than by throwing.
	 * Here a non-empty map is turned into one OIUException whose message is the map's toString,
	 * for example "{vol1=ERROR: ...}".
	 */
	public static void presentVolumesToHost(WBEMClient client, String arrayID,
			SrcHostVO hostVO, List<SrcVolumeVO> srcVolumes,
			ArrayList<Long> existingLunNumbers, XiVApiConstants.XiV_TYPE type)
			throws OIUException {
		/* Present the volumes to the host on the XiV */

		Map<String, String> errors;
		if (type.isXiVGen2()) {
			errors = presentVolumesToHostForGen2(client, arrayID, hostVO, srcVolumes,
					existingLunNumbers);
		} else {
			errors = presentVolumesToHostForGen3(client, arrayID, hostVO, srcVolumes,
					existingLunNumbers);
		}
		if (errors != null && !errors.isEmpty()) {
			throw new OIUException(errors.toString());
		}
	}

	/*
	 * Presents the volumes to the host's SCSI protocol controller by invoking
	 * ExposePaths on the controller configuration service. Returns a map of
	 * volume name to error message for failed volumes.
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, String> presentVolumesToHostForGen3(
			WBEMClient client, String arrayID, SrcHostVO hostVO,
			List<SrcVolumeVO> srcVolumes, ArrayList<Long> existingLunNumbers) {
		CIMInstance controller;
		CIMInstance hostSPC;
		Map<String, String> exceptionMap = new HashMap<String, String>();
		int methRetCode = -1;
		try {
			controller = ArrayManager.getControllerConfigService(client,
					arrayID);
			hostSPC = null;
			// If the host's controller cannot be resolved, every volume gets the same message and
			// ExposePaths is never called.
			try {
				hostSPC = convertHardwareIDToHostSPCToForGen3(client,
						hostVO.getId());
			} catch (OIUException ex) {
				setExceptionMap(srcVolumes, exceptionMap, ex.getMessage());
				return exceptionMap;
			}
			CIMArgument<?>[] in = new CIMArgument[4];
			CIMArgument<?>[] out = new CIMArgument[1];

			logger.info("presentVolumesToHost parameters- ");
			logger.info("Host Name : " + hostVO.getName());
			logger.info("Host ID : " + hostVO.getId());
			logger.info("controller.getObjectPath() Value : "
					+ controller.getObjectPath().toString());
			logger.info("hostSPC.getObjectPath() Value : "
					+ hostSPC.getObjectPath().toString());

			Vector DeviceAccesses = new Vector();
			Vector LUNames = new Vector();
			Vector DeviceNumbers = new Vector();

			ArrayList<Long> lunIDlist = new ArrayList<Long>();

			long offlineLUNID = 1;
			int incre = 1;

			for (SrcVolumeVO vol : srcVolumes) {
				logger.info("volume Name : " + vol.getName().toString());
				// ExposePaths takes each volume's 64-bit WWID in its unhyphenated form as the LU
				// name.
				WWN64 wwn64 = new WWN64(vol.getLun64WWID().toString());
				String lunWWN = wwn64.toNonHyphenString();
				LUNames.add(lunWWN);

				/*
				 * Collecting LUN ID using presentations object. For offline
				 * volume, as LUN ID not available, offlineLUNID logic is used
				 */

				if (vol.getPresentations() == null
						|| vol.getPresentations().size() == 0) {
					lunIDlist.add(offlineLUNID);
					offlineLUNID++;
				} else {
					// Only the first presentation's LUN is used when a volume has several.
					SrcLUNVO lunVO = vol.getPresentations().get(0);
					lunIDlist.add(Long.valueOf(lunVO.getLun()));
				}
				// One access entry is added per volume, so DeviceAccesses stays the same length
				// and order as LUNames.
				DeviceAccesses.add(new Integer("2"));
			}

			logger.info("DeviceNumbers before fixing LUNID conflicts : "
					+ lunIDlist);
			// performing LUN ID list fixing logic
			LunIdFixer performLunList = new LunIdFixer();
			// The fixed list is copied position by position into DeviceNumbers, which ExposePaths
			// pairs index for index with LUNames.
			ArrayList<Long> DeviceNumbersLong = performLunList.fixList(
					existingLunNumbers, lunIDlist);

			for (int i = 0; i < DeviceNumbersLong.size(); i++) {
				// DeviceNumbers is passed as a string array, so each long is converted to its
				// decimal text.
				String lunID = Long.toString(DeviceNumbersLong.get(i));
				DeviceNumbers.add(lunID);
			}
			logger.info("DeviceNumbers after fixing LUNID conflicts : "
					+ DeviceNumbers);
			in[0] = new CIMArgument<>("LUNames", stringArrayDataType,
					LUNames.toArray());
			// The paths go to a single target: the host's own protocol controller, passed as a
			// one-element reference array.
			in[1] = new CIMArgument<>("ProtocolControllers",
					new CIMDataType("CIM_SCSIProtocolController", 14),
					new Object[] { hostSPC.getObjectPath() });

			in[2] = new CIMArgument<>("DeviceNumbers", stringArrayDataType,
					DeviceNumbers.toArray());
			in[3] = new CIMArgument<>("DeviceAccesses",
					uint16ArrayDataType, DeviceAccesses.toArray());
			Object methRetVal = client.invokeMethod(controller.getObjectPath(),
					"ExposePaths", in, out);
			logger.info("invokeMethod - ExposePaths for XiV presentVolumesToHostForGen3 result : "
					+ methRetVal.toString());
			// The return value is read through its text form. A non-zero code is not split into
			// per-volume results; every volume is marked with the same message.
			methRetCode = Integer.parseInt(methRetVal.toString());
			if (methRetCode == 0) {
				logger.info("\n ExposePaths for XiV presentVolumesToHostForGen3 is completed successfully.");
				return exceptionMap;
			} else {
				logger.error("ERROR: presentVolumesToHostForGen3 Method Failed as return code is not 0, It is : "
						+ methRetCode);
				setExceptionMap(srcVolumes, exceptionMap,
						"ERROR: Failed as return code is not 0, It is : "
								+ methRetCode);
				return exceptionMap;
			}
		} catch (WBEMException e) {

			// A WBEMException is logged with its stack. The generic catch below records any other
			// exception's message per volume without logging it.
			logger.error("presentVolumesToHostForGen3 failed", e);
			setExceptionMap(srcVolumes, exceptionMap, e.getMessage());
			return exceptionMap;

		}

		catch (Exception e) {
			setExceptionMap(srcVolumes, exceptionMap, e.getMessage());
			return exceptionMap;
		}
	}

	/**
	 * Writes the same message under every volume name. Volumes sharing a name overwrite each
	 * other's entry, and an empty list leaves the map unchanged.
	 */
	public static void setExceptionMap(List<SrcVolumeVO> srcVolumes,
			Map<String, String> exceptionMap, String exceptionMessage) {
		for (SrcVolumeVO vol : srcVolumes) {
			exceptionMap.put(vol.getName(), exceptionMessage);
		}
	}

	/*
	 * Presents the volumes to the host's initiator port by invoking
	 * ExposePaths with InitiatorPortIDs on the controller configuration
	 * service. Returns a map of volume name to error message for failed
	 * volumes.
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, String> presentVolumesToHostForGen2(
			WBEMClient client, String arrayID, SrcHostVO hostVO,
			List<SrcVolumeVO> srcVolumes, ArrayList<Long> existingLunNumbers) {
		// Differs from the Gen3 variant in three ways: it targets the host's initiator port
		// instead of a protocol controller, it adds Force set to true, and it catches only
		// WBEMException, so other runtime exceptions reach the caller.
		CIMInstance controller;
		Map<String, String> exceptionMap = new HashMap<String, String>();

		int methRetCode = -1;
		try {
			controller = ArrayManager.getControllerConfigService(client,
					arrayID);
			/*
			 * DeviceAccess : array of unsigned16 Specifies the access
			 * permissions for the storage device that are associated with the
			 * specified protocol controllers.
			 */
			CIMArgument<?>[] in = new CIMArgument[5];
			CIMArgument<?>[] out = new CIMArgument[1];

			logger.info("presentVolumesToHost parameters- ");
			logger.info("Host Name : " + hostVO.getName());
			logger.info("Host ID : " + hostVO.getId());
			logger.info("controller.getObjectPath() Value : "
					+ controller.getObjectPath().toString());

			Vector DeviceAccesses = new Vector();
			Vector LUNames = new Vector();
			Vector DeviceNumbers = new Vector();
			Vector storageHardwareIds = new Vector();
			ArrayList<Long> lunIDlist = new ArrayList<Long>();
			long offlineLUNID = 1;
			int incre = 1;

			for (SrcVolumeVO vol : srcVolumes) {
				logger.info("volume Name : " + vol.getName().toString());
				WWN64 wwn64 = new WWN64(vol.getLun64WWID().toString());
				String lunWWN = wwn64.toNonHyphenString();
				LUNames.add(lunWWN);

				/*
				 * Collecting LUN ID using presentations object. For offline
				 * volume, as LUN ID not available, offlineLUNID logic is used
				 */

				if (vol.getPresentations() == null
						|| vol.getPresentations().size() == 0) {
					lunIDlist.add(offlineLUNID);
					offlineLUNID++;
				} else {
					SrcLUNVO lunVO = vol.getPresentations().get(0);
					lunIDlist.add(Long.valueOf(lunVO.getLun()));
				}

				DeviceAccesses.add(new Integer("2"));

			}
			logger.info("DeviceNumbers before fixing LUNID conflicts : "
					+ lunIDlist);
			LunIdFixer performLunList = new LunIdFixer();
			ArrayList<Long> DeviceNumbersLong = performLunList.fixList(
					existingLunNumbers, lunIDlist);

			for (int i = 0; i < DeviceNumbersLong.size(); i++) {
				String lunID = Long.toString(DeviceNumbersLong.get(i));
				DeviceNumbers.add(lunID);
			}
			logger.info("DeviceNumbers after fixing LUNID conflicts : "
					+ DeviceNumbers);
			// Only the text after the first colon is sent, so an id of "A:B" sends "B". An id with
			// no colon leaves InitiatorPortIDs empty, and with more than one colon only the second
			// segment is used.
			if (hostVO.getId().contains(":")) {
				String[] tokens = hostVO.getId().split("\\:");
				storageHardwareIds.add(tokens[1]);
			}

			in[0] = new CIMArgument<>("LUNames", stringArrayDataType,
					LUNames.toArray());
			in[1] = new CIMArgument<>("InitiatorPortIDs",
					stringArrayDataType, storageHardwareIds.toArray());
			in[2] = new CIMArgument<>("DeviceAccesses",
					uint16ArrayDataType, DeviceAccesses.toArray());
			in[3] = new CIMArgument<>("DeviceNumbers", stringArrayDataType,
					DeviceNumbers.toArray());
			in[4] = new CIMArgument<>("Force", booleanDataType, true);
			Object methRetVal = client.invokeMethod(controller.getObjectPath(),
					"ExposePaths", in, out);
			logger.info("invokeMethod - ExposePaths for XiV presentVolumesToHostForGen2 result : "
					+ methRetVal.toString());
			methRetCode = Integer.parseInt(methRetVal.toString());
			if (methRetCode == 0) {
				logger.info("\n ExposePaths for XiV presentVolumesToHostForGen2 is completed successfully.");
				return exceptionMap;
			} else {
				logger.error("ERROR: presentVolumesToHostForGen2 Method Failed as return code is not 0, It is : "
						+ methRetCode);
				setExceptionMap(
						srcVolumes,
						exceptionMap,
						"ERROR: presentVolumesToHostForGen2 Method Failed as return code is not 0, It is : "
								+ methRetCode);
				return exceptionMap;
			}
		} catch (WBEMException e) {
			logger.error("presentVolumesToHostForGen2 failed", e);
			setExceptionMap(srcVolumes, exceptionMap, e.getMessage());
			return exceptionMap;
		}
	}

	@SuppressWarnings("unchecked")
	public static Map<String, String> unpresentVolumesFromHost(
			WBEMClient client, String arrayID, SrcHostVO hostVO,
			List<SrcVolumeVO> srcVolumes) {
		CIMInstance controller;
		Map<String, String> exceptionMap = new HashMap<String, String>();

		int methRetCode = -1;
		try {
			controller = ArrayManager.getControllerConfigService(client,
					arrayID);

			// A null result, rather than an empty list, means no controller carries the host's
			// name. In that case every volume is marked failed and HidePaths is not called.
			List<CIMInstance> groups = getStorageGroupsForHostUnPresentation(
					client, arrayID, hostVO);

			if (groups == null) {
				logger.error("\n ERROR: unpresentVolumesFromHost - null group for SCSIProtocolController");
				logger.info("\n It means that host don't have any lun presented");
				setExceptionMap(
						srcVolumes,
						exceptionMap,
						"ERROR: unpresentVolumesFromHost - null group for SCSIProtocolController. It means that host don't have any lun presented");
				return exceptionMap;
			}

			logger.info("unpresentVolumesFromHost parameters- ");
			logger.info("controller.getObjectPath() Value : "
					+ controller.getObjectPath().toString());
			logger.info("groups.size Value : " + groups.size());
			logger.info("Host Name : " + hostVO.getName());
			logger.info("Host ID : " + hostVO.getId());

			// One input array is reused and refilled for each group. The output array is created
			// fresh for each call.
			CIMArgument<?>[] in = new CIMArgument[3];

			Vector LUNames = new Vector();
			Vector DeviceAccesses = new Vector();
			for (SrcVolumeVO vol : srcVolumes) {
				logger.info("volume Name : " + vol.getName().toString());
				WWN64 wwn64 = new WWN64(vol.getLun64WWID().toString());
				String lunWWN = wwn64.toNonHyphenString();
				LUNames.add(lunWWN);
				// HidePaths receives one access entry per volume, kept parallel to LUNames.
				DeviceAccesses.add(new Integer("2"));
			}

			for (CIMInstance group : groups) {
				in[0] = new CIMArgument<>("LUNames", stringArrayDataType,
						LUNames.toArray());
				in[1] = new CIMArgument<>("DeviceAccesses",
						uint16ArrayDataType, DeviceAccesses.toArray());
				in[2] = new CIMArgument<>("ProtocolControllers",
						new CIMDataType("IBMTSDS_SCSIProtocolController", 14),
						new Object[] { group.getObjectPath() });
				logger.info("group.getObjectPath() Value : "
						+ group.getObjectPath().toString());
				CIMArgument<?>[] out = new CIMArgument[1];

				Object methRetVal = client.invokeMethod(
						controller.getObjectPath(), "HidePaths", in, out);
				logger.info("invokeMethod - HidePaths for unpresentVolumesFromHost result : "
						+ methRetVal.toString());
				methRetCode = Integer.parseInt(methRetVal.toString());
				// Codes 0 and 45635 let the loop go on and leave the map untouched for this group.
				// Codes 32769, 45176 and any other value mark every volume failed and return at
				// once, skipping any remaining groups.
				if (methRetCode == 0) {
					logger.info("\n ExposePaths for XiV unpresentVolumesFromHost is completed successfully.");
				} else if (methRetCode == 45635) {
					logger.info("\n The requested mapping is not defined.");
					logger.info("\n Which means unpresentation already happened.");
					logger.info("\n Normally here during failed remove Peer Motion when cleanup already happened as part of roll up.");
				} else if (methRetCode == 32769) {
					logger.error("\n ERROR: unpresentVolumesFromHost Method partially success as similar LUN ID already exist.");
					logger.error("\n ERROR: Hence, Conflicting volume will be ignored for presentation.");
					setExceptionMap(
							srcVolumes,
							exceptionMap,
							"ERROR: unpresentVolumesFromHost Method partially success as similar LUN ID already exist. ERROR: Hence, Conflicting volume will be ignored for presentation.");
					
					return exceptionMap;
				} else if (methRetCode == 45176) {
					logger.error("\n ERROR: unpresentVolumesFromHost Method Failed as Volume is already presented to host.");
					setExceptionMap(srcVolumes, exceptionMap,
							"ERROR: unpresentVolumesFromHost Method Failed as Volume is already presented to host.");
					return exceptionMap;
				} else {
					logger.error("ERROR: unpresentVolumesFromHost Method Failed as return code is not 0, It is : "
							+ methRetCode);
					setExceptionMap(
							srcVolumes,
							exceptionMap,
							"ERROR: unpresentVolumesFromHost Method Failed as return code is not 0, It is : "
									+ methRetCode);

					return exceptionMap;
				}
			}
			return exceptionMap;
		} catch (WBEMException e) {
			logger.error("HidePaths-unpresentVolumesFromHost failed", e);
			setExceptionMap(srcVolumes, exceptionMap, e.getMessage());
			return exceptionMap;
		}
	}

	/*
	 * Returns the StorageHardwareIDs reachable from the host SCSI protocol
	 * controller through its privileges. Query failures are logged and yield
	 * the IDs collected so far.
	 */
	public static List<CIMInstance> convertHostSPCToHardwareIDForGen3(
			WBEMClient client, CIMInstance hostSPC) throws WBEMException {

		List<CIMInstance> storageHardwareIds = new ArrayList<CIMInstance>();
		try {

			// Walks the Gen3 chain in reverse: from the controller through AuthorizedTarget to
			// Privilege instances, then through AuthorizedSubject to hardware IDs. An ID reachable
			// through several privileges is added once for each of them.
			CloseableIterator<CIMInstance> hostATs = client
					.associatorInstances(hostSPC.getObjectPath(),
							"IBMTSDS_AuthorizedTarget",
							"IBMTSDS_Privilege", "", "", true, null);

			while (hostATs.hasNext()) {

				CIMInstance hostAT = hostATs.next();

				CloseableIterator<CIMInstance> hostHardwareIds = client
						.associatorInstances(hostAT.getObjectPath(),
								"IBMTSDS_AuthorizedSubject",
								"IBMTSDS_StorageHardwareID", "", "", true,
								null);

				while (hostHardwareIds.hasNext()) {
					CIMInstance hostHardwareId = hostHardwareIds
							.next();
					storageHardwareIds.add(hostHardwareId);
				}
				hostHardwareIds.close();
			}
			hostATs.close();
		} catch (WBEMException e) {
			logger.error("convertHostSPCToHardwareIDForGen3 - Host SPC to HardwareID Query failed"
					+ e.getMessage());

			e.printStackTrace();
		}
		return storageHardwareIds;
	}

	/**
	 * For Gen2, the hardware ID is derived from the controller's DeviceID through
	 * buildHostInstanceIDFromDeviceID and fetched directly, so the list holds at most one element.
	 * If getInstance returns null, that null is the element. A WBEMException is printed and leaves
	 * the list empty.
	 */
	public static List<CIMInstance> convertHostSPCToHardwareIDForGen2(
			WBEMClient client, CIMInstance hostSPC) throws WBEMException {
		List<CIMInstance> storageHardwareIds = new ArrayList<CIMInstance>();
		try {
			CIMProperty<String> deviceID = (CIMProperty<String>) hostSPC.getProperty("DeviceID");
			String copString = "/root/ibm:IBMTSDS_StorageHardwareID.InstanceID=\""
					+ buildHostInstanceIDFromDeviceID(deviceID.getValue()
							.toString()) + "\"";
			CIMInstance destHost = client.getInstance(
					new CIMObjectPath(copString), true, true, null);
			storageHardwareIds.add(destHost);
		} catch (WBEMException e) {
			logger.error("convertHostSPCToHardwareIDForGen2 - Host SPC to HardwareID Query failed"
					+ e.getMessage());
			e.printStackTrace();
		}
		return storageHardwareIds;
	}

	/**
	 * Performs the same walk as getHostname, but starts from an object path built from hostID, so
	 * no host instance has to be fetched first. It returns the first controller found, or null. A
	 * query failure becomes the localized OIUException.
	 */
	public static CIMInstance convertHardwareIDToHostSPCToForGen3(
			WBEMClient client, String hostID) throws OIUException {
		CIMInstance hstpc = null;
		try {
			String copString = "/root/ibm:IBMTSDS_StorageHardwareID.InstanceID=\""
					+ hostID + "\"";
			CloseableIterator<CIMInstance> hostAPs = client
					.associatorInstances(new CIMObjectPath(copString),
							"IBMTSDS_AuthorizedSubject",
							"IBMTSDS_Privilege", "PrivilegedElement",
							"Privilege", true, null);

			while (hostAPs.hasNext()) {
				CIMInstance ap = hostAPs.next();
				CloseableIterator<CIMInstance> hstspc = client
						.associatorInstances(ap.getObjectPath(),
								"IBMTSDS_AuthorizedTarget",
								"IBMTSDS_SCSIProtocolController", "", "",
								true, null);
				if (hstspc.hasNext()) {
					hstpc = hstspc.next();
					hstspc.close();
					break;
				}
				hstspc.close();
			}
			hostAPs.close();
		} catch (WBEMException e) {
			logger.error("convertHardwareIDToHostSPCToForGen3 - Host SPC to HardwareID Query failed"
					+ e.getMessage());
			throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API",
					"OIUERRAPP0020"));
		}
		return hstpc;
	}

	/**
	 * Only builds an object path and never contacts the server. "IBMTSDS:P-S-26" yields DeviceID
	 * "P-S-" plus the unhyphenated WWN64 of decimal 26, and SystemName "P-S". An id without a
	 * colon, or a second segment without a hyphen, leaves both values null, and they appear as the
	 * text null in the path.
	 */
	public static CIMObjectPath convertHardwareIDToHostSPCToForGen2(
			WBEMClient client, String hostID) {
		String deviceID = null;
		String systemName = null;
		if (hostID.contains(":")) {

			String[] tokens = hostID.toString().split("\\:");
			String storageDeviceID = tokens[1];
			if (storageDeviceID.contains("-")) {
				String[] hostTokens = storageDeviceID.toString().split("\\-");
				String hostDeviceID = hostTokens[2];
				// The host number here is read as decimal, while buildHostInstanceIDFromDeviceID
				// reads its third token as hexadecimal.
				WWN64 lun64WWID = new WWN64(Long.valueOf(hostDeviceID).longValue());
				deviceID = hostTokens[0] + "-" + hostTokens[1] + "-"
						+ lun64WWID.toNonHyphenString();
				systemName = hostTokens[0] + "-" + hostTokens[1];
			}
		}
		String copString = "/root/ibm:IBMTSDS_SCSIProtocolController.CreationClassName=\"IBMTSDS_SCSIProtocolController\"" + ",DeviceID=\"" + deviceID + "\""
				+ ",SystemCreationClassName=" + "\"" + "IBMTSDS_StorageSystem" + "\"" + ",SystemName=" + "\"" + systemName + "\"";

		return new CIMObjectPath(copString);
	}

	/**
	 * Keeps only a controller whose ElementName equals the host name, ignoring case. It returns a
	 * one-element list holding the first match and closes the iterator early. With no match it
	 * returns null, which unpresentVolumesFromHost checks for. WBEM failures propagate to the
	 * caller.
	 */
	public static List<CIMInstance> getStorageGroupsForHostUnPresentation(
			WBEMClient client, String arrayID, SrcHostVO hostVO)
			throws WBEMException {
		List<CIMInstance> storageGroupPCs = new ArrayList<CIMInstance>();

		CloseableIterator<CIMInstance> hstspc = client
				.enumerateInstances(new CIMObjectPath(
						"/root/ibm:IBMTSDS_SCSIProtocolController.ElementName=\""
								+ hostVO.getName() + "\""), true, false, true,
						null);

		while (hstspc.hasNext()) {
			CIMInstance spcInstance = hstspc.next();

			String hostName = spcInstance.getProperty("ElementName").getValue()
					.toString();
			if (hostName.equalsIgnoreCase(hostVO.getName())) {
				storageGroupPCs.add(spcInstance);
				hstspc.close();
				return storageGroupPCs;
			}
		}
		hstspc.close();
		return null;
	}

	public static long getHostLunID(WBEMClient client, String arrayID,
			CIMInstance volume, String hostID, CIMObjectPath hostSPC) {
		long hostLunID = 0;
		try {
			// Lists the ProtocolControllerForSEUnit references that point at the volume. In each
			// one, Antecedent is the controller side and DeviceNumber is the LUN.
			CloseableIterator<CIMInstance> hostLunIDs = client.referenceInstances(volume.getObjectPath(),"IBMTSDS_ProtocolControllerForSEUnit","",true,null);

			// Only the reference from this host's controller counts, so another host's LUN for the
			// same volume is never returned. With none, the result is 0. A failure is printed and
			// yields 0 or the value read.
			while (hostLunIDs.hasNext()) {
				CIMInstance hstpcs = hostLunIDs.next();
				if (!hostSPC.getKeyValue("DeviceID").equals(
						((CIMObjectPath) hstpcs.getProperty("Antecedent").getValue()).getKeyValue("DeviceID"))) {
					continue;
				}
				// DeviceNumber is parsed as base-10. Text that is not numeric throws
				// NumberFormatException, which the WBEM catch does not handle.
				String bi = hstpcs.getProperty("DeviceNumber").getValue().toString();
				hostLunID = Long.parseLong(bi);
			}
			hostLunIDs.close();


		} catch (WBEMException e) {
			e.printStackTrace();
		}

		return hostLunID;
	}

	/**
	 * Maps an OS code string to an enum. Only "4" gives a value other than UNKNOWN; null, "2",
	 * "32785" and every other string give UNKNOWN.
	 */
	public static OperatingSystemsEnum getHostModeEnum(String os) {

		if (os == null)
			return OperatingSystemsEnum.UNKNOWN;
		switch (os) {
		case "32785":
		case "2":
			return OperatingSystemsEnum.UNKNOWN;
		case "4":
			return OperatingSystemsEnum.HP_UX;
		default:
			return OperatingSystemsEnum.UNKNOWN;

		}
	}
}
