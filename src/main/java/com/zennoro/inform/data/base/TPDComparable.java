package com.zennoro.inform.data.base;

import java.io.Serializable;

/**
 * Compares all tracked attributes, unlike equals, which in implementations such as TPDBaseObject
 * checks only identifying fields.
 */
public interface TPDComparable extends Serializable {
    /**
     * True if the other object has the same attributes as this one.
     * 
     * @param thatGeneric
     *            The other object.
     * @return True if these objects have the same values for their compared properties, otherwise false.
     */
    boolean equalProperties(final Object thatGeneric);

}
