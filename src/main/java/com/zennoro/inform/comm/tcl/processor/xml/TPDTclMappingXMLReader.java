package com.zennoro.inform.comm.tcl.processor.xml;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.comm.mimicker.Recorder;

import java.io.InputStream;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.DOMReader;

/**
 * The TPDXMLFactory that pulls the class element mapping for TPD objects.
 * The document is initialized and the mappings are read in only once.
 */
public class TPDTclMappingXMLReader
{
    /** The DOM4J document for the TPD Objects. */
    private Document document = null;

    private Logger logger = null;

    /**
     * Keyed by each class element's "name" attribute. If a name appears twice, the later element
     * replaces the earlier one.
     */
    private Map<String, Element> name2elem = null;
    /**
     * Keyed by each multi-class element's "base-class" attribute rather than by "name".
     */
    private Map<String, Element> name2multiElem = null;


    private static class SingletonHolder
    {
        private static final TPDTclMappingXMLReader INSTANCE = new TPDTclMappingXMLReader();
    }

    public static TPDTclMappingXMLReader getInstance()
    {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Singleton constructor.
     */
    private TPDTclMappingXMLReader()
    {
        logger = Logger.getLogger(TPDTclMappingXMLReader.class);

        // Parse the mappings XML.
        try
        {
            DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
            // Namespace awareness is set so the XSD can validate the document.
            docBuilderFactory.setNamespaceAware(true);

            SchemaFactory schemaFactory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
            URL xsdURL = TPDTclMappingXMLReader.this.getClass().getResource("TpdTclMapping.xsd");
            Schema schema = schemaFactory.newSchema(xsdURL);
            docBuilderFactory.setSchema(schema);

            DocumentBuilder builder = docBuilderFactory.newDocumentBuilder();
            InputStream xmlInput = getClass().getResourceAsStream("TpdTclMapping.xml");
            // Parsing validates the mapping against TpdTclMapping.xsd. Any failure is logged as
            // fatal and leaves document null, and the reader then serves empty maps.
            org.w3c.dom.Document domDocument = builder.parse(xmlInput);
            DOMReader reader = new DOMReader();
            document = reader.read(domDocument);
            // Reached only when parsing succeeds, so the stream is not closed on a parse failure.
            xmlInput.close();
        }
        catch(Exception ex)
        {
            logger.fatal(ex.getMessage(), ex);
        }

        // Set up the maps.
        name2elem = new ConcurrentHashMap<String, Element>();
        name2multiElem = new ConcurrentHashMap<String, Element>();

        if(document != null)
        {
            populateMap(document, "class", "name", name2elem);
            populateMap(document, "multi-class", "base-class", name2multiElem);
        }
        else
        {
            logger.fatal("DOM4J Document is not initialized.");
        }
    }

    /**
     * Populate a Map with Elements with a given key.
     *
     * @param document  the document to parse.
     * @param iterName  the name of the elements to iterate through.
     * @param attribName    the name of the attribute to key off of.
     * @param map       the map to populate.
     */
    private void populateMap(Document document, String iterName, String attribName, Map<String, Element> map)
    {
        Element root = document.getRootElement();
        Iterator<?> classIt = root.elementIterator(iterName);
        while(classIt.hasNext())
        {
            Element el = (Element)classIt.next();
            map.put(el.attributeValue(attribName), el);
        }
    }

    /**
     * Read in the main TPD class elements when initialized.  If the element
     * is not found for the specified, main class, a <tt>NULL</tt> is returned.
     *
     * @param className  the name of the TPD class we are looking for.
     * @param optional  {@code true} if this class mapping is optional.
     * @return the element for the TPD class name or {@code null}.
     */
    public Element getClassElement(String className, boolean optional)
    {
        return getElement(className, optional, name2elem);
    }

    /**
     * Read in the multi class elements when initialized.  If the element
     * is not found for the specified class, a <tt>NULL</tt> is returned.
     *
     * @param className  the name of the multi class we are looking for.
     * @return the element for the multi class name or {@code null}.
     */
    public Element getMultiClassElement(String className)
    {
        return getMultiClassElement(className, false);
    }

    /**
     * Read in the multi class elements when initialized.  If the element
     * is not found for the specified class, a <tt>NULL</tt> is returned.
     *
     * @param className  the name of the multi class we are looking for.
     * @param optional  {@code true} if this class mapping is optional.
     * @return the element for the multi class name or {@code null}.
     */
    public Element getMultiClassElement(String className, boolean optional)
    {
        return getElement(className, optional, name2multiElem);
    }

    private Element getElement(String className, boolean optional, Map<String, Element> map)
    {
        if(Recorder.isEnabled())
        {
            // When recording is enabled, names of generated proxy classes are changed back to the
            // mapped class name before the lookup.
            className = Recorder.stripJavaassistFromClassNameIfPresent(className);
        }
        Element elem = map.get(className);
        // A missing mapping is logged only for required classes. Optional lookups return null
        // without logging.
        if((elem == null) && !optional)
            logger.error(5, "No XML mapping found for " + className);
        return elem;
    }
}
