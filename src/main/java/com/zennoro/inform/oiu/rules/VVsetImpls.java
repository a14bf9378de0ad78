/*
 * Loads rule data from an XML file into static lists that callers read through the static getters.
 * readVVsetRules delegates to readVVsetXml, which parses the fixed VVsetRule.xml and rebuilds only
 * the ALUA list. sourceFWSupport and destFWSupport build firmware lists from nodes the caller
 * supplies. Each builder fills a fresh local list and assigns it to its field only at the end, so
 * an exception partway through leaves the previous list in place. All instances share this state
 * because the fields are static.
 */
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

public class VVsetImpls implements IVVsetLoader {

	/**
	 * Holds ALUA values in document order, duplicates included. It stays empty until supportedAlua
	 * runs or setAluaList replaces it.
	 */
	static List<String> aluaList = new ArrayList<String>();

	static List<TparFirmwareVO> sourceFWList = new ArrayList<TparFirmwareVO>();

	static List<TparFirmwareVO> destFWList = new ArrayList<TparFirmwareVO>();

	public static List<String> getAluaList() {
		return aluaList;
	}

	public static void setAluaList(List<String> aluaList) {
		VVsetImpls.aluaList = aluaList;
	}

	public static List<TparFirmwareVO> getSourceFWList() {
		return sourceFWList;
	}

	public static void setSourceFWList(List<TparFirmwareVO> sourceFWList) {
		VVsetImpls.sourceFWList = sourceFWList;
	}

	public static List<TparFirmwareVO> getDestFWList() {
		return destFWList;
	}

	public static void setDestFWList(List<TparFirmwareVO> destFWList) {
		VVsetImpls.destFWList = destFWList;
	}

	@Override
	public void readVVsetRules() throws Exception {
		readVVsetXml();
	}

	/**
	 * This method is used to read the VVset rules defined in XML
	 * 
	 * @throws Exception
	 */
	public static void readVVsetXml() throws Exception {

		// The file name is fixed here; no configuration property overrides it.
		String VVsetRule = "VVsetRule.xml";

		Document doc = XMLUtil.getDocument(VVsetRule);

		NodeList supportedHostOsNodes = XMLUtil.getNodeList(doc,
				"//VVSET/ALUASUPPORT");

		// With no ALUASUPPORT nodes, aluaList keeps its previous contents rather than being
		// cleared.
		if (supportedHostOsNodes.getLength() > 0) {

			supportedAlua(supportedHostOsNodes);
		}

	}

	public static void sourceFWSupport(NodeList nodes)
			throws XPathExpressionException {

		/* Number of nodes */
		int nodeCount = nodes.getLength();

		List<TparFirmwareVO> fwList = new ArrayList<TparFirmwareVO>();

		TparFirmwareVO sourcevo = null;

		/* xpath Object */
		XPath xPath = getXpath();

		for (int k = 0; k < nodeCount; k++) {
			sourcevo = new TparFirmwareVO();

			Element modelElem = (Element) nodes.item(k);

			NodeList firmwareNodeList = (NodeList) xPath.evaluate("FIRMWARE",
					modelElem, XPathConstants.NODESET);

			// Each pass reads its own FIRMWARE child, so the last one wins; a node with no
			// FIRMWARE adds an entry with default values.
			for (int i = 0; i < firmwareNodeList.getLength(); i++) {
				String major = xPath.evaluate("MAJOR", firmwareNodeList.item(i));
				String minor = xPath.evaluate("MINOR", firmwareNodeList.item(i));
				String release = xPath.evaluate("RELEASE", firmwareNodeList.item(i));

				// XPath string evaluation yields an empty string for a missing child, so an absent
				// or blank MAJOR, MINOR or RELEASE makes Integer.parseInt throw
				// NumberFormatException, and sourceFWList is left unchanged.
				sourcevo.setMajor(Integer.parseInt(major));
				sourcevo.setMinor(Integer.parseInt(minor));
				sourcevo.setRelease(Integer.parseInt(release));

			}

			// Adds exactly one entry per input node, in node order.
			fwList.add(sourcevo);
		}

		/* Sets sourceFWList */
		sourceFWList = fwList;

	}// end of method

	public static void destFWSupport(NodeList nodes)
			throws XPathExpressionException {

		/* Number of nodes */
		int nodeCount = nodes.getLength();

		List<TparFirmwareVO> destfwList = new ArrayList<TparFirmwareVO>();

		TparFirmwareVO sourcevo = null;

		/* xpath Object */
		XPath xPath = getXpath();

		for (int k = 0; k < nodeCount; k++) {

			sourcevo = new TparFirmwareVO();

			Element modelElem = (Element) nodes.item(k);

			NodeList firmwareNodeList = (NodeList) xPath.evaluate("FIRMWARE",
					modelElem, XPathConstants.NODESET);

			// As with the source list, the last FIRMWARE child wins. A node without FIRMWARE still
			// adds a default entry, and a blank number throws NumberFormatException before
			// destFWList is replaced.
			for (int i = 0; i < firmwareNodeList.getLength(); i++) {
				String major = xPath.evaluate("MAJOR", firmwareNodeList.item(i));
				String minor = xPath.evaluate("MINOR", firmwareNodeList.item(i));
				String release = xPath.evaluate("RELEASE", firmwareNodeList.item(i));

				sourcevo.setMajor(Integer.parseInt(major));
				sourcevo.setMinor(Integer.parseInt(minor));
				sourcevo.setRelease(Integer.parseInt(release));

			}

			destfwList.add(sourcevo);
		}
		destFWList = destfwList;
	}// end of method

	// Adding the list of supported Alua
	public static void supportedAlua(NodeList nodes)
			throws XPathExpressionException {

		/* Number of nodes */
		int nodeCount = nodes.getLength();

		List<String> supportAluaList = new ArrayList<String>();

		/* xpath Object */
		XPath xPath = getXpath();

		for (int k = 0; k < nodeCount; k++) {

			Element aluaElem = (Element) nodes.item(k);

			NodeList ldavEmuNodeList = (NodeList) xPath.evaluate("ALUA",
					aluaElem, XPathConstants.NODESET);

			for (int j = 0; j < ldavEmuNodeList.getLength(); j++) {
				// XPath positions are 1-based, hence j + 1. For example, j = 0 selects the first
				// ALUA child. An empty ALUA element adds an empty string.
				String alua = xPath.evaluate("ALUA[position()=" + (j + 1)
						+ "]", aluaElem);

				supportAluaList.add(alua);

			}

		}
		// The whole list is swapped in at once, so readers never see a partly built list from this
		// call.
		aluaList = supportAluaList;

	}// end of method

	/**
	 * Builds a new factory and XPath on every call; each builder calls it once and reuses the
	 * result for all its nodes.
	 */
	public static XPath getXpath() throws XPathExpressionException {
		/* xpath Object */
		XPathFactory xpathFactory = XPathFactory.newInstance();
		return xpathFactory.newXPath();
	}

}// end of class
