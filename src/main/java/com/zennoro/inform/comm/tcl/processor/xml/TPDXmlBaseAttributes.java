/*
 * Holds the attributes shared by the TpdTclMapping XML elements: method and list names plus the
 * inherited ifc name and property. Each subclass make method calls setBasic first, then reads its
 * own attributes. toString extends the parent's text.
 */
package com.zennoro.inform.comm.tcl.processor.xml;

import com.zennoro.inform.comm.tcl.util.TPDTclBasicAttributes;

import org.dom4j.Attribute;
import org.dom4j.Element;

/**
 * Base class for XML attributes from the TpdTclMapping.xml file.
 */
public class TPDXmlBaseAttributes extends TPDTclBasicAttributes
{
    public String methodName = null;
    public String listName = null;

    @Override
    public String toString()
    {
        StringBuilder buf = new StringBuilder(super.toString());
        buf.append("methodName").append("=").append(methodName).append("; ");
        buf.append("listName").append("=").append(listName).append("; ");
        return buf.toString();
    }

    /**
     * Create a new attributes object from an XML element.
     *
     * @param element  the Element to parse.
     * @return the attributes.
     */
    public static TPDXmlBaseAttributes make(Element element)
    {
        TPDXmlBaseAttributes instance = new TPDXmlBaseAttributes();
        instance.setBasic(element);
        return instance;
    }

    protected void setBasic(Element element)
    {
        // An XML attribute that is absent leaves its field null.
        methodName = element.attributeValue("method-name");
        listName = element.attributeValue("list-name");
        ifcName = element.attributeValue("ifc-name");
        ifcPropName = element.attributeValue("ifc-property");
    }

    protected static boolean getBoolean(Element element, String attributeName)
    {
        Attribute attribute = element.attribute(attributeName);
        // A missing attribute gives false. The match ignores case, so "True" is true but "yes" or
        // "1" is false.
        if(attribute != null)
            return attribute.getValue().equalsIgnoreCase("TRUE");
        return false;
    }
}
