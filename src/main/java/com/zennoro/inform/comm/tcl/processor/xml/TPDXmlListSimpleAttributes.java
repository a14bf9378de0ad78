package com.zennoro.inform.comm.tcl.processor.xml;

import com.zennoro.inform.comm.tcl.util.TPDTclXlatUtil;

import org.dom4j.Element;

/**
 * Simple list XML attributes.
 */
public class TPDXmlListSimpleAttributes extends TPDXmlBaseAttributes
{
    public String memberType = null;
    /**
     * -1 until make() sets it from the listsize attribute through TPDTclXlatUtil.getInteger.
     */
    public int listSize = -1;
    public boolean stringAsIs = false;
    public String separator = null;

    @Override
    public String toString()
    {
        StringBuilder buf = new StringBuilder(super.toString());
        // listSize and separator are not included in this string.
        buf.append("memberType").append("=").append(memberType);
        buf.append("stringAsIs").append("=").append(stringAsIs).append("; ");
        return buf.toString();
    }

    /**
     * Create a new attribute object from the TclMapping XML element.
     *
     * @param element  the element to create this from.
     * @return the attributes.
     */
    public static TPDXmlListSimpleAttributes make(Element element)
    {
        TPDXmlListSimpleAttributes instance = new TPDXmlListSimpleAttributes();
        instance.setBasic(element);
        instance.memberType = element.attributeValue("member-type");
        // The value stored when listsize is missing or not a number is whatever
        // TPDTclXlatUtil.getInteger returns in that case.
        instance.listSize = TPDTclXlatUtil.getInteger(element.attributeValue("listsize"));
        // Defaults to false unless string-as-is is a case-insensitive "true".
        instance.stringAsIs = getBoolean(element, "string-as-is");
        instance.separator = element.attributeValue("separator");
        return instance;
    }
}
