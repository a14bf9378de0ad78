package com.zennoro.inform.oiu.rules;

import com.zennoro.inform.oiu.utils.AppConfigReader;
import com.zennoro.inform.oiu.utils.HostTypeEnum;
import com.zennoro.inform.oiu.utils.TextToEnumConverter;
import com.zennoro.inform.oiu.utils.VolumeEmulationTypeEnum;
import com.zennoro.inform.oiu.utils.VolumeProvisionTypeEnum;
import com.zennoro.inform.oiu.utils.XMLUtil;

import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Holds source-side eligibility rules in static fields shared by every caller; each read replaces
 * them, so values reflect the most recent load.
 */
public class SourceXPEligibilityImpl implements ISourceXPEligibility {
	/**
	 * Stays null until sourceHostSupport runs, so callers must handle null when the rules file has
	 * no SOURCE/HOST nodes.
	 */
	private static List<HostTypeEnum> hostEnumList = null;
	static List<VolumeEmulationTypeEnum> supportedEmulationList = new ArrayList<VolumeEmulationTypeEnum>();
	static List<VolumeProvisionTypeEnum> supportedProvisionType = new ArrayList<VolumeProvisionTypeEnum>();

	/**
	 * These four stay null until a SOURCE/VOLUME node is read; an absent child element gives an
	 * empty string, not null.
	 */
	private static String sourceEncrypted = null;
	private static String sourceMinSize = null;
	private static String sourceMaxSize = null;
	private static String sourceDRsupported = null;

	@Override
	public void readSourceXPMigrationRules() throws Exception {
		readSourceMigrationEligibilityRulesXml();
	}

	/**
	 * This method is used to read the source migration eligibility rules
	 * defined in XML
	 * 
	 * @throws Exception
	 */
	public static void readSourceMigrationEligibilityRulesXml()
			throws Exception {
		/* Read the xp_source_eligibility_rules_xml property */
		String sourceRules = AppConfigReader
				.getProperty("xp_source_eligibility_rules_xml");

		/* If the property is not set, use the default value */
		if (sourceRules == null) {
			sourceRules = "XPSourceMigrationEligibilityRules.xml";
		}

		/* Extracts the nodes */
		/**** SOURCE VOLUME Support ****/
		NodeList nodes = XMLUtil.getNodeList(sourceRules, "//SOURCE/VOLUME");

		// Each section is rebuilt only when its nodes exist, so a file lacking a section leaves
		// that section's earlier value in place.
		if (nodes.getLength() > 0) {
			/* Builds the Eligibility Rules for Source */
			sourceVolSupport(nodes);
		}

		/**** SOURCE HOST SUPPORT ****/
		NodeList hostnodes = XMLUtil.getNodeList(sourceRules, "//SOURCE/HOST");

		if (hostnodes.getLength() > 0) {
			/* Builds the Eligibility Rules for Source */
			sourceHostSupport(hostnodes);
		}

		/**** SOURCE EMULATION SUPPORT ****/
		NodeList emulnodes = XMLUtil.getNodeList(sourceRules,
				"//SOURCE/EMULATION");

		if (emulnodes.getLength() > 0) {
			/* Builds the Eligibility Rules for Source */
			emulationSupport(emulnodes);
		}

		/**** SOURCE PROVISIONING SUPPORT ****/
		NodeList provnodes = XMLUtil.getNodeList(sourceRules,
				"//SOURCE/PROVISIONING");

		if (provnodes.getLength() > 0) {
			/* Builds the Eligibility Rules for Source */
			provisionSupport(provnodes);
		}
	}

	/**
	 * This method is used to store the Volume details; the last node wins
	 * 
	 * @param nodes
	 * @throws XPathExpressionException
	 */
	public static void sourceVolSupport(NodeList nodes)
			throws XPathExpressionException {

		/* Number of nodes */
		int nodeCount = nodes.getLength();

		/* xpath Object */
		XPath xPath = getXpath();

		// Every node overwrites all four fields, so with several VOLUME nodes only the last one's
		// values survive.
		for (int k = 0; k < nodeCount; k++) {

			sourceEncrypted = (String) xPath.evaluate("ENCRYPTEDVOL",
					nodes.item(k), XPathConstants.STRING);

			sourceMinSize = (String) xPath.evaluate("MINSUPPORTEDSIZE",
					nodes.item(k), XPathConstants.STRING);

			sourceMaxSize = (String) xPath.evaluate("MAXSUPPORTEDSIZE",
					nodes.item(k), XPathConstants.STRING);

			sourceDRsupported = (String) xPath.evaluate("ISDRSUPPORTED",
					nodes.item(k), XPathConstants.STRING);

		}

	}// end of method

	/**
	 * This method is used to build the list of supported EMULATION types
	 * 
	 * @param nodes
	 * @throws XPathExpressionException
	 */
	public static void emulationSupport(NodeList nodes)
			throws XPathExpressionException {
		// Types from all EMULATION nodes are collected in document order; duplicates are kept.
		List<VolumeEmulationTypeEnum> supportEmunltionList = new ArrayList<VolumeEmulationTypeEnum>();

		/* xpath Object */
		XPath xPath = getXpath();

		for (int k = 0; k < nodes.getLength(); k++) {

			Element emulationElem = (Element) nodes.item(k);

			NodeList ldavEmuNodeList = (NodeList) xPath.evaluate("TYPE",
					emulationElem, XPathConstants.NODESET);

			for (int j = 0; j < ldavEmuNodeList.getLength(); j++) {
				// XPath positions are 1-based, hence j + 1; j = 0 reads the first TYPE child.
				String emulation = xPath.evaluate("TYPE[position()="
						+ (j + 1) + "]", emulationElem);

				supportEmunltionList.add(TextToEnumConverter
						.getEmulationTypeEnum(emulation));

			}

		}

		// The field is swapped for a fresh list rather than cleared, so a list handed out earlier
		// keeps its old contents.
		supportedEmulationList = supportEmunltionList;

	}// end of method

	/**
	 * This method is used to build the list of supported PROVISIONING types
	 * 
	 * @param nodes
	 * @throws XPathExpressionException
	 */
	public static void provisionSupport(NodeList nodes)
			throws XPathExpressionException {

		/* Number of nodes */
		int nodeCount = nodes.getLength();

		List<VolumeProvisionTypeEnum> supportProvitionList = new ArrayList<VolumeProvisionTypeEnum>();

		/* xpath Object */
		XPath xPath = getXpath();

		for (int k = 0; k < nodeCount; k++) {

			Element provi = (Element) nodes.item(k);

			NodeList proviNodeList = (NodeList) xPath.evaluate("TYPE", provi,
					XPathConstants.NODESET);

			for (int j = 0; j < proviNodeList.getLength(); j++) {
				String prov = xPath.evaluate("TYPE[position()=" + (j + 1)
						+ "]", provi);

				supportProvitionList.add(TextToEnumConverter
						.getVolumeProvisioningTypeEnum(prov));

			}
		}

		// Swaps in a new list, as with emulation, so earlier callers keep the old list.
		supportedProvisionType = supportProvitionList;
	}

	/**
	 * This method is used to build the list of supported host types
	 * 
	 * @param nodes
	 * @throws XPathExpressionException
	 */
	public static void sourceHostSupport(NodeList nodes)
			throws XPathExpressionException {

		/* Number of nodes */
		int nodeCount = nodes.getLength();

		List<HostTypeEnum> supportHostTypeList = new ArrayList<HostTypeEnum>();

		/* xpath Object */
		XPathFactory xpathFactory = XPathFactory.newInstance();
		XPath xPath = xpathFactory.newXPath();

		for (int k = 0; k < nodeCount; k++) {

			Element licenceElem = (Element) nodes.item(k);

			NodeList licenceNodeList = (NodeList) xPath.evaluate(
					"HOSTTYPESUPPORTED/TYPE", licenceElem,
					XPathConstants.NODESET);

			// Host types from every HOST node are joined into one list in document order.
			for (int j = 0; j < licenceNodeList.getLength(); j++) {
				String hostType = xPath.evaluate("HOSTTYPESUPPORTED/TYPE[position()="
						+ (j + 1) + "]", licenceElem);

				/* Builds the Host List */
				supportHostTypeList
						.add(TextToEnumConverter.getHostType(hostType));
			}

		}

		// Replaces the field only after every node converted; a conversion exception leaves the
		// previous list in place.
		hostEnumList = supportHostTypeList;
	}

	/**
	 * This method is used to create a new XPath object
	 * 
	 * @return xPath
	 * @throws XPathExpressionException
	 */
	public static XPath getXpath() throws XPathExpressionException {
		/* xpath Object */
		XPathFactory xpathFactory = XPathFactory.newInstance();
		return xpathFactory.newXPath();
	}

	/**
	 * This method is used to return the value present in the HostList
	 */
	public static List<HostTypeEnum> getHostEnumList() {
		// May be null if no host rules have been loaded and no list has been set.
		return hostEnumList;
	}

	/**
	 * This method is used to set the value present in the HostList
	 */
	public static void setHostEnumList(List<HostTypeEnum> hostEnumList) {
		SourceXPEligibilityImpl.hostEnumList = hostEnumList;
	}

	/**
	 * This method is used to return the value present in the Emulation type
	 */
	public static List<VolumeEmulationTypeEnum> getSupportedEmulationType() {
		return supportedEmulationList;
	}

	/**
	 * This method is used to return the value present in the Provisionlist type
	 */
	public static List<VolumeProvisionTypeEnum> getSupportedProvisionType() {
		return supportedProvisionType;
	}

	/**
	 * Raw text from the last VOLUME node; no numeric or boolean parsing is done here.
	 */
	public static String getVolumeEncrypted() {
		return sourceEncrypted;
	}

	public static String getVolumeMinSize() {
		return sourceMinSize;
	}

	public static String getVolumeMaxSize() {
		return sourceMaxSize;
	}

	public static String getVolumeDr() {
		return sourceDRsupported;
	}

}// end of class
