/*
 * Loads source-volume eligibility rules for migration from an XML file into static string fields,
 * which callers read through the getVolume accessors. readSourceMSAMigrationRules delegates to
 * readSourceMigrationEligibilityRulesXml, which takes the file name from configuration and passes
 * every SOURCE/VOLUME element to sourceVolSupport. sourceHostSupport turns the
 * HOSTTYPESUPPORTED/TYPE entries under the elements it is given into a list of host-type enums
 * stored in hostEnumList.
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

public class SourceMSAEligibilityImpl implements ISourceMSAEligibility {
	private static List<HostTypeEnum> hostEnumList=null;
	/**
	 * These four fields stay null until a load finds at least one VOLUME element, and they keep
	 * the raw element text without parsing it.
	 */
	private static String sourceEncrypted = null;
	private static String sourceMinSize = null;
	private static String sourceMaxSize = null;
	private static String sourceDRsupported = null;

	@Override
	public void readSourceMSAMigrationRules() throws Exception {
		readSourceMigrationEligibilityRulesXml();

	}

	public static void readSourceMigrationEligibilityRulesXml() throws Exception {
		String sourceRules = AppConfigReader.getProperty("msa_source_eligibility_rules_xml");
		if(sourceRules==null){
			sourceRules="MSASourceMigrationEligibilityRules.xml";
		}
		// Matches VOLUME elements that are children of any SOURCE element anywhere in the
		// document; when there are none, the fields keep their previous values.
		NodeList nodes = XMLUtil.getNodeList(sourceRules, "//SOURCE/VOLUME");
		if(nodes.getLength()>0){
			sourceVolSupport(nodes);
		}
		
	}

	/**
	 * This method is used to load source volume encryption, size and DR support
	 * @param nodes
	 * @throws XPathExpressionException
	 */
	public static void sourceVolSupport(NodeList nodes)
			throws XPathExpressionException {
		int nodeCount = nodes.getLength();
		XPath xPath = getXpath();
		// Each VOLUME overwrites all four fields, so with several VOLUME elements only the last
		// one's values remain; a missing child element yields an empty string, not null.
		for (int k = 0; k < nodeCount; k++) {
			sourceEncrypted = (String) xPath.evaluate("ENCRYPTEDVOL", nodes.item(k),XPathConstants.STRING);
			sourceMinSize = (String) xPath.evaluate("MINSUPPORTEDSIZE", nodes.item(k),XPathConstants.STRING);
			sourceMaxSize = (String) xPath.evaluate("MAXSUPPORTEDSIZE", nodes.item(k),XPathConstants.STRING);
			sourceDRsupported = (String) xPath.evaluate("ISDRSUPPORTED", nodes.item(k),XPathConstants.STRING);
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
			// The count of TYPE nodes drives a positional lookup; e.g. two TYPEs under a single
			// HOSTTYPESUPPORTED are read at positions 1 and 2. Types from all given elements go
			// into one list, which replaces hostEnumList only after the loop ends.
			for (int j = 0; j < licenceNodeList.getLength(); j++) {
				String hostType = xPath.evaluate("HOSTTYPESUPPORTED/TYPE[position()="+(j+1)+"]", licenceElem);
				supportHostTypeList.add(TextToEnumConverter.getHostType(hostType));
			}
		}
		hostEnumList = supportHostTypeList;
	}

	/**
	 * Builds a new XPath object on each call.
	 */
	public static XPath getXpath() throws XPathExpressionException {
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
	
}
