package com.zennoro.inform.comm.tcl.processor.xml;

import org.dom4j.Element;

/**
 * XML attributes for complex objects.
 */
public class TPDXmlComplexAttributes extends TPDXmlBaseAttributes
{
    public TPDXmlConditionAttributes condition = null;
    public String mainIfcName = null;

    @Override
    public String toString()
    {
        StringBuilder buf = new StringBuilder(super.toString());
        // The condition is shown only when a condition child element was present.
        if(condition != null)
            buf.append("condition").append("=").append(condition.toString());
        return buf.toString();
    }

    /**
     * Create a new attributes object from an XML element.
     *
     * @param element  the Element to parse.
     * @return the attributes.
     */
    public static TPDXmlComplexAttributes make(Element element)
    {
        TPDXmlComplexAttributes instance = new TPDXmlComplexAttributes();
        instance.setBasic(element);
        // Only the first condition child element is read.
        Element conditionElem = element.element("condition");
        if(conditionElem != null)
            instance.condition = TPDXmlConditionAttributes.make(conditionElem);
        // Null when the element has no main-ifc-name attribute.
        instance.mainIfcName = element.attributeValue("main-ifc-name");
        return instance;
    }
}
