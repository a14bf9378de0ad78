package com.zennoro.inform.oiu.rules;

import com.zennoro.inform.oiu.utils.AppConfigReader;
import com.zennoro.inform.oiu.utils.HostTypeEnum;
import com.zennoro.inform.oiu.utils.TextToEnumConverter;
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
 * XiV counterpart of the XP eligibility rules, loading only volume limits into static fields.
 */
public class SourceXiVEligibilityImpl implements ISourceXiVEligibility {
	/**
	 * Only sourceHostSupport fills this list, and readSourceMigrationEligibilityRulesXml does not
	 * call it, so after a normal load it stays null.
	 */
	private static List<HostTypeEnum> hostEnumList = null;

	/**
	 * These stay null until a VOLUME node is read; a missing child element yields an empty string.
	 */
	private static String sourceEncrypted = null;
	private static String sourceMinSize = null;
	private static String sourceMaxSize = null;
	private static String sourceDRsupported = null;

	@Override
	public void readSourceXiVMigrationRules() throws Exception {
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
		/* Read the xiv_source_eligibility_rules_xml property */
		String sourceRules = AppConfigReader
				.getProperty("xiv_source_eligibility_rules_xml");

		/* If the property is not set, use the default value */
		if (sourceRules == null) {
			sourceRules = "XiVSourceMigrationEligibilityRules.xml";
		}

		/* Extracts the nodes */
		/**** SOURCE VOLUME Support ****/
		NodeList nodes = XMLUtil.getNodeList(sourceRules, "//SOURCE/VOLUME");

		// Without VOLUME nodes the earlier volume values are kept.
		if (nodes.getLength() > 0) {
			/* Builds the Eligibility Rules for Source */
			sourceVolSupport(nodes);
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

		// Each node overwrites the fields, so the last VOLUME node decides the stored values.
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

			// Positions in XPath start at 1, so j + 1 selects the j-th TYPE in zero-based terms.
			for (int j = 0; j < licenceNodeList.getLength(); j++) {
				String hostType = xPath.evaluate("HOSTTYPESUPPORTED/TYPE[position()="
						+ (j + 1) + "]", licenceElem);

				/* Builds the Host List */
				supportHostTypeList
						.add(TextToEnumConverter.getHostType(hostType));
			}

		}

		// The list is assigned only after every conversion succeeds.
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
