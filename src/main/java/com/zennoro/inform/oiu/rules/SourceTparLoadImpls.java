/*
 * Loads source-array firmware rules from an XML file into a single SourceFirmwareVO, published as
 * a one-element list through getSourceVoList. readSourceXml takes the file name from configuration
 * and then passes one VO in turn through sourceSupport for firmware versions, sourceOperator for
 * the operator and sourceModelSupport for model names. Each step fills its part and returns the
 * same object. The list is assigned only after all three steps, so an exception leaves the
 * previous list in place.
 */
package com.zennoro.inform.oiu.rules;

import com.zennoro.inform.oiu.objects.SourceFirmwareVO;
import com.zennoro.inform.oiu.utils.AppConfigReader;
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

public class SourceTparLoadImpls implements ISourceTparLoader {
	/**
	 * Null until the first complete load; each load replaces it with a new list holding one VO.
	 */
	private static List<SourceFirmwareVO> sourceVoList = null;

	public static List<SourceFirmwareVO> getSourceVoList() {
		return sourceVoList;
	}

	@Override
	public void readSOurceTparArrayRules() throws Exception {
		readSourceXml();
	}

	/**
	 * This method is used to parse TPAR source XML
	 * 
	 * @throws Exception
	 */
	public static void readSourceXml() throws Exception {
		String sourceRules = AppConfigReader.getProperty("3par_source_rules_xml");
		if (sourceRules == null) {
			sourceRules = "TparSource.xml";
		}
		NodeList fwNodes = XMLUtil.getNodeList(sourceRules, "//SOURCES/SOURCE");
		// Without SOURCE elements the firmware step is skipped, and the VO keeps whatever firmware
		// value it starts with.
		SourceFirmwareVO srcVo = new SourceFirmwareVO();
		if (fwNodes.getLength() > 0) {
			srcVo = sourceSupport(fwNodes, srcVo);
		}
		NodeList sourceOperatorNodes = XMLUtil.getNodeList(sourceRules,"//SOURCES/OPERATOR");
		// Called without a length check; when there is no OPERATOR element the loop does not run
		// and the operator stays unset.
		srcVo = sourceOperator(sourceOperatorNodes, srcVo);
		
		NodeList sourceModelNodes = XMLUtil.getNodeList(sourceRules,"//SOURCES");
		if(sourceModelNodes.getLength()>0){
			srcVo = sourceModelSupport(sourceModelNodes, srcVo);
		}
		
		List<SourceFirmwareVO> supportSourceList = new ArrayList<SourceFirmwareVO>();
		supportSourceList.add(srcVo);
		sourceVoList = supportSourceList;
	}

	public static SourceFirmwareVO sourceOperator(NodeList nodes,
			SourceFirmwareVO srcVo) throws XPathExpressionException {
		int nodeCount = nodes.getLength();
		List<String> fwVersions = new ArrayList<String>();
		XPathFactory xpathFactory = XPathFactory.newInstance();
		XPath xPath = xpathFactory.newXPath();
		for (int k = 0; k < nodeCount; k++) {
			// The absolute path ignores the context node, so every iteration reads the string
			// value of the first OPERATOR in the document and sets the same operator.
			String operator = (String) xPath.evaluate("//SOURCES/OPERATOR", nodes.item(k),
					XPathConstants.STRING);
			srcVo.setOperator(TextToEnumConverter
					.getOperatorTypeEnum(operator));
		}
		return srcVo;
	}

	public static SourceFirmwareVO sourceSupport(NodeList nodes,
			SourceFirmwareVO srcVo) throws XPathExpressionException {
		int nodeCount = nodes.getLength();
		XPathFactory xpathFactory = XPathFactory.newInstance();
		XPath xPath = xpathFactory.newXPath();
		// One list collects versions from all SOURCE elements; e.g. two SOURCEs whose FWS hold two
		// and three FW entries give five versions in that order.
		List<String> fwVersions = new ArrayList<String>();
		for (int k = 0; k < nodeCount; k++) {
			Element sourceModelElem = (Element) nodes.item(k);
			// The node count only decides how many positional lookups run; each lookup fetches the
			// text of the FW at that position.
			NodeList fwList = (NodeList) xPath.evaluate("FWS/FW",
					sourceModelElem, XPathConstants.NODESET);
			for (int j = 0; j < fwList.getLength(); j++) {
				String fwVersion = xPath.evaluate("FWS/FW[position()=" + (j + 1)
						+ "]", sourceModelElem);
				fwVersions.add(fwVersion);
			}
			srcVo.setFirmware(fwVersions);
		}
		srcVo.setFirmware(fwVersions);
		return srcVo;
	}

	public static SourceFirmwareVO sourceModelSupport(NodeList nodes,
			SourceFirmwareVO srcVo) throws XPathExpressionException {
		int nodeCount = nodes.getLength();
		XPathFactory xpathFactory = XPathFactory.newInstance();
		XPath xPath = xpathFactory.newXPath();
		// The list is shared across all SOURCES elements and set on the VO after each one, so the
		// VO ends up with every MODEL text found.
		List<String> sourceModels = new ArrayList<String>();
		for (int k = 0; k < nodeCount; k++) {
			Element sourceModelElem = (Element) nodes.item(k);
			NodeList sourceModelList = (NodeList) xPath.evaluate(
					"MODELS/MODEL", sourceModelElem, XPathConstants.NODESET);
			for (int j = 0; j < sourceModelList.getLength(); j++) {
				String sourceModel = xPath.evaluate("MODELS/MODEL[position()="
						+ (j + 1) + "]", sourceModelElem);
				sourceModels.add(sourceModel);
			}
			srcVo.setSourceModels(sourceModels);
		}
		return srcVo;
	}
}
