package com.zennoro.inform.comm.tcl.util;

import com.zennoro.inform.data.base.TPDVersion;
import com.zennoro.inform.data.util.TPDCompareUtil;

import org.dom4j.Element;

public abstract class TPDXmlUtil {
    /**
     * Determines if the element is valid based on its min & max
     * version attributes and the given version.
     *
     * @param element The element object to check.
     * @param version The version to check against.
     * @return <b>true</b> if the element is valid, <b>false</b> otherwise.
     */
    public static boolean isValidVersion(Element element, TPDVersion version) {
        String minVersion = element.attributeValue("version-min");
        String maxVersion = element.attributeValue("version-max");

        return TPDCompareUtil.isValidVersion(version, minVersion, maxVersion);
    }

}
