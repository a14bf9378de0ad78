package com.zennoro.inform.oiu.rules;

import com.zennoro.inform.oiu.objects.TparFirmwareVO;
import com.zennoro.inform.oiu.utils.XMLUtil;

import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class is implementation class of ISingleVVLoader interface which has
 * getter and setter methods to set and get the values of loaded xml
 * SingleVV.xml.
 * 
 * This class will load the values from SingleVV.xml and assign to
 * its respective objects
 * 
 *
 */
public class SingleVVImpls implements ISingleVVLoader {

	/**
	 * These lists start empty rather than null, so lookups made before the XML is read see empty
	 * lists. The get(0) callers then throw.
	 */
	static List<String> aluaList = new ArrayList<>();
	static List<TparFirmwareVO> sourceFWList = new ArrayList<TparFirmwareVO>();
	static List<TparFirmwareVO> destFWList = new ArrayList<TparFirmwareVO>();

	/**
	 * @return the aluaList
	 */
	public static List<String> getAluaList() {
		return aluaList;
	}

	/**
	 * 
	 * @param aluaList the aluaList to set
	 */

	public static void setAluaList(List<String> aluaList) {
		// Replaces the list reference for all callers, because the field is static.
		SingleVVImpls.aluaList = aluaList;
	}

	/**
	 * @return the sourceFWList
	 */
	public static List<TparFirmwareVO> getSourceFWList() {
		return sourceFWList;
	}

	/**
	 * 
	 * @param sourceFWList the sourceFWList to set
	 */
	public static void setSourceFWList(List<TparFirmwareVO> sourceFWList) {

		SingleVVImpls.sourceFWList = sourceFWList;
	}

	/**
	 * @return the destFWList
	 */
	public static List<TparFirmwareVO> getDestFWList() {
		return destFWList;
	}

	/**
	 * 
	 * @param destFWList the destFWList to set
	 */
	public static void setDestFWList(List<TparFirmwareVO> destFWList) {

		SingleVVImpls.destFWList = destFWList;
	}

	/**
	 * This method is to read the Rules from file containing rules.
	 * 
	 * Exception is thrown if unable to read rules.
	 * 
	 * @throws Exception
	 * 
	 */

	@Override
	public void readSingleVVRules() throws Exception {

		readSingleVVXml();

	}

	/**
	 * This method is to read the Rules from SingleVV.xml file and save it as a list
	 * of objects.
	 *
	 * Exception is thrown in case of issues encountered during processing.
	 *
	 * @throws Exception
	 * 
	 */
	public static void readSingleVVXml() throws Exception {
		// The file name is fixed here, unlike the EMC eligibility rules, which can be overridden
		// through AppConfigReader.
		String singlevvRule = "SingleVV.xml";

		Document doc = XMLUtil.getDocument(singlevvRule);

		NodeList sourceFWNodes = XMLUtil.getNodeList(doc, "//SINGLEVV/SOURCE");
		// When the file has no SOURCE nodes, the earlier list is kept rather than cleared.
		if (sourceFWNodes.getLength() > 0) {
			sourceFWSupport(sourceFWNodes);
		}

		NodeList destFWNodes = XMLUtil.getNodeList(doc, "//SINGLEVV/DESTINATION");
		// When the file has no DESTINATION nodes, the earlier list is kept.
		if (destFWNodes.getLength() > 0) {
			destFWSupport(destFWNodes);
		}

		NodeList supportedHostOsNodes = XMLUtil.getNodeList(doc, "//SINGLEVV/ALUASUPPORT");
		// When the file has no ALUASUPPORT nodes, the earlier ALUA list is kept.
		if (supportedHostOsNodes.getLength() > 0) {
			supportedAlua(supportedHostOsNodes);
		}

	}

	/**
	 * This method is to read and save the source firmware from SingleVV.xml
	 *
	 * Exception is thrown in case of issues encountered during processing.
	 *
	 * @throws XPathExpressionException
	 * 
	 */

	public static void sourceFWSupport(NodeList nodes) throws XPathExpressionException {
		// Builds one TparFirmwareVO for each SOURCE node, in document order, and callers read
		// entry 0.
		int nodeCount = nodes.getLength();
		List<TparFirmwareVO> fwList = new ArrayList<TparFirmwareVO>();
		TparFirmwareVO sourcevo = null;
		XPath xPath = getXpath();

		for (int k = 0; k < nodeCount; k++) {
			sourcevo = new TparFirmwareVO();
			Element modelElem = (Element) nodes.item(k);

			NodeList firmwareNodeList = (NodeList) xPath.evaluate("FIRMWARE", modelElem, XPathConstants.NODESET);

			// The paths are relative to the i-th FIRMWARE child, so the last child's values end up
			// in the object, and a node with no FIRMWARE is added with default values.
			for (int i = 0; i < firmwareNodeList.getLength(); i++) {

				String major = xPath.evaluate("MAJOR", firmwareNodeList.item(i));
				String minor = xPath.evaluate("MINOR", firmwareNodeList.item(i));
				String release = xPath.evaluate("RELEASE", firmwareNodeList.item(i));
				// Integer.parseInt throws NumberFormatException on empty or non-numeric text, and
				// then the whole read stops before the list is replaced.
				sourcevo.setMajor(Integer.parseInt(major));
				sourcevo.setMinor(Integer.parseInt(minor));
				sourcevo.setRelease(Integer.parseInt(release));
			}
			fwList.add(sourcevo);
		}

		// The static list is replaced in one assignment after parsing, so a failure during parsing
		// leaves the earlier list in place.
		sourceFWList = fwList;
	}

	/**
	 * This method is to read and save the destination firmware from SingleVV.xml
	 *
	 * Exception is thrown in case of issues encountered during processing.
	 *
	 * @throws XPathExpressionException
	 * 
	 */

	public static void destFWSupport(NodeList nodes) throws XPathExpressionException {
		// Works the same way as sourceFWSupport, but for DESTINATION nodes.
		int nodeCount = nodes.getLength();
		List<TparFirmwareVO> destfwList = new ArrayList<TparFirmwareVO>();
		TparFirmwareVO sourcevo = null;
		XPath xPath = getXpath();

		for (int k = 0; k < nodeCount; k++) {
			sourcevo = new TparFirmwareVO();
			Element modelElem = (Element) nodes.item(k);

			NodeList firmwareNodeList = (NodeList) xPath.evaluate("FIRMWARE", modelElem, XPathConstants.NODESET);

			for (int i = 0; i < firmwareNodeList.getLength(); i++) {

				String major = xPath.evaluate("MAJOR", firmwareNodeList.item(i));
				String minor = xPath.evaluate("MINOR", firmwareNodeList.item(i));
				String release = xPath.evaluate("RELEASE", firmwareNodeList.item(i));
				// Empty or non-numeric text throws NumberFormatException here, and the earlier
				// destFWList is kept.
				sourcevo.setMajor(Integer.parseInt(major));
				sourcevo.setMinor(Integer.parseInt(minor));
				sourcevo.setRelease(Integer.parseInt(release));
			}
			destfwList.add(sourcevo);
		}
		destFWList = destfwList;
	}

	/**
	 * This method is to read and save the source ALUA supported from SingleVV.xml
	 *
	 * Exception is thrown in case of issues encountered during processing.
	 *
	 * @throws XPathExpressionException
	 * 
	 */
	public static void supportedAlua(NodeList nodes) throws XPathExpressionException {
		// ALUA values from all ALUASUPPORT nodes are merged into one list in document order, and
		// duplicates are kept.
		int nodeCount = nodes.getLength();
		List<String> supportAluaList = new ArrayList<String>();
		XPath xPath = getXpath();
		for (int k = 0; k < nodeCount; k++) {
			Element aluaElem = (Element) nodes.item(k);
			NodeList ldavEmuNodeList = (NodeList) xPath.evaluate("ALUA", aluaElem, XPathConstants.NODESET);
			for (int j = 0; j < ldavEmuNodeList.getLength(); j++) {
				// XPath positions start at 1, so j + 1 picks the j-th ALUA child. A child with
				// empty text is added as an empty string.
				String alua = xPath.evaluate("ALUA[position()=" + (j + 1) + "]", aluaElem);
				supportAluaList.add(alua);
			}
		}

		aluaList = supportAluaList;

	}

	/**
	 * This method is to return XPath Object to get the XPath Evaluation node list
	 * 
	 * @return XPath
	 * 
	 * @throws XPathExpressionException
	 */
	public static XPath getXpath() throws XPathExpressionException {
		// A new XPath is built on every call because XPath objects are not thread-safe, so they
		// are not shared between calls.
		XPathFactory xpathFactory = XPathFactory.newInstance();
		return xpathFactory.newXPath();
	}

}
