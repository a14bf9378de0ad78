/*
 * Turns an HTTP response body holding XML into an object of the type passed in. It uses JAXB over
 * a StAX reader whose element and attribute names are lowercased first.
 */
package com.zennoro.inform.oiu.utils;

import java.io.StringReader;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.util.StreamReaderDelegate;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

public class XmlParser<T> {
	public T convert(HttpResponse httpresponse, T t) throws Exception
    {
        // Reads and consumes the whole entity, keeping the text for the error message below.
        String apiOutput = EntityUtils.toString(httpresponse.getEntity());
        try {
        	XMLInputFactory xif = XMLInputFactory.newInstance();
        	// Do not resolve DTDs or external entities from the response
        	xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
        	xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
        	XMLStreamReader xsr = xif.createXMLStreamReader(new StringReader(apiOutput));
            xsr = (XMLStreamReader) new MyStreamReaderDelegate(xsr);
        	// Only the runtime class of t is used; the unmarshalled result replaces it, so the
        	// returned object is a new instance rather than the argument.
        	JAXBContext jaxbContent = JAXBContext.newInstance(t.getClass());
        	Unmarshaller jaxbunmarshaller = jaxbContent.createUnmarshaller();
        	// Because names reach JAXB lowercased, the mapping for T must use lowercase element
        	// and attribute names to bind.
        	t = (T)jaxbunmarshaller.unmarshal(xsr);
        } catch (JAXBException ex) {
        	// Only JAXBException is wrapped with the raw response text; stream and I/O errors
        	// propagate unchanged.
        	String additionalErrorMsg = "\nUnable to convert Http Response to Java Object. " + apiOutput;
            throw new Exception(ex.getMessage() + additionalErrorMsg);
        }
        return t;
    }

	// Lower-cases element and attribute names so binding is case-insensitive
	private static class MyStreamReaderDelegate extends StreamReaderDelegate {
    	public MyStreamReaderDelegate(XMLStreamReader xsr) {
        	super(xsr);
    	}

    	@Override
    	public String getAttributeLocalName(int index) {
        	return super.getAttributeLocalName(index).toLowerCase();
    	}

    	@Override
    	public String getLocalName() {
        	return super.getLocalName().toLowerCase();
    	}
	}
}
