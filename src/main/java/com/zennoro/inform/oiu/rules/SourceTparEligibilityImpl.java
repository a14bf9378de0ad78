/*
 * Loads source eligibility rules for migration from an XML file: a DR-support flag from
 * SOURCE/VOLUME elements and a list of supported host types from SOURCE/HOST elements.
 * readSourceTPARMigrationRules delegates to readSourceMigrationEligibilityRulesXml, which takes
 * the file name from configuration and runs the volume pass before the host pass on the same file.
 * The results are held in static fields, exposed through getters and replaced directly by the
 * setters.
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

public class SourceTparEligibilityImpl implements ISourceTparEligibility {

	/**
	 * Null until a load finds a VOLUME element or the setter is called; it holds the raw element
	 * text.
	 */
	private static String sourceDRsupported=null;
	private static List<HostTypeEnum> hostEnumList=null;

	@Override
	public void readSourceTPARMigrationRules() throws Exception {
		readSourceMigrationEligibilityRulesXml();
	}

	public static void readSourceMigrationEligibilityRulesXml() throws Exception {
		String sourceRules = AppConfigReader.getProperty("3par_source_eligibility_rules_xml");
		if(sourceRules==null){
			sourceRules="TPARSourceMigrationEligibilityRules.xml";
		}
		NodeList nodes = XMLUtil.getNodeList(sourceRules, "//SOURCE/VOLUME");
		if(nodes.getLength()>0){
			sourceVolSupport(nodes);
		}
		// Each pass is skipped when its elements are absent, which leaves that field's earlier
		// value unchanged.
		NodeList hostnodes = XMLUtil.getNodeList(sourceRules, "//SOURCE/HOST");
		if(hostnodes.getLength()>0){
			sourceHostSupport(hostnodes);
		}
	}

	/** Loads the DR support flag of source volumes **/
	public static void sourceVolSupport(NodeList nodes)	throws XPathExpressionException {
		int nodeCount = nodes.getLength();
		XPathFactory xpathFactory = XPathFactory.newInstance();
		XPath xPath = xpathFactory.newXPath();
		for (int k = 0; k < nodeCount; k++) {
			// Later VOLUME elements overwrite earlier ones, so the last flag is kept; a missing
			// ISDRSUPPORTED child gives an empty string.
			sourceDRsupported = (String)xPath.evaluate("ISDRSUPPORTED", nodes.item(k), XPathConstants.STRING);
		}
	}
	
	/**
	 * This method is used to load source supported host types
	 * @param nodes
	 * @throws XPathExpressionException
	 */
	public static void sourceHostSupport(NodeList nodes)
			throws XPathExpressionException {
		int nodeCount = nodes.getLength();
		List<HostTypeEnum> supportHostTypeList = new ArrayList<HostTypeEnum>();
		XPathFactory xpathFactory = XPathFactory.newInstance();
		XPath xPath = xpathFactory.newXPath();
		for (int k = 0; k < nodeCount; k++) {
			Element licenceElem = (Element) nodes.item(k);
			NodeList licenceNodeList = (NodeList) xPath.evaluate(
					"HOSTTYPESUPPORTED/TYPE", licenceElem,
					XPathConstants.NODESET);
			// Host types from every HOST element go into one list; e.g. two HOST elements with two
			// TYPEs and one TYPE give a list of three, with the first element's types first.
			for (int j = 0; j < licenceNodeList.getLength(); j++) {
				String hostType = xPath.evaluate("HOSTTYPESUPPORTED/TYPE[position()="+(j+1)+"]", licenceElem);
				supportHostTypeList.add(TextToEnumConverter.getHostType(hostType));
			}
		}
		hostEnumList = supportHostTypeList;
	}

	public static String getSourceDRsupported() {
		return sourceDRsupported;
	}

	public static void setSourceDRsupported(String sourceDRsupported) {
		SourceTparEligibilityImpl.sourceDRsupported = sourceDRsupported;
	}

	public static List<HostTypeEnum> getHostEnumList() {
		return hostEnumList;
	}

	public static void setHostEnumList(List<HostTypeEnum> hostEnumList) {
		SourceTparEligibilityImpl.hostEnumList = hostEnumList;
	}
}
