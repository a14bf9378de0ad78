package com.zennoro.inform.oiu.rules;

import com.zennoro.inform.oiu.objects.TparFirmwareVO;
import com.zennoro.inform.oiu.utils.AppConfigReader;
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

public class WinCluLoadImpls implements IWinCluOnlineLoader {
	/**
	 * Defaults to 4 when the rules file has no MIGRATION element with MAXCLUNODES.
	 */
	private static long cluNodesSupportedForWOMigration = 4;
	/**
	 * Stays null until a rules file with at least one SUPPORTEDMODEL element has been read, so
	 * callers must handle null.
	 */
	private static List<String> supportedModelList = null;
	/**
	 * Shared statics: each read replaces the whole list instead of adding to it, so a previously
	 * fetched reference still holds the old entries.
	 */
	static List<TparFirmwareVO> sourceFWList = new ArrayList<TparFirmwareVO>();
	static List<TparFirmwareVO> destFWList = new ArrayList<TparFirmwareVO>();
	
	/**
	 * Returns the supported model types, if specified in the XML file
	 */
	public static List<String> getSupportedModelList() {
		// May return null when no SUPPORTEDMODEL element has been read.
		return supportedModelList;
	}
	
	

	/**
	 * Returns the configured nodes, if specified in the XML file
	 */
	public static long getCluNodesSupportedForWOMigration() {
		return cluNodesSupportedForWOMigration;
	}
	
	/**
	 * Returns the Source Firmware Details, if specified in the XML file
	 */
	public static List<TparFirmwareVO> getSourceFWList() {
		return sourceFWList;
	}
	
	/**
	 * Returns the Dest Firmware Details, if specified in the XML file
	 */
	public static List<TparFirmwareVO> getDestFWList() {
		return destFWList;
	}

	@Override
	public void readWinCluOnlineRules() throws Exception{
		// Delegates to the static reader, so every instance shares the same loaded rules.
		readWinClusterOnlineRulesXml();
	}
	
	
	/**
	 * Reads the applicationConfig.properties file to get the xml filename
	 * that contains the cluster nodes available for OnLine Migration.<br>
	 *  Reads the WinClusterOnlineRules.xml to get the applied rules
	 */
	public static void readWinClusterOnlineRulesXml()
			throws Exception {
		// A missing property falls back to the default file name below.
		String winCluRules = AppConfigReader
				.getProperty("tpar_source_windows_cluster_online_rules_xml");
		if (winCluRules == null) {
			winCluRules = "WinClusterOnlineRules.xml";
		}

		// The file is parsed once here for MIGRATION and again below for the remaining sections.
		NodeList nodes = XMLUtil.getNodeList(winCluRules, "//MIGRATION");
		// Each section is applied only when present, so a missing section leaves the earlier value
		// in place.
		if (nodes.getLength() > 0) {
			migrationCluNodeSupport(nodes);
		}

		// This Document is reused by the three queries that follow, so the file is parsed only
		// once for them.
		Document doc = XMLUtil.getDocument(winCluRules);
		NodeList sourceFWNodes = XMLUtil.getNodeList(doc,
				"//MIGRATION/SOURCE");
		if (sourceFWNodes.getLength() > 0) {
			sourceFWSupport(sourceFWNodes);
		}
		NodeList destFWNodes = XMLUtil.getNodeList(doc,
				"//MIGRATION/DESTINATION");
		if (destFWNodes.getLength() > 0) {
			destFWSupport(destFWNodes);
		}
		NodeList supportedModelNodes = XMLUtil.getNodeList(doc,
				"//MIGRATION/SUPPORTEDMODEL");
		if (supportedModelNodes.getLength() > 0) {
			supportedModel(supportedModelNodes);
		}
	}

	
	/**
	 * Specfies the supported cluster nodes
	 */
	public static void migrationCluNodeSupport(NodeList nodes)
			throws XPathExpressionException {
		int nodeCount = nodes.getLength();
		XPathFactory xpathFactory = XPathFactory.newInstance();
		XPath xPath = xpathFactory.newXPath();
		// Every MIGRATION element with a number overwrites the value, so the last one wins.
		// Math.round turns 4.6 into 5; a missing or non-numeric MAXCLUNODES gives NaN and leaves
		// the value as it was.
		for (int k = 0; k < nodeCount; k++) {
			Double maxCluNodes = (Double) xPath.evaluate("MAXCLUNODES", nodes.item(k),
					XPathConstants.NUMBER);
			if (!maxCluNodes.isNaN()) {
				cluNodesSupportedForWOMigration = Math.round(maxCluNodes);
			}
		}
	}

	/**
	 * Specfies the supported source Firmware
	 */
	public static void sourceFWSupport(NodeList nodes)
			throws XPathExpressionException {
		int nodeCount = nodes.getLength();
		List<TparFirmwareVO> fwList = new ArrayList<TparFirmwareVO>();
		TparFirmwareVO sourcevo = null;
		// A fresh XPath is made on every call because XPath objects are not thread-safe.
		XPath xPath = getXpath();

		for (int k = 0; k < nodeCount; k++) {
			// One value object per SOURCE element, added even when it has no FIRMWARE child, in
			// which case its fields keep their defaults.
			sourcevo = new TparFirmwareVO();
			Element modelElem = (Element) nodes.item(k);

			NodeList firmwareNodeList = (NodeList) xPath.evaluate("FIRMWARE",
					modelElem, XPathConstants.NODESET);
			// Each pass reads its own FIRMWARE child, so with several children the last one
			// wins. A non-numeric or empty field throws NumberFormatException.
			for (int i = 0; i < firmwareNodeList.getLength(); i++) {
				String major = xPath.evaluate("MAJOR", firmwareNodeList.item(i));
				String minor = xPath.evaluate("MINOR", firmwareNodeList.item(i));
				String release = xPath.evaluate("RELEASE", firmwareNodeList.item(i));
				sourcevo.setMajor(Integer.parseInt(major));
				sourcevo.setMinor(Integer.parseInt(minor));
				sourcevo.setRelease(Integer.parseInt(release));
			}
			fwList.add(sourcevo);
		}

		// Assigned only after every element parsed, so a parse failure leaves the previous list in
		// place.
		sourceFWList = fwList;
	}

	/**
	 * Specfies the supported dest firmware levels 
	 */
	public static void destFWSupport(NodeList nodes)
			throws XPathExpressionException {
		int nodeCount = nodes.getLength();
		List<TparFirmwareVO> destfwList = new ArrayList<TparFirmwareVO>();
		TparFirmwareVO destvo = null;
		XPath xPath = getXpath();

		for (int k = 0; k < nodeCount; k++) {
			// Same rules as sourceFWSupport: one object per DESTINATION, last FIRMWARE child
			// wins.
			destvo = new TparFirmwareVO();
			Element modelElem = (Element) nodes.item(k);

			NodeList firmwareNodeList = (NodeList) xPath.evaluate("FIRMWARE",
					modelElem, XPathConstants.NODESET);
			for (int i = 0; i < firmwareNodeList.getLength(); i++) {
				String major = xPath.evaluate("MAJOR", firmwareNodeList.item(i));
				String minor = xPath.evaluate("MINOR", firmwareNodeList.item(i));
				String release = xPath.evaluate("RELEASE", firmwareNodeList.item(i));
				destvo.setMajor(Integer.parseInt(major));
				destvo.setMinor(Integer.parseInt(minor));
				destvo.setRelease(Integer.parseInt(release));
			}
			destfwList.add(destvo);
		}

		// Assigned only after all elements parsed successfully.
		destFWList = destfwList;
	}

	/**
	 * Specfies the supported cluster nodes Disk Array Model Types 
	 */
	public static void supportedModel(NodeList nodes)
			throws XPathExpressionException {
		int nodeCount = nodes.getLength();
		List<String> supportedList = new ArrayList<String>();
		XPath xPath = getXpath();

		// Models from every SUPPORTEDMODEL element go into one list; duplicates are kept.
		for (int k = 0; k < nodeCount; k++) {
			Element modelElem = (Element) nodes.item(k);

			NodeList modelNodeList = (NodeList) xPath.evaluate("MODEL",
					modelElem, XPathConstants.NODESET);
			for (int j = 0; j < modelNodeList.getLength(); j++) {
				// XPath positions start at 1, so j + 1 selects the j-th MODEL child.
				String model = xPath.evaluate("MODEL[position()=" + (j + 1)
						+ "]", modelElem);
				supportedList.add(model);
			}
		}
		// Replaces any earlier list instead of merging with it.
		supportedModelList = supportedList;
	}

	public static XPath getXpath() throws XPathExpressionException {
		XPathFactory xpathFactory = XPathFactory.newInstance();
		return xpathFactory.newXPath();
	}
	
}
