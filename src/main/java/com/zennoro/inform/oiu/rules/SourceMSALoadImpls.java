package com.zennoro.inform.oiu.rules;

import com.zennoro.inform.oiu.objects.MSAFirmwareVO;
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
 * This class is used to read MSA software rules xmls
 * 
 */
public class SourceMSALoadImpls implements ISourceMSALoader {
	/**
	 * Keyed by MODEL and replaced as a whole after each full parse. An empty or failed parse keeps
	 * the old map.
	 */
	private static Map<String, MSAFirmwareVO> modelFWMap = new HashMap<String, MSAFirmwareVO>();

	public static Map<String, MSAFirmwareVO> getModelFWMap() {
		return modelFWMap;
	}

	@Override
	public void readSourceMSAArrayRules() throws Exception {
		readSourceXml();
	}

	/**
	 * This method is used to parse MSA source XML
	 * 
	 * @throws Exception
	 */
	public static void readSourceXml() throws Exception {
		String sourceRules = AppConfigReader.getProperty("msa_source_rules_xml");
		if(sourceRules==null){
			sourceRules="MSASource.xml";
		}
		NodeList nodes = XMLUtil.getNodeList(sourceRules, "//SOURCES/SOURCE");
		if(nodes.getLength()>0){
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
	public static void sourceSupport(NodeList nodes) throws XPathExpressionException {
		int nodeCount = nodes.getLength();
		// Filled locally so a NumberFormatException on a bad MAJOR aborts before the shared map is
		// replaced.
		Map<String, MSAFirmwareVO> sourceFWMap = new HashMap<String, MSAFirmwareVO>();
		XPathFactory xpathFactory = XPathFactory.newInstance();
		XPath xPath = xpathFactory.newXPath();
		for (int k = 0; k < nodeCount; k++) {
			MSAFirmwareVO srcVo = new MSAFirmwareVO();
			String model = (String) xPath.evaluate("MODEL", nodes.item(k),XPathConstants.STRING);
			String operator = (String) xPath.evaluate("OPERATOR", nodes.item(k),XPathConstants.STRING);
			Element modelElem = (Element) nodes.item(k);
			NodeList firmwareNodeList = (NodeList) xPath.evaluate("FIRMWARE",modelElem, XPathConstants.NODESET);
			for (int i = 0; i < firmwareNodeList.getLength(); i++) {
				// These paths are relative to the current FIRMWARE element. A blank MAJOR throws,
				// while a blank RELEASE becomes -1.
				String major = xPath.evaluate("MAJOR", firmwareNodeList.item(i));
				String release = xPath.evaluate("RELEASE", firmwareNodeList.item(i));
				srcVo.setMajor(Integer.parseInt(major));
				srcVo.setRelease(Integer.parseInt((!Str.isBlank(release) ? release: String.valueOf(-1))));
				srcVo.setOperator(TextToEnumConverter.getOperatorTypeEnum(operator));
				srcVo.setDestFWMajor(xPath.evaluate("DEST/FW", modelElem));
				srcVo.setDestFWBuild(xPath.evaluate("DEST/BUILD", modelElem));
			}
			// SOURCE nodes without FIRMWARE still get an entry with default fields. A repeated
			// MODEL keeps the last one.
			sourceFWMap.put(model, srcVo);
		}
		modelFWMap = sourceFWMap;
	}
}
