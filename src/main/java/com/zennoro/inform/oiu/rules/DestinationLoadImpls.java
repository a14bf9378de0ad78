/*
 * Reads destination rules from an XML file into two static lists that callers fetch through static
 * getters. readDestArrayRules delegates to readDestinationXml, which resolves the file name,
 * selects every DEST element and hands them to destinationSupport. destinationSupport builds one
 * DestFirmwareVO per DEST and gathers the LICENCE values of all DEST elements into one shared
 * list. Both lists stay null until a load finds at least one DEST.
 */
package com.zennoro.inform.oiu.rules;

import com.zennoro.inform.oiu.objects.DestFirmwareVO;
import com.zennoro.inform.oiu.utils.AppConfigReader;
import com.zennoro.inform.oiu.utils.LicenceEnum;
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

public class DestinationLoadImpls implements IDestinationLoader {

	/**
	 * Replaced whole by each load that finds DEST elements, never filled in place by this class.
	 */
	private static List<DestFirmwareVO> destinationVoList = null;
	private static List<LicenceEnum> destLicenceList = null;

	/**
	 * @return the destLicenceList
	 */
	public static List<LicenceEnum> getDestLicenceList() {
		return destLicenceList;
	}

	/**
	 * @return the destinationVoList
	 */
	public static List<DestFirmwareVO> getDestinationVoList() {
		return destinationVoList;
	}

	public void readDestArrayRules() throws Exception {

		readDestinationXml();

	}

	public static void readDestinationXml() throws Exception {

		String destinationRules = AppConfigReader.getProperty("3par_destination_rules_xml");

		// Falls back to the default file name when the property lookup yields null.
		if (destinationRules == null) {
			destinationRules = "TparDestination.xml";

		}

		NodeList nodes = XMLUtil.getNodeList(destinationRules, "//DESTINATIONS/DEST");

		// With no DEST elements both lists keep their previous values, which is null on the first
		// run.
		if (nodes.getLength() > 0)
			destinationSupport(nodes);

	}

	public static void destinationSupport(NodeList nodes) throws XPathExpressionException {
		int nodeCount = nodes.getLength();
		List<DestFirmwareVO> supportDestList = new ArrayList<DestFirmwareVO>();
		List<LicenceEnum> supportLicenceList = new ArrayList<LicenceEnum>();
		DestFirmwareVO destVo = null;
		XPathFactory xpathFactory = XPathFactory.newInstance();
		XPath xPath = xpathFactory.newXPath();

		for (int k = 0; k < nodeCount; k++) {
			destVo = new DestFirmwareVO();
			String fwVersion = (String) xPath.evaluate("FW", nodes.item(k), XPathConstants.STRING);
			String fwBuildVersion = (String) xPath.evaluate("BUILD", nodes.item(k), XPathConstants.STRING);
			String operator = (String) xPath.evaluate("OPERATOR", nodes.item(k), XPathConstants.STRING);
			Element licenceElem = (Element) nodes.item(k);
			NodeList licenceNodeList = (NodeList) xPath.evaluate("LICENCES/LICENCE", licenceElem, XPathConstants.NODESET);
			// XPath positions are 1-based, so j=0 reads LICENCE[position()=1]; licences of every
			// DEST go into the same list.
			for (int j = 0; j < licenceNodeList.getLength(); j++) {
				String peerLicence = xPath.evaluate("LICENCES/LICENCE[position()=" + (j + 1) + "]", licenceElem);
				supportLicenceList.add(TextToEnumConverter.getLicenceTypeEnum((peerLicence)));
			}

			// An empty FW or "any" in any case leaves the VO with no firmware, operator or build
			// set, yet it is still added.
			if ((fwVersion.length() != 0) && (!fwVersion.equalsIgnoreCase("any"))) {
				destVo.setFirmware(fwVersion);
				destVo.setOperator(TextToEnumConverter.getOperatorTypeEnum(operator));
				if (fwBuildVersion.length() != 0)
					destVo.setFWBuild(fwBuildVersion);
			}

			supportDestList.add(destVo);
		}
		// Both lists are built locally and published only after every DEST is parsed, so an
		// exception mid-loop leaves the old lists in place.
		destinationVoList = supportDestList;
		destLicenceList = supportLicenceList;

	}
}
