package com.zennoro.inform.util;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.data.base.DefaultValues;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;

/**
 * String utility class.
 * 
 * 
 */
public class TPDStringUtil {

    static Logger logger = Logger.getLogger(TPDStringUtil.class.getName());
    private static final String SINGLE_QUOTE = "'";
    private static final String DOUBLE_QUOTE = "\"";

    public static final String DASH = "-";
    public static final String DOT = ".";

    /** The Constant ZERO. */
    public final static String ZERO = "0";
    /** The Constant PERIOD_SEPARATOR. */
    public static final String PERIOD_SEPARATOR = ".";
    /** The Constant PERIOD_ZERO. */
    public static final String PERIOD_ZERO = PERIOD_SEPARATOR + ZERO;
    /** The Constant COMMA_SEPARATOR. */
    public static final String COMMA_SEPARATOR = ",";

    /** The Constant COMMA_SPACE. */
    public static final String COMMA_SPACE = ", ";

    /** The Constant EMPTY_IP. */
    public static final String EMPTY_IP = "0.0.0.0";

    /** The Constant EMPTY_IPV6. */
    public static final String EMPTY_IPV6 = "::";

    /**
     * check if two strings are equivalent. Handle the situation where any or both of the parameters are null and when
     * the parameters are empty; null and empty are treated as equal.
     * 
     * @param a
     *            input
     * @param b
     *            input
     * @return true or false
     */
    public static boolean nullOrEmptyEquals(String a, String b) {        
        // A null a matches both null and "", so "" and null count as equal in either order.
        if (a == null) {            
            return (b == null || b.length() == 0);
        }    
        if (b == null) {            
            return (a.length() == 0);
        }
        return a.equals(b);
    }

    
    /**
     * Unlike nullOrEmptyEquals, null equals only null here, and an empty string never equals null;
     * non-null values compare after trimming, so " a" equals "a ".
     */
    public static boolean nullOrEmptyTrimEquals(@Nullable String a, @Nullable String b) {

        if (a == null) {
            return b == null;
        }

        if (b == null) {
            return false;
        }

        return a.trim().equals(b.trim());

    }

    /**
     * check if two non-null strings are equivalent.
     * 
     * @param a
     *            input
     * @param b
     *            input
     * @return true or false
     */
    public static boolean nonNullEquals(@Nullable String a, @Nullable String b) {
        if (a == null || b == null) {
            return false;
        }        
        return a.equals(b);
    }

    /**
     * check if two non-null strings are equivalent ignore case.
     * 
     * @param a
     *            input
     * @param b
     *            input
     * @return true or false
     */
    public static boolean nonNullEqualsIgnoreCase(@Nullable String a, @Nullable String b) {
        if (a == null || b == null) {
            return false;
        }
        return a.equalsIgnoreCase(b);
    }

    /**
     * check if two non-empty strings are equivalent.
     * 
     * @param a
     *            input
     * @param b
     *            input
     * @return true or false
     */
    public static boolean nonNullOrEmptyEquals(String a, String b) {
        if (StringUtils.isEmpty(a) || StringUtils.isEmpty(b)) {
            return false;
        }
        return a.equals(b);
    }

    /**
     * compare two strings; handling null values. A null value sorts before any non-null value.
     * 
     * @param a
     *            input
     * @param b
     *            input
     * @return negative, zero or positive comparison result
     */
    public static int nullCompare(String a, String b) {
        // Null sorts first and two nulls compare equal, so this can back a sort over lists holding
        // nulls.
        if (a == null) { // a < b
            return b == null ? 0 : -1;
        } else if (b == null) { // a > b
            return 1;
        } else {
            // both of them != null
            return a.compareTo(b);
        }
    }

    /**
     * get the hex string representation for the bytes with "," delimited.
     * 
     * @param bytes
     *            input
     * @return string
     */
    public static String getCSVHexString(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return "";
        }

        List<String> hexBytes = new ArrayList<String>();
        for (byte val : bytes) {
            // %02x gives each byte two lowercase hex digits, with negative bytes shown as their
            // two's-complement value, e.g. -1 gives "ff"; {1, -1} gives "01, ff".
            hexBytes.add(String.format("%02x", val));
        }
        return TPDStringUtil.getCSVString(hexBytes);
    }

    /**
     * get the comma-delimited string.
     * 
     * @param list
     *            input
     * @return string
     */
    public static String getCSVString(Collection<?> list) {
        return getStringBySeparator(list, COMMA_SPACE);
    }

    /**
     * get the comma-delimited string.
     * 
     * @param list
     *            input
     * @param defaultValue
     *            input
     * @return string
     */
    public static String getCSVString(Collection<?> list, String defaultValue) {
        return getStringBySeparator(list, COMMA_SPACE, defaultValue);
    }

    /**
     * get the separator-delimited string.
     * 
     * @param list
     *            input
     * @param separator
     *            input
     * @return string
     */
    public static String getStringBySeparator(Collection<?> list, String separator) {
        return getStringBySeparator(list, separator, "");
    }

    /**
     * get the separator-delimited string.
     * 
     * @param list
     *            input
     * @param separator
     *            input
     * @param defaultValue
     *            input
     * @return string
     */
    public static String getStringBySeparator(Collection<?> list, String separator, String defaultValue) {
        return getQuotedStringBySeparator(list, separator, defaultValue, false);

    }

    /**
     * get the quoted string by separator.
     * 
     * @param list
     *            input
     * @param separator
     *            input
     * @param defaultValue
     *            input
     * @param quote
     *            input
     * @return string
     */
    public static String getQuotedStringBySeparator(Collection<?> list, String separator, String defaultValue,
            boolean quote) {
        // A null or empty collection, or one holding only nulls, gives defaultValue rather than an
        // empty string.
        if (list == null || list.size() == 0) {
            return defaultValue;
        }
        StringBuilder items = null;
        for (Object item : list) {

            // Null items are skipped without leaving an empty slot, so [a, null, b] gives "a, b".
            if (item != null) {
                if (items == null) { // first non-null string
                    if (quote) {
                        // Quoting wraps each item in single quotes without escaping quotes inside
                        // the item.
                        items = new StringBuilder(SINGLE_QUOTE + item.toString() + SINGLE_QUOTE);
                    } else {
                        items = new StringBuilder(item.toString());
                    }
                } else {
                    items.append(separator);
                    if (quote) {
                        items.append(SINGLE_QUOTE + item.toString() + SINGLE_QUOTE);
                    } else {
                        items.append(item.toString());
                    }
                }
            }
        }
        return items == null ? defaultValue : items.toString();
    }

    /**
     * Sorts the list and creates comma separated string from input list.
     * 
     * @param list
     *            String list.
     * @param separator
     *            String delimiter
     * @return comma separated result string
     */
    public static String getSortedCSVString(List list, String separator) {
        if (list == null || list.size() == 0) {
            return "";
        }
        // The list is sorted in place, so it must be mutable and its elements mutually Comparable.
        Collections.sort(list);
        return getStringBySeparator(list, separator);
    }

    /**
     * get full WWN in uppercase with padding 0s as prefixes. Returns null if input = null or input is empty; input of
     * length 16 or more is returned without padding.
     * 
     * @param wwn
     *            input
     * @return string
     */
    public static String getFullWWN(String wwn) {
        if (wwn == null || wwn.isEmpty()) {
            return null;
        }        
        // For a length of 16 or more this is zero or negative and the loop adds nothing, so "abc"
        // gives "0000000000000ABC" and longer input is only uppercased.
        int padLength = 16 - wwn.length();
        StringBuffer fullWWN = new StringBuffer();
        for (int i = 0; i < padLength; i++) {
            fullWWN.append("0");
        }
        fullWWN.append(wwn.toUpperCase());
        return fullWWN.toString();
    }

    /**
     * getWWNString in uppercase.
     * 
     * @param number
     *            input
     * @return string string
     */
    public static String getWWNString(long number) {
        return getWWNString(number, true);
    }

    /**
     * getWWNString in uppercase.
     * 
     * @param number
     *            input
     * @return string string
     */
    public static String getWWNString(BigInteger number) {
    	return getWWNString(number, true);
    }

    
    public static String getWWNString(long number, boolean toUpper) {
        // Long.toHexString treats the value as unsigned, so negative numbers give 16 hex digits
        // and no padding.
        String wwn = getFullWWN(Long.toHexString(number));
        return (toUpper) ? wwn.toUpperCase() : wwn.toLowerCase();
    }

    public static String getWWNString(BigInteger number, boolean toUpper) {
        // Null and the DefaultValues.BIG_INT_NEG_1 value both give TPDI18N.INVALID() instead of a
        // WWN.
        if (number == null || number.equals( DefaultValues.BIG_INT_NEG_1 ) )
            return TPDI18N.INVALID();
        String wwn = getFullWWN(number.toString(16));
        return (toUpper) ? wwn.toUpperCase() : wwn.toLowerCase();
    }
    
    public static String getNonNullString( Object o )
    {
        // An object whose toString() is empty is treated like null and gives TPDI18N.INVALID().
        return ( o == null || o.toString().isEmpty() ) ? TPDI18N.INVALID() :
                o.toString() ;
    }
    
    public static boolean isValidIPAddress(String str) {
		if ( str == null || str.isEmpty() || str.equals(EMPTY_IP) )
			return false;

		String string = str.trim();
		// split drops trailing empty parts, so "1.2.3.4." still has four parts and passes;
		// "1..2.3" fails on the empty part.
		String[] ipStrs = string.split("\\.");

		if (ipStrs.length != 4) {
			return false;
		}

		for (String ipStr : ipStrs) {
			int value = 0;
			try {
				// parseInt accepts a leading sign, so "+1" passes while "-1" fails the range
				// check.
				value = Integer.parseInt(ipStr);

				if (value < 0 || value > 255) {
					return false;
				}
			} catch (NumberFormatException e) {
				return false;
			}
		}
		return true;
	}
    
    public static boolean isValidIPAddressWithOptionalMask(String str) {
        if ( str == null || str.isEmpty() || str.equals(EMPTY_IP) )
            return false;

        String mask = null;
        String address = str.trim();
        if (address.contains("/")) {
            String[] addrAndMaskParts = address.split("/");
            if (addrAndMaskParts.length != 2) {
                return false;
            }
            address = addrAndMaskParts[0];
            mask = addrAndMaskParts[1];
        }
        if (!TPDStringUtil.isValidIPAddress(address)) {
            return false;
        }
        // The anchors bind only to the first and last alternatives, but matches() needs the whole
        // string, so the mask must be 1 to 32.
        if (mask != null && !mask.matches("^[1-9]|[12][0-9]|3[0-2]$")) {
            return false;
        }
        return true;
    }        
    
    public static String dumpString( String content ) {
        StringBuilder out = new StringBuilder();
        for (int pos = 0; pos < content.length(); pos += 16)
        {
            // Each line takes up to 16 chars, but the bytes come from the platform default
            // charset, so non-ASCII chars can give more than 16 bytes in a line.
            String line = content.substring(pos,pos+16<content.length()?pos+16:content.length());

            StringBuilder sbHex = new StringBuilder();
            StringBuilder sbLine = new StringBuilder();
            byte[] bytes = line.getBytes();
            for( byte c : bytes ) {                
                sbHex.append(String.format("%02X ", c));
                sbLine.append(Character.isISOControl((char) c)? "." : (char)c);
            }
            // Short lines are padded with "00 " and "." so every line has at least 16 hex columns.
            for( int i=bytes.length;i<16;++i ) {
                sbHex.append("00 ");
                sbLine.append(".");
            }
                            
            out.append(sbHex);
            out.append(": ");
            out.append(sbLine);
            out.append("\n");
        }
        return out.toString();
    }
    
    /**
     * Strip unprintable characters from the input by filtering each character against
     * Character.isISOControl.
     * 
     * @param input The string to be filtered
     * @return A new string with no unprintable characters.
     */
    public static String stripUnprintables( String input ) {
        
        StringBuilder out = new StringBuilder();
        for( int i=0;i<input.length();++i ) {
            // Removes both C0 and C1 control chars; a null input throws NullPointerException.
            if ( ! Character.isISOControl( input.charAt(i))){
                out.append(input.charAt(i));
            }
        }
        return out.toString();
    }

    /**
     * Returns sorted comma separated string.
     * 
     * @param input
     *            separated string; spaces are removed
     * @param separator
     *            delimiter
     * @return sorted separated string, or null if input is null
     */
    public static String sortCSVString(String input, String separator) {
        if (input == null) {
            return null;
        }
        // Only plain spaces are removed, not tabs; separator is a regex, so "." or "|" must be
        // escaped by callers.
        input = StringUtils.remove(input, ' ');
        String strs[] = input.split(separator);
        // Arrays.asList is fixed-size but permits the in-place sort that getSortedCSVString does.
        return getSortedCSVString(Arrays.asList(strs), separator);
    }
    
    public static String removeQuotes( String input ) {        
        // Only one matching pair of outer quotes is removed, and the length check keeps a lone
        // quote char from becoming empty; null input throws.
        if (input.length() >= 2 && (input.startsWith(SINGLE_QUOTE) && input.endsWith(SINGLE_QUOTE) || input.startsWith(DOUBLE_QUOTE) && input.endsWith(DOUBLE_QUOTE))) {
            input = input.substring(1, input.length()-1);
        }
        return input;
    }

}
