/*
 * Loads source-array firmware rules from an XML file into a static map keyed by model name.
 * readSOurceEmcArrayRules delegates to readSourceXml, which takes the file name from
 * configuration, selects every SOURCES/SOURCE element and passes them to sourceSupport.
 * sourceSupport builds one EmcFirmwareVO per SOURCE, holding its firmware, SMI-S agent, operator
 * and destination values, then swaps the finished map into modelFWMap, where getModelFWMap exposes
 * it.
 */
package com.zennoro.inform.oiu.rules;

import com.zennoro.inform.oiu.objects.EmcFirmwareVO;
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
 * This class is used to read EMC software rules xmls
 * 
 */
public class SourceEmcLoadImpls implements ISourceEmcLoader {
	/**
	 * Starts empty, so callers see an empty map until a load with at least one SOURCE element
	 * completes; a file with no SOURCE elements leaves the previous map in place.
	 */
	private static Map<String, EmcFirmwareVO> modelFWMap = new HashMap<String, EmcFirmwareVO>();

	public static Map<String, EmcFirmwareVO> getModelFWMap() {
		return modelFWMap;
	}

	@Override
	public void readSOurceEmcArrayRules() throws Exception {
		readSourceXml();
	}

	/**
	 * This method is used to parse EMC source XML
	 * 
	 * @throws Exception
	 */
	public static void readSourceXml() throws Exception {
		String sourceRules = AppConfigReader.getProperty("emc_source_rules_xml");
		if (sourceRules == null) {
			sourceRules = "EMCSource.xml";
		}
		NodeList nodes = XMLUtil.getNodeList(sourceRules, "//SOURCES/SOURCE");
		if (nodes.getLength() > 0) {
			sourceSupport(nodes);
		}
	}

	/**
	 * This method is used to parse source models and its supported software
	 * versions to whom array can migrate
	 * 
	 * @param nodes
	 * @throws XPathExpressionException
	 */
	public static void sourceSupport(NodeList nodes)
			throws XPathExpressionException {
		int nodeCount = nodes.getLength();
		// Filled locally and published only at the end, so an exception part way leaves modelFWMap
		// holding the previously loaded rules.
		Map<String, EmcFirmwareVO> sourceFWMap = new HashMap<String, EmcFirmwareVO>();
		XPathFactory xpathFactory = XPathFactory.newInstance();
		XPath xPath = xpathFactory.newXPath();
		for (int k = 0; k < nodeCount; k++) {
			EmcFirmwareVO srcVo = new EmcFirmwareVO();
			String model = (String) xPath.evaluate("MODEL", nodes.item(k),
					XPathConstants.STRING);
			String operator = (String) xPath.evaluate("OPERATOR", nodes.item(k),
					XPathConstants.STRING);
			Element modelElem = (Element) nodes.item(k);
			NodeList firmwareNodeList = (NodeList) xPath.evaluate("FIRMWARE",
					modelElem, XPathConstants.NODESET);
			for (int i = 0; i < firmwareNodeList.getLength(); i++) {
				// These paths are relative to the i-th FIRMWARE element, so the last FIRMWARE
				// wins.
				String major = xPath.evaluate("MAJOR", firmwareNodeList.item(i));
				String minor = xPath.evaluate("MINOR", firmwareNodeList.item(i));
				String release = xPath.evaluate("RELEASE", firmwareNodeList.item(i));
				// A blank MAJOR makes parseInt throw NumberFormatException and ends the whole
				// load, while a blank MINOR or RELEASE becomes -1; e.g. MAJOR 5 with no MINOR
				// stores major 5 and minor -1.
				srcVo.setMajor(Integer.parseInt(major));
				srcVo.setMinor(Integer.parseInt((!Str.isBlank(minor) ? minor
						: String.valueOf(-1))));
				srcVo.setRelease(Integer.parseInt((!Str.isBlank(release) ? release
						: String.valueOf(-1))));
				// The SMI-S and DEST paths are relative to the SOURCE element, not the FIRMWARE
				// element, so every iteration reads the same values; SMI-S MAJOR and MINOR have no
				// -1 default and must be numeric.
				major = xPath.evaluate("SMI-S/MAJOR", modelElem);
				minor = xPath.evaluate("SMI-S/MINOR", modelElem);
				release = xPath.evaluate("SMI-S/RELEASE", modelElem);
				String build = xPath.evaluate("SMI-S/BUILD", modelElem);
				srcVo.setAgentMajor(Integer.parseInt(major));
				srcVo.setAgentMinor(Integer.parseInt(minor));
				srcVo.setAgentRelease(Integer.parseInt((!Str.isBlank(release) ? release
						: String.valueOf(-1))));
				srcVo.setAgentBuild(Integer.parseInt((!Str.isBlank(build) ? build
						: String.valueOf(-1))));
				srcVo.setOperator(TextToEnumConverter
						.getOperatorTypeEnum(operator));
				srcVo.setDestFWMajor(xPath.evaluate("DEST/FW", modelElem));
				srcVo.setDestFWBuild(xPath.evaluate("DEST/BUILD", modelElem));
			}
			// A SOURCE with no FIRMWARE children still gets an entry, holding an unset VO; a
			// repeated MODEL replaces the earlier entry.
			sourceFWMap.put(model, srcVo);
		}
		modelFWMap = sourceFWMap;
	}
}
