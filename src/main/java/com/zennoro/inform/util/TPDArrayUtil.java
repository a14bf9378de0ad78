package com.zennoro.inform.util;

import com.hp.tpd.share.logger.Logger;

import java.util.ArrayList;

/**
 * Static helpers for Object and String arrays; the class is abstract only so it cannot be
 * instantiated.
 */
public abstract class TPDArrayUtil {
	
	static Logger logger = Logger.getLogger(TPDArrayUtil.class.getName());
	
	/**
	 * Check to see if an Object array is null or empty. An
	 * Object array is empty if it is null, has no elements or contains null values.
	 * @param array
	 * @return true if the array is null or empty
	 */
	public static boolean nullOrEmpty(Object[] array) {
		// A non-empty array still counts as empty as soon as any one element is null.
		if (array != null && array.length != 0) {
			for (Object o : array) {
				if (o == null) {
					return true;
				}
			}
		} else {
			return true;
		}
		
		return false;
	}
	
	public static boolean nullOrEmpty(Object[][] array) {
		// Only the first row is checked for length; a later zero-length row does not make the
		// array empty, but a null row does.
		if (array != null && array.length != 0 && array[0] != null && array[0].length != 0) {
			for (Object[] o : array) {
				if (o == null) {
					return true;
				}
			}
		} else {
			return true;
		}
		
		return false;
	}
	
    /**
     * Keeps the first occurrence of each value in input order, so {"a","b","a"} gives {"a","b"}.
     * Null input returns null, and a null element is kept once. The contains() check makes this
     * quadratic in the array length.
     */
    public static String[] removeDuplicates(String[] array) {
        
        if (null == array) return null;
        
        ArrayList<String> temp = new ArrayList<String>();
        
        for (String value : array) {
            
            if (!temp.contains(value)) {
                
                temp.add(value);
            }
        }
        
        String[] fixed = new String[temp.size()];
        temp.toArray(fixed);
        return fixed;
    }
}
