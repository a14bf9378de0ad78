package com.zennoro.inform.comm.tcl.processor.xml;

import org.dom4j.Element;

/**
 * Condition XML attributes for complex objects.
 */
public class TPDXmlConditionAttributes extends TPDXmlBaseAttributes
{
    public String value = null;

    @Override
    public String toString()
    {
        StringBuilder buf = new StringBuilder(super.toString());
        buf.append("value").append("=").append(value);
        return buf.toString();
    }

    /**
     * Create a new attributes object from an XML element.
     *
     * @param element  the element to parse.
     * @return the attributes.
     */
    public static TPDXmlConditionAttributes make(Element element)
    {
        TPDXmlConditionAttributes instance = new TPDXmlConditionAttributes();
        instance.setBasic(element);
        // Null when the condition element has no value attribute.
        instance.value = element.attributeValue("value");
        return instance;
    }
}
