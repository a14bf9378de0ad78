/*
 * Reads EMC source eligibility rules from an XML file into static fields, which the static getters
 * expose: a DR-supported flag kept as text, and the list of supported host types. The file name
 * comes from an application property, or a fixed default name when that property is absent. Both
 * fields are null until the read method runs or a setter is called, so callers must trigger the
 * read first. Because the state is static, each new read replaces what every caller sees.
 */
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
 * This class holds the implementation for getting configuration read from the
 * XML in getters and setters
 *
 */
public class SourceEmcEligibilityImpl implements ISourceEmcEligibility {

	/**
	 * Holds raw text such as "yes", not a boolean, and callers compare it themselves.
	 */
	private static String sourceDRsupported = null;
	private static List<HostTypeEnum> hostEnumList = null;

	@Override
	public void readSourceEMCRMigrationRules() throws Exception {
		readSourceMigrationEligibilityRulesXml();
	}

	/**
	 * The two sections are handled independently: if a section has no matching nodes, its field
	 * keeps its previous value, which may be null.
	 */
	public static void readSourceMigrationEligibilityRulesXml() throws Exception {

		String sourceRules = AppConfigReader.getProperty("emc_source_eligibility_rules_xml");
		if (sourceRules == null)
			sourceRules = "EMCSourceMigrationEligibilityRules.xml";

		NodeList nodes = XMLUtil.getNodeList(sourceRules, "//SOURCE/VOLUME");
		if (nodes.getLength() > 0) {
			sourceVolSupport(nodes);
		}
		NodeList supportedHostNodes = XMLUtil.getNodeList(sourceRules, "//SOURCE/HOST");
		if (supportedHostNodes.getLength() > 0) {
			sourceHostSupport(supportedHostNodes);
		}
	}

	/**
	 * Each VOLUME node overwrites the flag in turn, so only the last node's ISDRSUPPORTED
	 * survives. A STRING evaluation of a missing child yields an empty string, not null.
	 */
	public static void sourceVolSupport(NodeList nodes) throws XPathExpressionException {
		int nodeCount = nodes.getLength();
		XPathFactory xpathFactory = XPathFactory.newInstance();
		XPath xPath = xpathFactory.newXPath();
		for (int k = 0; k < nodeCount; k++) {
			sourceDRsupported = (String) xPath.evaluate("ISDRSUPPORTED", nodes.item(k), XPathConstants.STRING);
		}
	}

	public static void sourceHostSupport(NodeList nodes) throws XPathExpressionException {
		int nodeCount = nodes.getLength();
		List<HostTypeEnum> supportHostTypeList = new ArrayList<HostTypeEnum>();
		XPathFactory xpathFactory = XPathFactory.newInstance();
		XPath xPath = xpathFactory.newXPath();
		// Host types from all HOST nodes go into one list, and duplicates are kept. XPath
		// positions start at 1, hence j + 1. For example, a HOST with two TYPE children is read at
		// positions 1 and 2 and adds two entries.
		for (int k = 0; k < nodeCount; k++) {
			Element licenceElem = (Element) nodes.item(k);
			NodeList licenceNodeList = (NodeList) xPath.evaluate("HOSTTYPESUPPORTED/TYPE", licenceElem,
					XPathConstants.NODESET);
			for (int j = 0; j < licenceNodeList.getLength(); j++) {
				String hostType = xPath.evaluate("HOSTTYPESUPPORTED/TYPE[position()=" + (j + 1) + "]", licenceElem);
				supportHostTypeList.add(TextToEnumConverter.getHostType(hostType));
			}
		}
		// The static field is replaced only after the whole list is built, so a failure partway
		// through leaves the old list in place.
		hostEnumList = supportHostTypeList;
	}

	/**
	 * @return the sourceDRsupported
	 */
	public static String getSourceDRsupported() {
		return sourceDRsupported;
	}

	/**
	 * 
	 * @param sourceDRsupported the sourceDRsupported to set
	 */
	public static void setSourceDRsupported(String sourceDRsupported) {

		SourceEmcEligibilityImpl.sourceDRsupported = sourceDRsupported;
	}

	/**
	 * @return the hostEnumList
	 */
	public static List<HostTypeEnum> getHostEnumList() {
		return hostEnumList;
	}

	/**
	 * 
	 * @param hostEnumList the hostEnumList to set
	 */
	public static void setHostEnumList(List<HostTypeEnum> hostEnumList) {

		SourceEmcEligibilityImpl.hostEnumList = hostEnumList;
	}

}
