package com.zennoro.inform.oiu.utils;

public class StringUtil {

	/**
	 * Gets the string after the last backslash.
	 * 
	 * @param str
	 *            the str
	 * @return the last string
	 */
	public static String getStringAfterLastSlash(String str) {
		// With no backslash, lastIndexOf returns -1 and the whole string is returned. "a\b\c"
		// gives "c".
		int nameBegin = str.lastIndexOf("\\");
		String name = str.substring(nameBegin + 1);
		return name;
	}
	
	
	public static String getVdiskFamilyName(String fullName)
    {
        int nameBegin = fullName.lastIndexOf("\\");
        // Needs at least one backslash, otherwise substring(0, -1) throws. "r\fam\v" gives "fam".
        String fullNameWithoutName= fullName.substring(0, nameBegin);
        int familyNameBegin = fullNameWithoutName.lastIndexOf("\\");
        String familyName = fullNameWithoutName.substring(familyNameBegin + 1);
        return familyName;
    }
}
