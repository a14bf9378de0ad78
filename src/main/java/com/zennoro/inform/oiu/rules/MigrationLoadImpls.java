/*
 * Loads migration rules from an XML file into static tables and answers lookups from them through
 * static getters. readMigrationRules runs five XPath queries on the file in order and passes each
 * non-empty result to a loader: supported OSes and single-migration limits per source type,
 * migration types per source type and host, three numeric limits, simultaneous source types, and
 * destination firmware entries. The maps gain or overwrite entries on each load and are never
 * cleared, while the two lists and the numeric limits are replaced. Until a load supplies them,
 * the limits keep their defaults of 16384, 8 and 25.
 */
package com.zennoro.inform.oiu.rules;

import com.zennoro.inform.oiu.objects.SourceHostVO;
import com.zennoro.inform.oiu.objects.TparFirmwareVO;
import com.zennoro.inform.oiu.utils.AppConfigReader;
import com.zennoro.inform.oiu.utils.MigrationTypeEnum;
import com.zennoro.inform.oiu.utils.NodeTypeEnum;
import com.zennoro.inform.oiu.utils.OperatingSystemsEnum;
import com.zennoro.inform.oiu.utils.SourceArrayTypeEnum;
import com.zennoro.inform.oiu.utils.TextToEnumConverter;
import com.zennoro.inform.oiu.utils.XMLUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MigrationLoadImpls implements IMigrationLoader {

	/**
	 * Keyed by converted source array type; each SUPPORTEDOS/SOURCE replaces the list for its
	 * TYPE, so with a duplicate TYPE the later SOURCE wins.
	 */
	private static Map<SourceArrayTypeEnum, List<OperatingSystemsEnum>> supportedOSMap = new HashMap<SourceArrayTypeEnum, List<OperatingSystemsEnum>>();
	/**
	 * Per source type, one SourceHostVO per OS entry in file order; getSupportedMigrationTypes
	 * scans this list.
	 */
	private static Map<SourceArrayTypeEnum, List<SourceHostVO>> supportedMigTypeMap = new HashMap<SourceArrayTypeEnum, List<SourceHostVO>>();
	/**
	 * Holds the raw SINGLEMIGRATION text per source type, not a parsed number.
	 */
	private static Map<SourceArrayTypeEnum, String> singleMigrationPerArrayLimit = new HashMap<SourceArrayTypeEnum, String>();
	/**
	 * These three are overwritten by loadIndependentAspects from MAXLUNSIZEGB, MAXCLUNODESAO and
	 * MAXOFFLINEMIGVOLS respectively.
	 */
	private static long maxLunSizeSupported = 16384;
	private static long cluNodesSupportedForAOMigration = 8;
	private static long maxVolsForOfflineMig = 25;
	/**
	 * Raw SRCTYPE strings from every SUPPORTEDSIMULTANEOUS/SOURCE, duplicates kept, replaced whole
	 * on each non-empty load.
	 */
	private static List<String> simulSupportList = new ArrayList<String>();
	/**
	 * Package-visible and settable through setDestFWClusterList, so code outside this loader can
	 * replace it; destFWClusterSupport also replaces it whole.
	 */
	static List<TparFirmwareVO> destFWClusterList = new ArrayList<TparFirmwareVO>();

	/**
	 * @return the destFWClusterList
	 */
	public static List<TparFirmwareVO> getDestFWClusterList() {
		return destFWClusterList;
	}

	/**
	 * @param destFWClusterList
	 *            the destFWClusterList to set
	 */
	public static void setDestFWClusterList(List<TparFirmwareVO> destFWClusterList) {
		MigrationLoadImpls.destFWClusterList = destFWClusterList;
	}
	
	/**
	 * @return the simulSupportList
	 */
	public static List<String> getSimulSupportList() {
		return simulSupportList;
	}

	/**
	 * @return the supportedMigTypeMap
	 */
	public static Map<SourceArrayTypeEnum, List<SourceHostVO>> getsupportedMigTypeMap() {
		return supportedMigTypeMap;
	}

	/**
	 * @return the maxLunSizeSupported
	 */
	public static long getMaxSupportedLUNSize() {
		return maxLunSizeSupported;
	}

	/**
	 * @return the cluNodesSupportedForAOMigration
	 */
	public static long getMaxCluNodesSupportedForAO() {
		return cluNodesSupportedForAOMigration;
	}

	/**
	 * @return the maxVolsForOfflineMig
	 */
	public static long getMaxSupportedVolumesForOffline() {
		return maxVolsForOfflineMig;
	}

	/**
	 * @return the single migration limit for the given source type
	 */
	public static String getSingleMigrationPerArrayLimit(SourceArrayTypeEnum srcType) {
		// Null for a type never loaded, and an empty string when its SOURCE had no
		// SINGLEMIGRATION, since the XPath string value of no node is empty.
		return singleMigrationPerArrayLimit.get(srcType);
	}

	/**
	 * @return the supported OS list for the given source type
	 */
	public static List<OperatingSystemsEnum> getSupportedOSList(SourceArrayTypeEnum srcType) {
		// Null when the source type had no SUPPORTEDOS/SOURCE entry in any load.
		return supportedOSMap.get(srcType);
	}

	/**
	 * @return the supported migration types of the first matching host, or null
	 */
	public static List<MigrationTypeEnum> getSupportedMigrationTypes(SourceArrayTypeEnum srcType, OperatingSystemsEnum osType, NodeTypeEnum nodeType) {
		List<MigrationTypeEnum> migTypes = null;

		// Null when the source type was never loaded, so the method returns null.
		List<SourceHostVO> hostList = supportedMigTypeMap.get(srcType);
		if (hostList != null) {
			for (SourceHostVO vo : supportedMigTypeMap.get(srcType)) {
				// Enum constants compare correctly with ==; the first host matching both OS and
				// node type wins and later matches are ignored.
				if ((vo.getOsType() == osType) && (vo.getNodeType() == nodeType)) {
					migTypes = vo.getSupportedMigTypeList();
					break;
				}
			}
		}

		return migTypes;
	}

	public void readMigrationRules() throws Exception {

		String migrationRules = AppConfigReader.getProperty("migration_rules_xml");

		// Falls back to the default file name when the property lookup yields null.
		if (migrationRules == null) {
			migrationRules = "Migration.xml";

		}
		NodeList nodes = com.zennoro.inform.oiu.utils.XMLUtil.getNodeList(migrationRules, "//MIGRATION/SUPPORTEDOS/SOURCE");
		// Both loaders read the same SUPPORTEDOS/SOURCE nodes; an empty result skips them and
		// leaves earlier map entries untouched.
		if (nodes.getLength() > 0) {
			loadSupportedOS(nodes);
			loadSingleMigrationLimit(nodes);
		}
		nodes = com.zennoro.inform.oiu.utils.XMLUtil.getNodeList(migrationRules, "//MIGRATION/SUPPORTEDMIGRATIONTYPE/SOURCE");
		if (nodes.getLength() > 0)
			loadSupportedMigrationTypes(nodes);

		// Selects the MIGRATION elements themselves so the limits can be read as their direct
		// children.
		nodes = com.zennoro.inform.oiu.utils.XMLUtil.getNodeList(migrationRules, "//MIGRATION");
		if (nodes.getLength() > 0)
			loadIndependentAspects(nodes);
		
		nodes = XMLUtil.getNodeList(migrationRules, "//MIGRATION/SUPPORTEDSIMULTANEOUS/SOURCE");
		if (nodes.getLength() > 0)
			loadSimultaneousSupportedSource(nodes);
		
		// The double slash lets SUPPORTEDNON3PARCLUSTER sit at any depth below MIGRATION.
		nodes = XMLUtil.getNodeList(migrationRules, "//MIGRATION//SUPPORTEDNON3PARCLUSTER/DESTINATION");
		if (nodes.getLength() > 0)
			destFWClusterSupport(nodes);
		
	}

	private void loadIndependentAspects(NodeList nodes) throws XPathExpressionException {

		XPathFactory xpathFactory = XPathFactory.newInstance();
		XPath xPath = xpathFactory.newXPath();

		// Load the MAXLUNSIZEGB value
		maxLunSizeSupported = Math.round((double) xPath.evaluate("MAXLUNSIZEGB", nodes.item(0), XPathConstants.NUMBER));
		cluNodesSupportedForAOMigration = Math.round((double) xPath.evaluate("MAXCLUNODESAO", nodes.item(0), XPathConstants.NUMBER));
		maxVolsForOfflineMig = Math.round((double) xPath.evaluate("MAXOFFLINEMIGVOLS", nodes.item(0), XPathConstants.NUMBER));

	}

	public static void destFWClusterSupport(NodeList nodes) throws XPathExpressionException {

		int nodeCount = nodes.getLength();
		List<TparFirmwareVO> destfwList = new ArrayList<>();
		TparFirmwareVO destvo = null;
		XPathFactory xpathFactory = XPathFactory.newInstance();
		XPath xPath = xpathFactory.newXPath();
		for (int k = 0; k < nodeCount; k++) {
			destvo = new TparFirmwareVO();
			Element modelElem = (Element) nodes.item(k);
			// Each DESTINATION adds exactly one TparFirmwareVO; with no FIRMWARE children that VO
			// is added with no values set.
			NodeList firmwareNodeList = (NodeList) xPath.evaluate("FIRMWARE", modelElem, XPathConstants.NODESET);
			for (int i = 0; i < firmwareNodeList.getLength(); i++) {

				String major = xPath.evaluate("MAJOR", firmwareNodeList.item(i));
				String minor = xPath.evaluate("MINOR", firmwareNodeList.item(i));
				String release = xPath.evaluate("RELEASE", firmwareNodeList.item(i));
				// parseInt throws NumberFormatException on empty or non-numeric text, such as a
				// missing MAJOR, aborting the load before destFWClusterList is replaced.
				destvo.setMajor(Integer.parseInt(major));
				destvo.setMinor(Integer.parseInt(minor));
				destvo.setRelease(Integer.parseInt(release));
			}
			destfwList.add(destvo);
		}

		// Published only after every DESTINATION has been parsed.
		destFWClusterList = destfwList;
	}
	
	private void loadSupportedMigrationTypes(NodeList nodes) throws XPathExpressionException {
		XPathFactory xpathFactory = XPathFactory.newInstance();
		XPath xPath = xpathFactory.newXPath();
		for (int k = 0; k < nodes.getLength(); k++) {

			// A fresh host list per SOURCE, so entries never carry over between source types.
			List<SourceHostVO> hostList = new ArrayList<>();

			String type = (String) xPath.evaluate("TYPE", nodes.item(k), XPathConstants.STRING);

			Element osesElem = (Element) nodes.item(k);
			NodeList osList = (NodeList) xPath.evaluate("OS", osesElem, XPathConstants.NODESET);
			for (int j = 0; j < osList.getLength(); j++) {
				String osType = (String) xPath.evaluate("OSTYPE", osList.item(j), XPathConstants.STRING);
				String nodeType = (String) xPath.evaluate("NODETYPE", osList.item(j), XPathConstants.STRING);
				List<MigrationTypeEnum> supportedMigTypeList = new ArrayList<MigrationTypeEnum>();
				Element migTypeElem = (Element) osList.item(j);
				NodeList migTypeNodeList = (NodeList) xPath.evaluate("MIGRATIONTYPES/MIGTYPE", migTypeElem, XPathConstants.NODESET);
				for (int i = 0; i < migTypeNodeList.getLength(); i++) {

					// Positions are 1-based, so i=0 reads MIGTYPE[position()=1]; evaluating to a
					// string takes that element's text.
					String migType = xPath.evaluate("MIGRATIONTYPES/MIGTYPE[position()=" + (i + 1) + "]", migTypeElem);
					supportedMigTypeList.add(TextToEnumConverter.getMigrationTypeEnum(migType));
				}
				// Each OS entry becomes one SourceHostVO pairing its converted OS and node type
				// with its migration types.
				SourceHostVO hostVO = new SourceHostVO(TextToEnumConverter.getOperatingSystem(osType), TextToEnumConverter.getNodeTypeEnum(nodeType), supportedMigTypeList);
				hostList.add(hostVO);
			}

			// put replaces any list stored by an earlier SOURCE with the same converted TYPE.
			supportedMigTypeMap.put(TextToEnumConverter.getSourceArrayTypeEnum(type), hostList);
		}
	}

	private void loadSupportedOS(NodeList nodes) throws XPathExpressionException {
		XPathFactory xpathFactory = XPathFactory.newInstance();
		XPath xPath = xpathFactory.newXPath();
		for (int k = 0; k < nodes.getLength(); k++) {

			List<OperatingSystemsEnum> supportedOSes = new ArrayList<OperatingSystemsEnum>();
			String type = (String) xPath.evaluate("TYPE", nodes.item(k), XPathConstants.STRING);
			Element osesElem = (Element) nodes.item(k);
			NodeList supporttedOSList = (NodeList) xPath.evaluate("OSES/OS", osesElem, XPathConstants.NODESET);
			for (int j = 0; j < supporttedOSList.getLength(); j++) {
				// 1-based index, so j=2 reads the third OS under OSES.
				String os = xPath.evaluate("OSES/OS[position()=" + (j + 1) + "]", osesElem);
				supportedOSes.add(TextToEnumConverter.getOperatingSystem(os));
			}

			supportedOSMap.put(TextToEnumConverter.getSourceArrayTypeEnum(type), supportedOSes);
		}

	}

	public static void loadSimultaneousSupportedSource(NodeList nodes) throws XPathExpressionException {

		int nodeCount = nodes.getLength();
		List<String> simuSupportedSource = new ArrayList<String>();

		XPathFactory xpathFactory = XPathFactory.newInstance();
		XPath xPath = xpathFactory.newXPath();

		// SRCTYPE values from all SOURCE nodes go into one flat list in document order, without
		// conversion to an enum.
		for (int k = 0; k < nodeCount; k++) {
			Element osesElem = (Element) nodes.item(k);
			NodeList ldavEmuNodeList = (NodeList) xPath.evaluate("SRCTYPE", osesElem, XPathConstants.NODESET);
			for (int j = 0; j < ldavEmuNodeList.getLength(); j++) {
				String sourceType = xPath.evaluate("SRCTYPE[position()=" + (j + 1) + "]", osesElem);
				simuSupportedSource.add(sourceType);
			}
		}

		// Replaced only after every node has been read.
		simulSupportList = simuSupportedSource;

	}
	
	private void loadSingleMigrationLimit(NodeList nodes) throws XPathExpressionException {
		XPathFactory xpathFactory = XPathFactory.newInstance();
		XPath xPath = xpathFactory.newXPath();
		for (int k = 0; k < nodes.getLength(); k++) {
			String type = (String) xPath.evaluate("TYPE", nodes.item(k), XPathConstants.STRING);
			Element migSingleElem = (Element) nodes.item(k);
			// Keyed like supportedOSMap from the same SOURCE nodes; the value is the element's
			// text as is.
			singleMigrationPerArrayLimit.put(TextToEnumConverter.getSourceArrayTypeEnum(type), xPath.evaluate("SINGLEMIGRATION", migSingleElem));
		}
	}

	
}
