/*
 * Holds a host persona's capability list on top of the shared base object, adding property
 * equality, copying and an "ALUA" capability check. The @class property lets Jackson rebuild the
 * concrete subclass when reading JSON. A null capability array is accepted by equality, copying
 * and the ALUA check alike.
 */
package com.zennoro.inform.data.host;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.zennoro.inform.data.base.TPDNoStateBaseObject;
import com.zennoro.inform.data.base.TPDXlatType;
import com.zennoro.inform.data.util.TPDCollectionUtil;
import com.zennoro.inform.data.util.TPDCompareUtil;

@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "@class")
public class TPDHostPersona extends TPDNoStateBaseObject {

    private static final long serialVersionUID = 1L;

    private TPDXlatType[] capabilities = null;

    public void setCapabilities(TPDXlatType[] capabilities) {
        this.capabilities = capabilities;
    }

    public TPDXlatType[] getCapabilities() {
        return capabilities;
    }

    @Override
    public boolean equalProperties(Object obj) {
        if (obj == null) {
            return false;
        } else if (!(obj instanceof TPDHostPersona)) {
            return false;
        } else if (!super.equalProperties(obj)) {
            return false;
        } else {
            TPDHostPersona o = (TPDHostPersona) obj;
            if (!TPDCompareUtil.equals(capabilities, o.capabilities)) {
                return false;
            }
        }
        return true;
    }

    /**
     * super.copy fills the base fields of the new object first; the capability array is then
     * copied through deepCopyXlat instead of being assigned by reference.
     */
    public TPDHostPersona copy() {
        TPDHostPersona obj = new TPDHostPersona();
        super.copy(obj);
        obj.capabilities = TPDCollectionUtil.deepCopyXlat(capabilities);
        return obj;
    }

    /**
     * Scans the capabilities in order and returns true at the first exact, case-sensitive short
     * description of "ALUA". A null array or no match gives false.
     */
    public boolean isALUASupported() {
        if (capabilities == null) {
            return false;
        }

        for (TPDXlatType capability : capabilities) {
            String shortdesc = capability.getShortDescription();
            if (shortdesc.equals("ALUA")) {
                return true;
            }
        }

        return false;
    }
}
