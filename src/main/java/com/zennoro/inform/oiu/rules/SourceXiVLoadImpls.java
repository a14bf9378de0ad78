package com.zennoro.inform.oiu.rules;

import com.zennoro.inform.oiu.objects.XiVFirmwareVO;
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
 * Loads XiV models with their firmware and destination data into a static map that each load
 * replaces.
 */
public class SourceXiVLoadImpls implements ISourceXiVLoader {

	private static Map<String, XiVFirmwareVO> modelFWMap = new HashMap<String, XiVFirmwareVO>();

	/**
	 * This method is used to return the value present in the Model Firmware map
	 * type
	 */
	public static Map<String, XiVFirmwareVO> getModelFWMap() {
		return modelFWMap;
	}

	@Override
	public void readSourceXiVArrayRules() throws Exception {
		readSourceXml();
	}

	/**
	 * This method is used to read the source migration rules defined in XML
	 * 
	 * @throws Exception
	 */
	public static void readSourceXml() throws Exception {
		/* Read the xiv_source_rules_xml property */
		String sourceRules = AppConfigReader.getProperty("xiv_source_rules_xml");

		/* If the property is not set, use the default value */
		if (sourceRules == null) {
			sourceRules = "XiVSource.xml";
		}

		/* Extracts the nodes */
		NodeList nodes = XMLUtil.getNodeList(sourceRules, "//SOURCES/SOURCE");
		// An empty SOURCES list leaves the previously loaded map untouched.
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
		Map<String, XiVFirmwareVO> sourceFWMap = new HashMap<String, XiVFirmwareVO>();

		/* xpath Object */
		XPathFactory xpathFactory = XPathFactory.newInstance();
		XPath xPath = xpathFactory.newXPath();

		for (int k = 0; k < nodeCount; k++) {
			XiVFirmwareVO srcVo = new XiVFirmwareVO();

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
				
				// Non-numeric MAJOR or MINOR throws and stops the load before the map is replaced.
				srcVo.setMajor(Integer.parseInt(major));
				srcVo.setMinor(Integer.parseInt(minor));
				// Blank RELEASE becomes -1, so a missing release compares as lower than any real
				// one.
				srcVo.setRelease(Integer.parseInt(!Str.isBlank(release) ? release : String.valueOf(-1)));

				srcVo.setOperator(TextToEnumConverter.getOperatorTypeEnum(operator));
				
				srcVo.setDestFWMajor(xPath.evaluate("DEST/FW", modelElem));
				srcVo.setDestFWBuild(xPath.evaluate("DEST/BUILD", modelElem));
			}
			
			
			// Duplicate models overwrite earlier entries; the last SOURCE for a model wins.
			sourceFWMap.put(model, srcVo);
		}

		/* Sets the Source map */
		modelFWMap = sourceFWMap;

	}// end of method

}// end of class
