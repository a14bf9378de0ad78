package com.zennoro.inform.comm.tcl.processor.xml;

import org.dom4j.Element;

/**
 * List XML attributes.
 */
public class TPDXmlListAttributes extends TPDXmlBaseAttributes
{
    public String className = null;
    /**
     * Defaults to false when the multiple-lists attribute is missing.
     */
    public boolean multLists = false;

    @Override
    public String toString()
    {
        StringBuilder buf = new StringBuilder(super.toString());
        buf.append("className").append("=").append(className).append("; ");
        buf.append("multLists").append("=").append(multLists);
        return buf.toString();
    }

    /**
     * Create a new attribute object from the TclMapping XML element.
     *
     * @param element  the element to create this from.
     * @return the attributes.
     */
    public static TPDXmlListAttributes make(Element element)
    {
        TPDXmlListAttributes instance = new TPDXmlListAttributes();
        instance.setBasic(element);
        // Null when the element has no class-name attribute.
        instance.className = element.attributeValue("class-name");
        instance.multLists = getBoolean(element, "multiple-lists");
        return instance;
    }
}
