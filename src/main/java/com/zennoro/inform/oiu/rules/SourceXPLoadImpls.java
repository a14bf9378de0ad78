package com.zennoro.inform.oiu.rules;

import com.zennoro.inform.oiu.objects.XPFirmwareVO;
import com.zennoro.inform.oiu.utils.AppConfigReader;
import com.zennoro.inform.oiu.utils.Str;
import com.zennoro.inform.oiu.utils.TextToEnumConverter;
import com.zennoro.inform.oiu.utils.XMLUtil;

import java.util.HashMap;
import java.util.Map;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Loads a model-to-firmware map from the source rules file; the map is static and replaced whole
 * on each load.
 */
public class SourceXPLoadImpls implements ISourceXPLoader {

	private static Map<String, XPFirmwareVO> modelFWMap = new HashMap<String, XPFirmwareVO>();

	/**
	 * This method is used to return the value present in the Model Firmware map
	 * type
	 */
	public static Map<String, XPFirmwareVO> getModelFWMap() {
		return modelFWMap;
	}

	@Override
	public void readSourceXPArrayRules() throws Exception {
		readSourceXml();
	}

	/**
	 * This method is used to read the source migration rules defined in XML
	 * 
	 * @throws Exception
	 */
	public static void readSourceXml() throws Exception {
		/* Read the xp_source_rules_xml property */
		String sourceRules = AppConfigReader
				.getProperty("xp_source_rules_xml");

		/* If the property is not set, use the default value */
		if (sourceRules == null) {
			sourceRules = "XPSource.xml";
		}

		/* Extracts the nodes */
		NodeList nodes = XMLUtil.getNodeList(sourceRules, "//SOURCES/SOURCE");
		// With no SOURCE nodes the map keeps its previous contents.
		if (nodes.getLength() > 0) {
			/* Builds the Eligibility Rules for Source */
			sourceSupport(nodes);
		}
	}

	/**
	 * This method is used to add the source details into HashMap
	 * 
	 * @param nodes
	 * @throws XPathExpressionException
	 */
	public static void sourceSupport(NodeList nodes)
			throws XPathExpressionException {

		/* Number of nodes */
		int nodeCount = nodes.getLength();

		/* Creates the model to firmware map */
		Map<String, XPFirmwareVO> sourceFWMap = new HashMap<String, XPFirmwareVO>();

		/* xpath Object */
		XPathFactory xpathFactory = XPathFactory.newInstance();
		XPath xPath = xpathFactory.newXPath();

		for (int k = 0; k < nodeCount; k++) {
			XPFirmwareVO srcVo = new XPFirmwareVO();

			String model = (String) xPath.evaluate("MODEL", nodes.item(k),
					XPathConstants.STRING);
			
			String operator = (String) xPath.evaluate("OPERATOR", nodes.item(k),
					XPathConstants.STRING);
			
			Element modelElem = (Element) nodes.item(k);

			NodeList firmwareNodeList = (NodeList) xPath.evaluate("FIRMWARE",
					modelElem, XPathConstants.NODESET);

			// Each pass reads its own FIRMWARE element, so with several the last one wins.
			for (int i = 0; i < firmwareNodeList.getLength(); i++) {
				String major = xPath.evaluate("MAJOR", firmwareNodeList.item(i));
				String minor = xPath.evaluate("MINOR", firmwareNodeList.item(i));
				String release = xPath.evaluate("RELEASE", firmwareNodeList.item(i));
				
				// A blank or non-numeric MAJOR or MINOR throws NumberFormatException and aborts
				// the whole load, leaving the old map.
				srcVo.setMajor(Integer.parseInt(major));
				srcVo.setMinor(Integer.parseInt(minor));
				// A blank RELEASE is stored as -1, for example an empty element gives release -1.
				srcVo.setRelease(Integer.parseInt(!Str.isBlank(release) ? release : String.valueOf(-1)));

				major = xPath.evaluate("SMI-S/MAJOR", modelElem);
				minor = xPath.evaluate("SMI-S/MINOR", modelElem);
				// SMI-S MAJOR and MINOR must also be numeric or the load fails.
				srcVo.setAgentMajor(Integer.parseInt(major));
				srcVo.setAgentMinor(Integer.parseInt(minor));
				
				srcVo.setOperator(TextToEnumConverter.getOperatorTypeEnum(operator));
				
				srcVo.setDestFWMajor(xPath.evaluate("DEST/FW", modelElem));
				srcVo.setDestFWBuild(xPath.evaluate("DEST/BUILD", modelElem));
			}
			
			
			// The model text is the key, so a repeated model replaces the earlier entry; a SOURCE
			// with no FIRMWARE still gets an entry with default values.
			sourceFWMap.put(model, srcVo);
		}

		/* Sets the Source map */
		modelFWMap = sourceFWMap;

	}// end of method

}// end of class
