package com.zennoro.inform.comm.tcl.util;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.comm.tcl.processor.xml.TPDXmlSimpleAttributes;
import com.zennoro.inform.comm.tcl.tracker.TPDTclDataTrackerFactory;
import com.zennoro.inform.comm.tcl.tracker.TPDTclInterfaceDataTracker;
import com.zennoro.inform.data.base.DefaultValues;
import com.zennoro.inform.data.base.TPDLpid;
import com.zennoro.inform.data.base.TPDVersion;
import com.zennoro.inform.data.base.TPDXlatType;
import com.zennoro.inform.data.port.TPDDevicePos;
import com.zennoro.inform.data.provisioning.TPDSetting;
import com.zennoro.inform.data.provisioning.TPDSettingValue;
import com.zennoro.inform.data.task.TPDRecurrenceRange;
import com.zennoro.inform.util.TPDStringUtil;

import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.TimeZone;

/**
 * 
 * Helper to translate a parsed TCL object into an Inform object
 * 
 */
public class TPDTclXlatUtil {

    /**
     * One instance per arrayUID is kept until removeInstance is called; the map is only used while
     * holding the class lock.
     */
    private static Map<String, TPDTclXlatUtil> instances = null;
    private static Logger logger = Logger.getLogger(TPDTclXlatUtil.class);
    private String arrayUID = null;

    /**
     * Both the method and the block synchronize on the class, so the inner block adds no further
     * locking.
     */
    public static synchronized TPDTclXlatUtil getInstance(String arrayUID) {
        synchronized (TPDTclXlatUtil.class) {
            if (instances == null) {
                instances = new HashMap<String, TPDTclXlatUtil>();
            }
            if (!instances.containsKey(arrayUID)) {
                instances.put(arrayUID, new TPDTclXlatUtil(arrayUID));
            }
        }
        // Read while the class lock is held, since the method itself is static synchronized.
        return instances.get(arrayUID);
    }

    public static synchronized void removeInstance(String arrayUID) {
        if (instances != null) {
            instances.remove(arrayUID);
        }
    }

    private TPDTclXlatUtil(String arrayUID) {
        this.arrayUID = arrayUID;
    }

    @Deprecated
	public ArrayList getArray(ArrayList list, TPDTclBasicAttributes tclBasic) {
		return getArray(list, tclBasic.ifcName, tclBasic.ifcPropName);
	}

    @Deprecated
	public ArrayList getArray(ArrayList list, String ifcName, String propName) {
        try {
            // getInterfaceIndex returns -1 when the interface and property are unknown, which
            // becomes null here.
            int index = getIfcTracker().getInterfaceIndex(ifcName, propName);
            if (index == -1) {
                return null;
            }
            Object obj = list.get(index);
            if (obj instanceof ArrayList) {
                return (ArrayList) obj;
            } else if (obj.toString().equals("-unknown-")) {
                // "-unknown-" is often return for ldefs.
                return null;
            } else {
                // A single value is wrapped into a one-element list.
                ArrayList tempList = new ArrayList();
                tempList.add(obj);
                return tempList;
            }

        } catch (Exception ex) {
            logger.warn(5, getIpAddress() + ":getArray():"
			        + ifcName + ":" + propName + ":"
	                + ex.getClass().getSimpleName() + ":" + ex.getMessage());
            if (logger.isDebugEnabled()) {
                logger.debug("Failed to get array", ex);
            }
            return null;
        }
    }

    @Deprecated
    public ArrayList getArrays(ArrayList<ArrayList> list, String ifcName, String propName) {
        try {
            ArrayList<ArrayList> lists = new ArrayList<ArrayList>();
            int index = getIfcTracker().getInterfaceIndex(ifcName, propName);
            if (index == -1) {
                return null;
            }
            // This copies every element from the index to the end of the list, not just the one at
            // the index.
            for (; index < list.size(); index++) {
                lists.add(list.get(index));
            }
            return lists;
        } catch (Exception ex) {
            logger.warn(5, getIpAddress() + ":getArrays():"
	                + ifcName + ":" + propName + ":"
	                + ex.getClass().getSimpleName() + ":" + ex.getMessage());
            if (logger.isDebugEnabled()) {
                logger.debug("Failed to get arrays", ex);
            }
            return null;
        }
    }

    @Deprecated
    public static ArrayList getArray(ArrayList list, int index) {
        Object object = list.get(index);
        if (object instanceof ArrayList) {
            return (ArrayList) object;
        } else {
            return null;
        }
    }

    @Deprecated
    public List<String> getStringListStartingAt(ArrayList list, String ifcName, String propName, boolean noCheck, int size) {
        try {
            // The start index is not checked for -1, so an unknown property reads from index -1
            // and fails into the catch, which returns null.
            int start = getIfcTracker().getInterfaceIndex(ifcName, propName);

            if (size <= 0) {
                return null;
            }

            List<String> ret = new ArrayList<String>(size);

            for (int i = 0; i < size; i++) {
                ret.add(getString(list, i + start, noCheck));
            }

            return ret;
        } catch (Exception ex) {
            logger.warn(5, getIpAddress() + ":getStringListStartingAt():"
                    + ifcName + ":" + propName + ":" + ex.getClass().getSimpleName() + ":" + ex.getMessage());
            if (logger.isDebugEnabled()) {
                logger.debug("Failed to get string list", ex);
            }
            return null;
        }

    }

    @Deprecated
    public List<String> getStringList(ArrayList list, String ifcName, String propName) {
		return getStringList(list, ifcName, propName, false);
    }

    @Deprecated
	public List<String> getStringList(ArrayList list, String ifcName, String propName, boolean quiet) {
        try {
            int index = getIfcTracker().getInterfaceIndex(ifcName, propName);
            if (index == -1) {
                return null;
            }
			// The element must be a list; a plain string element throws ClassCastException and
			// null is returned.
			ArrayList temp = (ArrayList) list.get(index);
			List<String> strings = Collections.synchronizedList(new ArrayList<String>());
            if (temp != null) {
                for (int i = 0; i < temp.size(); i++) {
                    strings.add(getString(temp, i));
                }
            }
            return strings;
        } catch (Exception ex) {
			if (!quiet) {
				logger.warn(5, getIpAddress() + ":getStringList()"
						+ ifcName + ":" + propName + ":" + ex.getClass().getSimpleName() + ":" + ex.getMessage());
				if (logger.isDebugEnabled()) {
					logger.debug("Failed to get string list", ex);
				}
			}
            return null;
        }
    }

    @Deprecated
    public static List<String> getStringList(ArrayList list) {
        List<String> strings = new ArrayList<String>();
        for (ListIterator<?> it = list.listIterator(); it.hasNext();) {
            strings.add(it.next().toString());
        }
        return strings;
    }

    @Deprecated
    public static Map<String, String> getMapOfStrings(ArrayList list) {
        Map<String, String> map = new HashMap<String, String>();

        for (ListIterator<?> it = list.listIterator(); it.hasNext();) {
            // Every entry must be a list; the first element is the key and the optional second is
            // the value, and a later duplicate key replaces an earlier one.
            ArrayList entry = (ArrayList) it.next();
            if (entry.size() > 0) {
                String name = entry.get(0).toString();
                String value = entry.size() > 1 ? entry.get(1).toString() : null;

                map.put(name, value);
            }
        }
        return map;
    }

    /**
     * We will capture entries that have mulitiple values that are seperated
     * either as a list or as an array.
     * 
     * @param list
     * @return A Map<String,List<String>> instance, empty if list has no
     *         entries
     */
    @Deprecated
    public static Map<String, List<String>> getMapOfLists(ArrayList list) {
        Map<String, List<String>> map = new HashMap<String, List<String>>();
        for (ListIterator<?> it = list.listIterator(); it.hasNext();) {

            ArrayList entry = (ArrayList) it.next();

            // Entries with no elements are skipped; a name with no values is stored with a null
            // list.
            if (entry.size() == 0) {
                continue;
            }

            // First sub-element is the entry name. This will be our key for the
            // map.
            String name = entry.get(0).toString();

            // Second sub-element is the list of values, if present. Set it to
            // null by default.
            List<String> values = null;
            // If we have more than 1 sub-element...
            if (entry.size() > 1) {
                values = new ArrayList<String>();
                // and the second element is a string, add it unescaped
                // as the single value
                if (entry.get(1) instanceof String) {
                    String value = SpecialCharHandler.unescape(entry.get(1).toString());
                    values.add(value);
                }
                // Otherwise, we are dealing with an array.
                else if (entry.get(1) instanceof ArrayList) {
                    ArrayList valueList = (ArrayList) entry.get(1);
                    // If we have no entries, just add the empty string.
                    if (valueList.size() == 0) {
                        // An empty value list is recorded as one empty string so that it can be
                        // told apart from a missing value (null).
                        values.add("");
                    } else {
                        // Iterate through all the list elements. We will convert
                        // them to string, as that
                        // happens to be the only data type we expect to see in
                        // list.
                        for (Object valueEntry : valueList) {

                            if (valueEntry instanceof String) {
                                String value = SpecialCharHandler.unescape((String) valueEntry);
                                values.add(value);
                            }
                            else if (valueEntry instanceof ArrayList) {
                                // Extract the array into a string
                                String value = getString((ArrayList) valueEntry);
                                values.add(value);
                            }
                        }
                    }
                }
            }
            // All done. save to the map under the entry name.
            map.put(name, values);
        }

        return map;
    }

    @Deprecated
    private static String[] INVALID_STR = {
            "--", "-", "---", "NA", "N/A", "none"
    };
    @Deprecated
    private String[] INVALID_NAME = {
            "--", "-", "---", "N/A"

    };

    /**
     * Method to return a String value from within an ArrayList
     * 
     * @param list
     *            ArrayList
     * @param TclCode
     *            TCL code corresponding to the data
     * @return the String value
     */
    @Deprecated
    public String getString(ArrayList list, TPDTclBasicAttributes tclBasic) {
		return getString(list, tclBasic.ifcName, tclBasic.ifcPropName);
    }

    @Deprecated
    public String getString(ArrayList list, String ifcName, String propName) {
		return getString(list, ifcName, propName, false);
    }

    @Deprecated
	public String getString(ArrayList list, TPDTclBasicAttributes tclBasic, boolean noCheck) {
		return getString(list, tclBasic.ifcName, tclBasic.ifcPropName, noCheck);
    }

    @Deprecated
	public String getString(ArrayList list, String ifcName, String propName, boolean noCheck) {
        try {
            int index = getIfcTracker().getInterfaceIndex(ifcName, propName);
            if (index == -1) {
                return null;
            } else {
                return getString(list, index, noCheck);
            }
        } catch (Exception ex) {
			logger.warn(5, getIpAddress() + ":getString():"
	                + ifcName + ":" + propName + ":"
			        + ex.getClass().getSimpleName() + ":" + ex.getMessage());
            if (logger.isDebugEnabled()) {
                logger.debug("Failed to get string", ex);
            }
            return null;
        }
    }

    /**
     * Method to return a String value from within an ArrayList
     * 
     * @param list
     *            ArrayList
     * @param index
     *            int position of the data
     * @return the String value
     */
    @Deprecated
    public static String getString(ArrayList list, int index) {
        return getString(list, index, false);
    }

    /**
     * Extract text from array, joining all elements.
     * Note that this inserts ' ' between elements.
     * 
     * @param array
     * @return
     */
    @Deprecated
    public static String getString(ArrayList array) {
        return getString(array, ' ');
    }

    /**
     * Extract string value from array. Note if there are array elements those
     * will be expanded into {value} strings.
     * 
     * @param array
     * @param sep
     *            Separator to put between elements. Note if zero no separator
     *            is added. if 0 or '\0' then no separator characters/spaces
     *            whatsoever are added.
     * @return
     */
    @Deprecated
    public static String getString(ArrayList array, char sep) {

        // We cannot use List.toString() here, because we have control over how
        // an array element converts to string.
        StringBuilder buf = new StringBuilder();
        // Set after an all-space token, after an empty sublist, or before an empty sublist, so
        // that exactly one separator is suppressed at that point.
        boolean skipNextSeparator = false;
        for (int i = 0; i < array.size(); i++) {
            Object obj = array.get(i);
            // An all-space token is appended as-is and supplies its own spacing, so no separator
            // is written around it.
            if (obj instanceof String && isAllSpaces((String) obj)) {
                buf.append(obj);
                skipNextSeparator = true;
            } else {
                if (!skipNextSeparator) {
                    // No separator goes before the first element, when sep is '\0', or before a
                    // closing ")" token, so "f" "(" "x" ")" joins as "f ( x)".
                    if ((i != 0) && (sep != '\0') && (!obj.equals(")"))) {
                        buf.append(sep);
                    }
                } else {
                    skipNextSeparator = false;
                }

                // Nested lists are written in braces and use the same separator; for example {a {b
                // c}} becomes "a {b c}".
                if (obj instanceof ArrayList) {
                    buf.append("{");
                    buf.append(getString((ArrayList) obj, sep));
                    buf.append("}");

                    // A sublist followed by an all-space token suppresses the separator, since the
                    // spaces already provide it.
                    if ((i + 1 < array.size()) && (array.get(i + 1) instanceof String)) {
                        String nextToken = (String) array.get(i + 1);
                        if (isAllSpaces(nextToken)) {
                            skipNextSeparator = true;
                        }
                    }
                } else {
                    buf.append(String.valueOf(obj));
                }

                // An empty sublist writes "{}" with no separator after it, and the check below
                // also removes the separator before one, giving "a{}b".
                if ((obj instanceof ArrayList) && (((ArrayList) obj).isEmpty())) {
                    skipNextSeparator = true;
                }

                if ((i + 1 < array.size()) && (array.get(i + 1) instanceof ArrayList)) {
                    ArrayList nextList = (ArrayList) array.get(i + 1);

                    if (nextList.isEmpty()) {
                        skipNextSeparator = true;
                    }
                }
            }
        }
        return buf.toString();
    }

    /**
     * Of a string contains a space only then we consider this special.
     * NOTE introducing this to deal with long strings being returned that
     * appear in more than one sub-element. Issue seen with array show. Need
     * to deal with this with spaces when only spaces present. This should be
     * cleaned up with the interim parser but for the short term this is most
     * easy.
     * 
     * @param obj
     * @return
     */
    @Deprecated
    private static boolean isAllSpaces(String obj) {
        for (int i = 0; i < obj.length(); i++) {
            if (obj.charAt(i) != ' ') {
                return false;
            }
        }
        return true;
    }

    /**
     * See @see
     * {@link #getString(ArrayList, TPDTclBasicAttributes, boolean)}. Call with
     * false.
     * 
     * @param array
     * @param removeExtra
     *            if true then remove brackets and inject <BR> into string.
     * @return
     */
    @Deprecated
    public static String getStringNoBrackets(ArrayList array, boolean removeExtra) {

        // An empty array returns null rather than "".
        int size = array.size();
        if (size == 0) {
            return null;
        }

        // Get the initial string. If multi-element array just convert using
        // joining elements with spaces. this is ugly hack. if there is one
        // element then attempt to see if its an array. If it is an array get
        // string of that.
        String converted = null;
        // With more than one element the whole array is joined with spaces; with exactly one
        // element only that element is converted, so a single nested list is shown without its
        // outer braces.
        if (array.size() > 1) {
            converted = getString(array);
        } else {
            Object member = array.get(0);
            if (member instanceof ArrayList) {
                converted = getString((ArrayList) member);
            } else {
                converted = String.valueOf(member);
            }
        }

        if (removeExtra) {
            // Double-brace groups are checked first, so "{{a}} {{b}}" becomes "a<BR>b";
            // single-brace input follows the second branch, giving "a<BR>b" from "{a} {b}".
            if (converted.contains("{{")) {
                converted = converted.replace("}} {{", "<BR>");
                converted = converted.replace("{{", "");
                converted = converted.replace("}}", "");
            } else if (converted.contains("{")) {
                converted = converted.replace("} {", "<BR>");
                converted = converted.replace("{", "");
                converted = converted.replace("}", "");
            }
        }
        return converted;
    }

    @Deprecated
	public static String getString(ArrayList list, int index, boolean noCheck) {
        // With noCheck false the INVALID_STR placeholders such as "--" and "N/A" come back as
        // null; with noCheck true they are returned as written.
        if (noCheck) {
            return getString(list, index, null);
        } else {
            return getString(list, index, INVALID_STR);
        }
    }

    @Deprecated
    public static String getStringNonTclOutput(ArrayList dataList) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i) instanceof ArrayList) {
                sb.append(getStringNonTclOutput((ArrayList) dataList.get(i)));
                sb.append(' ');
            } else if (dataList.get(i) instanceof String) {
                sb.append((String) dataList.get(i));
                sb.append(' ');
            }
        }
        return sb.toString();
    }

    /**
     * Method to return a trimmed String value from within an ArrayList
     * 
     * @param list
     *            ArrayList
     * @param TclCode
     *            TCL code corresponding to the data
     * @return the String value
     */
    @Deprecated
    public String getName(ArrayList list, TPDXmlSimpleAttributes tclSimple) {
        return getName(list, tclSimple.ifcName, tclSimple.ifcPropName, tclSimple.stringAsIs);
    }

    @Deprecated
    public String getName(ArrayList list, String ifcName, String propName) {
        return getName(list, ifcName, propName, false);
    }

    @Deprecated
    public String getName(ArrayList list, String ifcName, String propName, boolean doNotValidate) {
        try {
            int index = getIfcTracker().getInterfaceIndex(ifcName, propName);
            if (index == -1) {
				return null;
			} else if (doNotValidate) {
				return getString(list, index, null);
			} else {
				return getString(list, index, INVALID_NAME);
            }
        } catch (Exception ex) {
            logger.warn(5, getIpAddress() + ":getName():"
	                + ifcName + ":" + propName + ":"
	                + ex.getClass().getSimpleName() + ":" + ex.getMessage());
            if (logger.isDebugEnabled()) {
                logger.debug("Failed to get name", ex);
            }
            return null;
        }
    }

    @Deprecated
    private String[] INVALID_IP = {
	        "--", "-", "---", "NA", "N/A", "none", "0.0.0.0"

	};

    @Deprecated
    public String getIpAddress(ArrayList list, TPDTclBasicAttributes tclBasic) {
		return getIpAddress(list, tclBasic.ifcName, tclBasic.ifcPropName);
    }

    @Deprecated
    public String getIpAddress(ArrayList list, String ifcName, String propName) {
        try {
            int index = getIfcTracker().getInterfaceIndex(ifcName, propName);
            if (index == -1) {
                return null;
            }
            return getString(list, index, INVALID_IP);
        } catch (Exception ex) {
            logger.warn(5, getIpAddress() + ":getIpAddress1():"
	                + ifcName + ":" + propName + ":"
	                + ex.getClass().getSimpleName() + ":" + ex.getMessage());
            if (logger.isDebugEnabled()) {
                logger.debug("Failed to get ip address", ex);
            }
            return null;
        }
    }

    public static boolean isValidString(String str) {
        if (containsString(INVALID_STR, str, true)) {
            return false;
        }
        return true;
    }

    /**
     * Method to return a String value from within an ArrayList
     * 
     * @param list
     *            ArrayList
     * @param index
     *            int position of the data
     * @return the String value
     */
    private static String getString(ArrayList list, int index, String[] INVALID) {
        // An ArrayList element is joined with spaces, a String is unescaped, and anything else is
        // trimmed; a null element throws NullPointerException.
        Object obj = list.get(index);
        String str = null;
        if (obj instanceof ArrayList) {
            str = getString((ArrayList) obj);
        } else if (obj instanceof String) {
            str = SpecialCharHandler.unescape((String) obj);
        } else {
            str = obj.toString().trim();
        }
        // The invalid-value match runs on the full string and ignores case, so "n/a" is also
        // dropped; surrounding spaces defeat the match.
        if ((INVALID != null) && (containsString(INVALID, str, true))) {
            return null;
        }
        // Whitespace-only results become null, but a non-blank result is returned untrimmed.
        if (str.trim().length() == 0) {
            str = null;
        }
        return str;
    }

    private static String IFCFG_INETADDR = "inet addr:";

    /**
     * Note this is highly experimental ... we need a parser for syntax such as
     * this
     * 
     * @param ifcfg
     * @return
     */
    public static String getIpFromIfconfig(ArrayList ifconfigList) {

        if (ifconfigList == null) {
            return null;
        }

        String ifconfigData = getString(ifconfigList);

        // If the marker is absent there is no address and null is returned.
        int start = ifconfigData.indexOf(IFCFG_INETADDR);
        if (start == -1) {
            return null;
        }
        start += IFCFG_INETADDR.length();
        // The address ends at the next space, or at the end of the text when no space follows.
        int stop = ifconfigData.indexOf(" ", start);
        if (stop == -1) {
            stop = ifconfigData.length();
        }
        return new String(ifconfigData.substring(start, stop));
    }


    /**
     * Method to return a short value from within an ArrayList
     * 
     * @param list
     *            ArrayList
     * @param TclCode
     *            TCL code corresponding to the data
     * @return the int value
     */
    @Deprecated
    public short getShort(ArrayList list, TPDTclBasicAttributes tclBasic) {
		return getShort(list, tclBasic.ifcName, tclBasic.ifcPropName);
    }

    @Deprecated
    public short getShort(ArrayList list, String ifcName, String propName) {
        try {
            int index = getIfcTracker().getInterfaceIndex(ifcName, propName);
            if (index == -1) {
                return -1;
            } else {
                return getShort(list, index);
            }
        } catch (Exception ex) {
            logger.warn(5, getIpAddress() + ":getShort():"
	                + ifcName + ":" + propName + ":"
	                + ex.getClass().getSimpleName() + ":" + ex.getMessage());
            if (logger.isDebugEnabled()) {
                logger.debug("Failed to get short", ex);
            }
            return -1;
        }
    }

    /**
     * Method to return a HEX short value from within an ArrayList
     * 
     * @param list
     *            ArrayList
     * @param TclCode
     *            TCL code corresponding to the data
     * @return the short value
     */
    @Deprecated
    public short getShortFromHex(ArrayList list, TPDTclBasicAttributes tclBasic) {
		return getShortFromHex(list, tclBasic.ifcName, tclBasic.ifcPropName);
    }

    /**
     * Method to return a HEX short value from within an ArrayList
     * 
     * @param list
     *            ArrayList
     * @param TclCode
     *            TCL code corresponding to the data
     * @return the int value
     */
    @Deprecated
	public short getShortFromHex(ArrayList list, String ifcName, String propName) {
        try {
			String temp = getString(list, ifcName, propName);
            if (temp == null) {
                return -1;
            }
            return getShortFromHex(temp);

        } catch (Exception ex) {
            logger.warn(5, getIpAddress() + ":getShortFromHex():"
	                + ifcName + ":" + propName + ":"
	                + ex.getClass().getSimpleName() + ":" + ex.getMessage());
            if (logger.isDebugEnabled()) {
                logger.debug("Failed to get hex short", ex);
            }
            return -1;
        }
    }

    /**
     * Method to return a short value from within an ArrayList
     * 
     * @param list
     *            ArrayList
     * @param index
     *            int position of the data
     * @return the int value
     */
    @Deprecated
    public static short getShort(ArrayList list, int index) {
        String temp = getString(list, index);
        return getShort(temp);
    }

    /**
     * @param str
     * @return
     */
    @Deprecated
    public static short getShort(String str) {
        if (!isValidNumString(str)) {
            return -1;
        }
        short value;
        try {
            // A first parse failure retries with commas removed; a second failure is not caught
            // and reaches the caller.
            value = Short.parseShort(str);
        } catch (NumberFormatException nfe) {
            String s2 = str.replace(",", "");
            value = Short.parseShort(s2);
        }
        // Short.MAX_VALUE (32767) is mapped to -1, so 32767 can never be returned as a real value.
        if (value == Short.MAX_VALUE) {
            return -1;
        }
        return value;
    }

    /**
     * @param value
     * @return
     */
    @Deprecated
    private static short getShortFromHex(String value) {
        if (value.startsWith("0x")) {
            value = value.substring(2);
        }
        // "FF" and "FFFF" are both mapped to -1; only uppercase forms are matched, and a lowercase
        // "0X" prefix is not stripped.
        if (value.equals("FF") || value.equals("FFFF")) {
            return -1;
        }
        // The text is parsed as an int and narrowed, so 16-bit values above 7FFF such as "8000"
        // wrap to negative shorts.
        short lvalue = (short) Integer.parseInt(value, 16);
        if (lvalue == Short.MAX_VALUE) {
            return -1;
        }
        return lvalue;
    }

    /**
     * Method to return an int value from within an ArrayList
     * 
     * @param list
     *            ArrayList
     * @param TclCode
     *            TCL code corresponding to the data
     * @return the int value
     */
    @Deprecated
	public int getInteger(ArrayList list, TPDTclBasicAttributes tclBasic) {
		return getInteger(list, tclBasic.ifcName, tclBasic.ifcPropName);
    }

    @Deprecated
	public int getInteger(ArrayList list, String ifcName, String propName) {
        try {
            int index = getIfcTracker().getInterfaceIndex(ifcName, propName);
            if (index == -1) {
                return -1;
            } else {
                return getInteger(list, index);
            }
        } catch (Exception ex) {
            logger.warn(5, getIpAddress() + ":getInteger():"
	                + ifcName + ":" + propName + ":"
	                + ex.getClass().getSimpleName() + ":" + ex.getMessage());
            if (logger.isDebugEnabled()) {
                logger.debug("Failed to get integer", ex);
            }
            return -1;
        }
    }

    /**
     * Method to return an int value from within an ArrayList
     * 
     * @param list
     *            ArrayList
     * @param index
     *            int position of the data
     * @return the int value
     */
    @Deprecated
    public static int getInteger(ArrayList list, int index) {
        String temp = getString(list, index);
        return getInteger(temp);
    }

    @Deprecated
    public static int getInteger(String str) {
        if (!isValidNumString(str)) {
            return -1;
        }
        int value;
        try {
            value = Integer.parseInt(str);
        } catch (NumberFormatException nfe) {
            String s2 = str.replace(",", "");
            value = Integer.parseInt(s2);
        }
        // Integer.MAX_VALUE (2147483647) is treated as a "not set" marker and returned as -1.
        if (value == Integer.MAX_VALUE) {
            return -1;
        }
        return value;
    }

    /**
     * Method to return a long value from within an ArrayList
     * 
     * @param list
     *            ArrayList
     * @param TclCode
     *            TCL code corresponding to the data
     * @return the long value
     */
    @Deprecated
    public long getLong(ArrayList list, TPDTclBasicAttributes tclBasic) {
        return getLong(list, tclBasic.ifcName, tclBasic.ifcPropName);
    }

    /**
     * Method to return a long value from within an ArrayList
     * 
     * @param list
     *            ArrayList
     * @param TclCode
     *            TCL code corresponding to the data
     * @return the long value
     */
    @Deprecated
	public long getLong(ArrayList list, String ifcName, String propName) {
        try {
			String temp = getString(list, ifcName, propName);
            return getLong(temp);
        } catch (Exception ex) {
            logger.warn(5, getIpAddress() + ":getLong():"
	                + ifcName + ":" + propName + ":"
	                + ex.getClass().getSimpleName() + ":" + ex.getMessage());
            if (logger.isDebugEnabled()) {
                logger.debug("Failed to get long", ex);
            }
            return -1L;
        }
    }

    /**
     * Method to return a HEX long value from within an ArrayList
     * 
     * @param list
     *            ArrayList
     * @param TclCode
     *            TCL code corresponding to the data
     * @return the long value
     */
    @Deprecated
    public long getLongFromHex(ArrayList list, TPDTclBasicAttributes tclBasic) {
		return getLongFromHex(list, tclBasic.ifcName, tclBasic.ifcPropName);
    }

    /**
     * Method to return a HEX long value from within an ArrayList
     * 
     * @param list
     *            ArrayList
     * @param TclCode
     *            TCL code corresponding to the data
     * @return the int value
     */
    @Deprecated
	public long getLongFromHex(ArrayList list, String ifcName, String propName) {
        try {
			String temp = getString(list, ifcName, propName);
            if (temp == null) {
                return -1;
            }
            return getLongFromHex(temp);
        } catch (Exception ex) {
            logger.warn(5, getIpAddress() + ":getLongFromHex():"
	                + ifcName + ":" + propName + ":"
	                + ex.getClass().getSimpleName() + ":" + ex.getMessage());
            if (logger.isDebugEnabled()) {
                logger.debug("Failed to get hex long", ex);
            }
            return -1;
        }
    }

    /**
     * Method to return a long value from within an ArrayList, from a value that
     * was received from the sensor as floating point.
     * 
     * @param list
     *            ArrayList
     * @param TclCode
     *            TCL code corresponding to the data
     * @return the long value
     */
    @Deprecated
    public long getLongFromDouble(ArrayList list, TPDTclBasicAttributes tclBasic) {
		return getLongFromDouble(list, tclBasic.ifcName, tclBasic.ifcPropName);
    }

    /**
     * Method to return a long value from within an ArrayList, from a value that
     * was received from the sensor as floating point.
     * 
     * @param list
     *            ArrayList
     * @param TclCode
     *            TCL code corresponding to the data
     * @return the long value
     */
    @Deprecated
    public long getLongFromDouble(ArrayList list, String ifcName, String propName) {
        try {
			String temp = getString(list, ifcName, propName);
            if (temp == null) {
                return -1;
            }
            // The cast truncates toward zero, so "3.9" gives 3 and "-3.9" gives -3; NaN casts to
            // 0.
            long value = (long) Double.parseDouble(temp);
            if (value == Long.MAX_VALUE) {
                return -1;
            }
            return value;
        } catch (Exception ex) {
            logger.warn(5, getIpAddress() + ":getLongFromDouble():"
	                + ifcName + ":" + propName + ":"
	                + ex.getClass().getSimpleName() + ":" + ex.getMessage());
            if (logger.isDebugEnabled()) {
                logger.debug("Failed to get double long", ex);
            }
            return -1;
        }
    }

    /**
     * Method to return a long value from within an ArrayList
     * 
     * @param list
     *            ArrayList
     * @param index
     *            int position of the data
     * @return the long value
     */
    @Deprecated
    public static long getLong(ArrayList list, int index) {
        String temp = getString(list, index);
        return getLong(temp);
    }

    @Deprecated
    public static long getLong(String str) {
        if (!isValidNumString(str)) {
            return -1;
        }
        long value;
        try {
            // Parsing through Double first accepts forms such as "12.7" (truncated to 12) and
            // exponent notation; commas fall through to the second attempt.
            value = Double.valueOf(str).longValue();
        } catch (NumberFormatException nfe) {
            // Only comma grouping is retried; for example "1,234,567" becomes 1234567. Anything
            // still unparseable logs a warning and returns -1.
            String s2 = str.replace(",", "");
            try {
                value = Long.parseLong(s2);
            } catch (NumberFormatException e) {
                if (logger.isWarnEnabled()) {
                    logger.warn(str + " is not a number", e);
                }
                return -1;
            }
        }
        // Long.MAX_VALUE is used as a "not set" marker and mapped to -1, so a real value of that
        // size cannot be returned.
        if (value == Long.MAX_VALUE) {
            return -1;
        }
        return value;
    }

    /**
     * @param value
     * @return
     */
    @Deprecated
    private static long getLongFromHex(String value) {
        if (value.startsWith("0x")) {
            value = value.substring(2);
        }
        if (value.equals("FFFFFFFFFFFFFFFF")) {
            return -1;
        }
        // Long.parseLong with radix 16 throws on values above 7FFFFFFFFFFFFFFF; only the all-F
        // string is mapped to -1 before parsing.
        long lvalue = Long.parseLong(value, 16);
        if (lvalue == Long.MAX_VALUE) {
            return -1;
        }
        return lvalue;
    }

    /**
     * @param value
     * @return
     */
    @Deprecated
    public static long getLongFromDouble(String value) {
        long lvalue = (long) Double.parseDouble(value);
        if (lvalue == Long.MAX_VALUE) {
            return -1;
        }
        return lvalue;
    }

    /**
     * Method to return a double value from within an ArrayList
     * 
     * @param list
     *            ArrayList
     * @param TclCode
     *            TCL code corresponding to the data
     * @return the double value
     */
    @Deprecated
    public double getDouble(ArrayList list, TPDTclBasicAttributes tclBasic) {
		return getDouble(list, tclBasic.ifcName, tclBasic.ifcPropName);
    }

    /**
     * Method to return a double value from within an ArrayList
     * 
     * @param list
     *            ArrayList
     * @param TclCode
     *            TCL code corresponding to the data
     * @return the double value
     */
    @Deprecated
	public double getDouble(ArrayList list, String ifcName, String propName) {
        try {
			String temp = getString(list, ifcName, propName);
            if (temp == null) {
                return -1;
            }
            return getDouble(temp);
        } catch (Exception ex) {
            logger.warn(5, getIpAddress() + ":getDouble():"
	                + ifcName + ":" + propName + ":"
	                + ex.getClass().getSimpleName() + ":" + ex.getMessage());
            if (logger.isDebugEnabled()) {
                logger.debug("Failed to get double", ex);
            }
            return -1;
        }
    }

    /**
     * @param str
     * @return
     */
    @Deprecated
    public static double getDouble(String str) {
        if (!isValidNumString(str)) {
            return -1;
        }
        // There is no comma retry here; "1,5" throws NumberFormatException, which the instance
        // overload turns into -1.
        double value = Double.parseDouble(str);
        // Double.MAX_VALUE is treated as a "not set" marker and returned as -1.
        if (value == Double.MAX_VALUE) {
            return -1;
        }
        return value;
    }


    /**
     * Method to return a float value from within an ArrayList
     * 
     * @param list
     *            ArrayList
     * @param TclCode
     *            TCL code corresponding to the data
     * @return the float value
     */
    public float getFloat(ArrayList list, TPDTclBasicAttributes tclBasic) {
		return getFloat(list, tclBasic.ifcName, tclBasic.ifcPropName);
    }

    /**
     * Method to return a float value from within an ArrayList, from a value that
     * was received from the sensor as floating point.
     * 
     * @param list
     *            ArrayList
     * @param TclCode
     *            TCL code corresponding to the data
     * @return the float value
     */
	public float getFloat(ArrayList list, String ifcName, String propName) {
        try {
			String temp = getString(list, ifcName, propName);
            if (temp == null) {
                return -1;
            }
            return getFloat(temp);
        } catch (Exception ex) {
            logger.warn(5, getIpAddress() + ":getFloat():"
	                + ifcName + ":" + propName + ":"
	                + ex.getClass().getSimpleName() + ":" + ex.getMessage());
            if (logger.isDebugEnabled()) {
                logger.debug("Failed to get foat", ex);
            }
            return -1;
        }
    }


    /**
     * @param str
     * @return
     */
    public static float getFloat(String str) {
        if (!isValidNumString(str)) {
            return -1;
        }
        float value = Float.parseFloat(str);
        // Float.MAX_VALUE is treated as a "not set" marker and returned as -1.
        if (value == Float.MAX_VALUE) {
            return -1;
        }
        return value;
    }

    /**
     * Method to return a BigInteger value from within an ArrayList
     * 
     * @param list
     *            ArrayList
     * @param TclCode
     *            TCL code corresponding to the data
     * @return the BigInteger value
     */
    @Deprecated
    public BigInteger getBigInteger(ArrayList list, TPDTclBasicAttributes tclBasic) {
		return getBigInteger(list, tclBasic.ifcName, tclBasic.ifcPropName);
    }

    /**
     * Method to return a BigInteger value from the value that was saved by the
     * tracker.
     * 
     * @param list
     *            ArrayList
     * @param TclCode
     *            TCL code corresponding to the data
     * @return the BigInteger value
     */
    @Deprecated
	public BigInteger getBigInteger(ArrayList list, String ifcName, String propName) {
        try {
            String temp = getString(list, ifcName, propName);
            return getBigInteger(temp);
        } catch (Exception ex) {
            logger.warn(5, getIpAddress() + ":getBigInteger():"
	                + ifcName + ":" + propName + ":"
	                + ex.getClass().getSimpleName() + ":" + ex.getMessage());
            if (logger.isDebugEnabled()) {
                logger.debug("Failed to get big integer", ex);
            }
            return DefaultValues.BIG_INT_NEG_1;
        }
    }

    /**
     * Method to return a HEX BigInteger value from within an ArrayList
     * 
     * @param list
     *            ArrayList
     * @param TclCode
     *            TCL code corresponding to the data
     * @return the BigInteger value
     */
    @Deprecated
    public BigInteger getBigIntFromHex(ArrayList list, TPDTclBasicAttributes tclBasic) {
		return getBigIntFromHex(list, tclBasic.ifcName, tclBasic.ifcPropName);
    }

    /**
     * Method to return a HEX BigInteger value from within an ArrayList
     * 
     * @param list
     *            ArrayList
     * @param TclCode
     *            TCL code corresponding to the data
     * @return the BigInteger value
     */
    @Deprecated
	public BigInteger getBigIntFromHex(ArrayList list, String ifcName, String propName) {
        try {
			String temp = getString(list, ifcName, propName);
            if (temp == null) {
                return DefaultValues.BIG_INT_NEG_1;
            }
            // Only a lowercase "0x" prefix is removed before the base-16 parse.
            if (temp.startsWith("0x")) {
                temp = temp.substring(2);
            }
            return new BigInteger(temp, 16);
        } catch (Exception ex) {
            logger.warn(5, getIpAddress() + ":getBigIntFromHex():"
	                + ifcName + ":" + propName + ":"
	                + ex.getClass().getSimpleName() + ":" + ex.getMessage());
            if (logger.isDebugEnabled()) {
                logger.debug("Failed to get hex big integer", ex);
            }
            return DefaultValues.BIG_INT_NEG_1;
        }
    }

    @Deprecated
    public static BigInteger getBigInteger(String str) {
        if (!isValidNumString(str)) {
            return DefaultValues.BIG_INT_NEG_1;
        }
        // No comma handling here; "1,000" throws NumberFormatException.
        return new BigInteger(str);
    }

    @Deprecated
    private static String[] INVALID_NUM = {
            "NA", "N/A", "unknown", "--", "unlimited", "unspecified"
    };

    @Deprecated
    public static boolean isValidNumString(String value) {
        // Null, the empty string and the INVALID_NUM words (case-insensitive) are all rejected;
        // every numeric parser returns its -1 form for them.
        if ((value == null) || (value.equals(""))) {
            return false;
        }
        if (containsString(INVALID_NUM, value, true)) {
            return false;
        }
        return true;
    }

    /**
     * Method to return a boolean value from within an ArrayList
     * 
     * @param list
     *            ArrayList
     * @param tclBasic
     *            TCL code corresponding to the data
     * @return the boolean value
     */
    @Deprecated
    public boolean getBoolean(ArrayList list, TPDTclBasicAttributes tclBasic) {
		return getBoolean(list, tclBasic.ifcName, tclBasic.ifcPropName);
    }

    /**
     * Method to return a boolean value from within an ArrayList
     * 
     * @param list
     *            ArrayList
     * @param tclBasic
     *            TCL code corresponding to the data
     * @return the boolean value
     */
    @Deprecated
	public boolean getBoolean(ArrayList list, String ifcName, String ifcPropName) {
        try {
			int index = getIfcTracker().getInterfaceIndex(ifcName, ifcPropName);
            if (index == -1) {
                return false;
            } else {
                return getBoolean(list, index);
            }
        } catch (Exception ex) {
            logger.warn(5, getIpAddress() + ":getBoolean():"
	                + ifcName + ":" + ifcPropName + ":"
	                + ex.getClass().getSimpleName() + ":" + ex.getMessage());
            if (logger.isDebugEnabled()) {
                logger.debug("Failed to get boolean", ex);
            }
            return false;
        }
    }

    @Deprecated
    private static String[] FALSE_VALUES = {
            "NO", "0", "Failed", "Disabled", "Half", "false", "N"
    };

    private static final String rfc822Format = "yyyy-MM-dd HH:mm:ss z";

    private static final String iso8601Format = "yyyy-MM-dd HH:mm:ss X";

    /**
     * Method to evaluate the false value against the value passed and gets the
     * result.
     * 
     * @param value
     * @return
     */
    @Deprecated
    public static boolean getBoolean(String value) {
        // Anything not in FALSE_VALUES, including unexpected text, counts as true; the match
        // ignores case.
        if (containsString(FALSE_VALUES, value, true)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Method to return a boolean value from within an ArrayList
     * 
     * @param list
     *            ArrayList
     * @param index
     *            int position of the data
     * @return the boolean value
     */
    @Deprecated
    public static boolean getBoolean(ArrayList list, int index) {
        String value = getString(list, index);
        // A missing value or a placeholder dropped by the invalid-value check reads as false.
        if (value == null) {
            return false;
        } else {
            return getBoolean(value);
        }
    }

    /**
     * Method to return a Calendar value from within an ArrayList
     * 
     * @param list
     *            ArrayList
     * @param index
     *            int position of the data
     * @return the Calendar value
     */
    @Deprecated
    public Calendar getCalendar(ArrayList list, TPDTclBasicAttributes tclBasic, java.util.TimeZone tzone) {
		return getCalendar(list, tclBasic.ifcName, tclBasic.ifcPropName, tzone);
    }

    /**
     * Method to return a Calendar value from within an ArrayList
     * 
     * @param list
     *            ArrayList
     * @param puid
     *            uid of the property
     * @return the Calendar value
     */
    @Deprecated
    public Calendar getCalendar(ArrayList list, String ifcName, String propName, java.util.TimeZone tzone) {
        try {
			// Read with noCheck true so placeholder strings reach isValidString below instead of
			// being dropped inside getString.
			String propValue = getString(list, ifcName, propName, true);
            if (propValue == null) {
                return null;
            }
            // A value holding both a space and a dash is taken as a formatted date string and
            // parsed by pattern; anything else is read as a count of seconds.
            if (propValue.contains(" ") && propValue.contains("-")) {
                return getCalendar(propValue);
            }
            if (!isValidString(propValue)) {
                return null;
            }
            long secs = getLong(propValue);
            return getCalendar(secs, tzone);
        } catch (Exception ex) {
            logger.warn(5, getIpAddress() + ":getCalendar():"
	                + ifcName + ":" + propName + ":"
	                + ex.getClass().getSimpleName() + ":" + ex.getMessage());
            if (logger.isDebugEnabled()) {
                logger.debug("Failed to get calendar", ex);
            }
            return null;
        }
    }

    /**
     * @param secs
     * @return
     */
    public static Calendar getCalendar(long secs, java.util.TimeZone timezone) {
        // Zero, -1 and anything at or above 0x7fffffff (2147483647) are treated as "no time" and
        // yield null rather than a calendar.
        long invalid = Long.parseLong("7fffffff", 16);
        if ((secs == 0) || (secs == -1) || (secs >= invalid)) {
            return null;
        }

        Calendar cal = new GregorianCalendar(timezone);
        // Seconds are scaled to milliseconds; for example 1,000,000,000 seconds becomes
        // 1,000,000,000,000 ms.
        cal.setTimeInMillis(secs * 1000);
        // Forces the calendar to compute its fields from the millisecond value before it is handed
        // out.
        cal.getTime();
        return cal;
    }

    public static String formatDate(Calendar calendar) {
        StringBuilder buf = new StringBuilder();

        // The pattern uses the default locale, so day and month names follow that locale.
        SimpleDateFormat df = new SimpleDateFormat("EEE MMM d HH:mm:ss yyyy");

        df.setCalendar(calendar);
        buf.append("\"");
        buf.append(df.format(calendar.getTime()));
        buf.append("\"");

        return buf.toString();
    }

    /**
     * Construct a new Calendar object for a given time constructed from an
     * rfc822 or rfc3339 string (includes the timezone offset). Note this
     * intelligently attempts to construct date format based on argument.
     * 
     * @param date
     *            rfc822 or rfc3339 string fomatted as
     *            yyyy-MM-dd HH:mm:ss z or yyyy-MM-dd HH:mm:ss X
     * @return
     * @throws Exception
     */
    public static Calendar getCalendar(String date) throws Exception {

        Date DD = null;
        TimeZone tz = null;

        // The zone-name pattern is tried first; only a ParseException falls back to the
        // numeric-offset pattern, and a failure there propagates to the caller.
        try {
            SimpleDateFormat df = new SimpleDateFormat(rfc822Format);
            DD = df.parse(date);

            // Both patterns end in a zone field, so the formatter's time zone after parsing is the
            // zone read from the string, which is then applied to the result.
            tz = df.getTimeZone();
        } catch (ParseException e) {
            SimpleDateFormat df = new SimpleDateFormat(iso8601Format);
            DD = df.parse(date);

            tz = df.getTimeZone();
        }

        Calendar calendar = Calendar.getInstance();
        // The instant is set before the zone, so changing the zone alters only the field view, not
        // the moment in time.
        calendar.setTime(DD);
        calendar.setTimeZone(tz);

        return calendar;
    }

    /**
     * Method to return a Version value from within an ArrayList
     * 
     * @param list
     *            ArrayList
     * @param tclBasic
     * @return the Version value
     */
    @Deprecated
    public TPDVersion getVersion(ArrayList list, TPDTclBasicAttributes tclBasic) {
		return getVersion(list, tclBasic.ifcName, tclBasic.ifcPropName);
    }

    /**
     * Method to return a Version value from within an ArrayList
     * 
     * @param list
     *            ArrayList
     * @param ifcName
     * @param propName
     * @return the Version value
     */
    @Deprecated
    public TPDVersion getVersion(ArrayList list, String ifcName, String propName) {
        try {
			String value = getString(list, ifcName, propName);
            // The same value is stored at positions 0 and 1 so that main mode reads it as both the
            // displayed and the internal version.
            ArrayList<String> temp = new ArrayList<String>();
            temp.add(value);
            temp.add(value);
            return getVersion(temp, true);
        } catch (Exception ex) {
            logger.warn(5, getIpAddress() + ":getVersion():"
	                + ifcName + ":" + propName + ":"
	                + ex.getClass().getSimpleName() + ":" + ex.getMessage());
            if (logger.isDebugEnabled()) {
                logger.debug("Failed to get version", ex);
            }
            return null;
        }
    }

    @Deprecated
    public TPDVersion getVersion(ArrayList list, boolean main) {
        TPDVersion.Builder version = TPDVersion.newBuilder();

        String fwmain = "getversionInd";

        boolean isTpd = true;
        String name = null;
        int showlevel = -1;
        if (!main) {
            isTpd = getBoolean(list, fwmain, "is_tpd_version");
            name = getString(list, fwmain, "name");
            showlevel = getInteger(list, fwmain, "showlevel");
        }

        String versInternal = null;
        String patches = null;

        if (!main) {
            versInternal = getString(list, fwmain, "internal_version");
        } else {
            // In main mode, position 1 holds the internal version, position 0 the displayed
            // version and optional position 2 the patches.
            versInternal = getString(list, 1);
            if (list.size() > 2) {
                patches = getString(list, 2);
            }
        }

        String base = null;
        String build = null;

        if (isTpd) {
            int index = findIndex(versInternal, '.', 3);
            if (index != -1) {
                base = versInternal.substring(0, index);
                build = versInternal.substring(index + 1);
            } else {
                base = versInternal;
            }
        } else {
            base = versInternal;
        }

        // Fw version
        String vers = null;
        if (!main) {
            vers = getString(list, fwmain, "version");
        } else {
            vers = getString(list, 0);
        }

        String release = null;
        if (isTpd) {
            int index = findIndex(vers, '.', 3);
            if (index != -1) {
                String temp = vers.substring(index + 1);
                // A release is recorded only when the text after the third dot starts with a
                // non-digit; "3.2.1.MU3" gives "MU3", and an empty remainder throws
                // StringIndexOutOfBoundsException.
                if (!Character.isDigit(temp.charAt(0))) {
                    release = temp;
                }
            }
        }

        version.setTpd(isTpd);
        version.setShowLevel(showlevel);
        version.setBase(base);
        version.setBuild(build);
        version.setRelease(release);
        version.setName(name);
        version.setPatches(patches);
        version.setParentUID(arrayUID);

        // Generate UID based on arrayUID-name-base-build
        StringBuilder uid = new StringBuilder(arrayUID);
        uid.append('-');

        if (name != null) {
            uid.append(name).append('-');
        }
        uid.append(base);
        if (build != null) {
            uid.append('-').append(build);
        }
        version.setUID(uid.toString());
        return version.build();
    }

    /**
     * Method to return a Lpid value from within an ArrayList
     * 
     * @param list
     *            ArrayList
     * @param tclBasic
     *            TCL code corresponding to the data
     * @return the Version value
     */
    @Deprecated
    public TPDLpid getLpid(ArrayList list, TPDTclBasicAttributes tclBasic) {
		return getLpid(list, tclBasic.ifcName, tclBasic.ifcPropName);
    }

    /**
     * Method to return a Lpid value from within an ArrayList
     * 
     * @param list
     *            ArrayList
     * @param puid
     *            uid of the property
     * @return the Version value
     */
    @Deprecated
	public TPDLpid getLpid(ArrayList list, String ifcName, String propName) {
        try {
            int index = getIfcTracker().getInterfaceIndex(ifcName, propName);
            if (index == -1) {
                return null;
            }
            Object obj = list.get(index);
            TPDLpid lpid = null;
            if (obj instanceof ArrayList) {
                lpid = getLpid((ArrayList) obj);
            } else if (obj instanceof String) {
                lpid = getLpid((String) obj);
            }
            return lpid;
        } catch (Exception ex) {
            logger.warn(5, getIpAddress() + ":getLpid():"
	                + ifcName + ":" + propName + ":"
	                + ex.getClass().getSimpleName() + ":" + ex.getMessage());
            if (logger.isDebugEnabled()) {
                logger.debug("Failed to get lpid", ex);
            }
            return null;
        }
    }

    /**
     * Create an LPID object from a lpid array. Here the index number represents
     * a field:
     * O- node, 1-slot/os, 2-port
     * 
     * @param lpidList
     * @return TPDLpid or null if lpidList has fewer than three elements or
     *         the node is the "nonode" constant.
     */
    @Deprecated
    public TPDLpid getLpid(ArrayList lpidList) {
        // The list holds node, slot and port in that order; a shorter list gives no lpid.
        if (lpidList.size() < 3) {
            return null;
        }
        long noNode = getIfcTracker().getNumericConstant("nonode").longValue();
        long node = getLong(lpidList, 0);
        if (node == noNode) {
            return null;
        }
        return TPDLpid.build(node, getLong(lpidList, 1), getLong(lpidList, 2));
    }

    /**
     * Create an LPID object from a string. This is expected to contain
     * the lpid in the format of
     * node:slot:port
     * 
     * @param str
     * @return
     */
    @Deprecated
    public TPDLpid getLpid(String lpidStr) {
        if (!isValidString(lpidStr)) {
            return null;
        }
        long noNode = getIfcTracker().getNumericConstant("nonode").longValue();
        TPDLpid.Builder lpidBuilder = TPDLpid.newBuilder();
        String[] toks = lpidStr.split(":");

        // NOTE There are 2 ways for a port to show on a T&L/P. For example
        // "5:1:1" port number will show 5000021722edd979
        // Or "5" The latter is WRONG. We detect that the LPID is just a node
        // Then return a null LPID
        // We drop during parsing of lpid string.
        // TODO still needs fixing this would go in lpid builder
        if (!((toks.length == 3) || (toks.length == 1))) {
            return null;
        }

        long node = getLong(toks[0]);

        // A node equal to the tracker's "nonode" constant, or an unparseable node (-1), gives
        // null.
        if ((node == noNode) || (node == -1)) {
            return null;
        }

        lpidBuilder.setNode(node);
        if (toks.length == 3) {
            lpidBuilder.setSlot(getLong(toks[1]));
            lpidBuilder.setPort(getLong(toks[2]));
        }
        return lpidBuilder.build();
    }

    /**
     * Method to extract getportInd {devp,pos} and {devp,name} and
     * getportInd.devconnint and convert to a TPDDevicePos list for translation
     * to the Inform Port element
     * 
     * Note this must be called each time the ArrayList referenced changes
     * 
     * @param list
     *            ArrayList
     * @param TclCode
     *            TCL code corresponding to the data
     * @return List<TPDDevicePos> list
     */
    @Deprecated
    public List<TPDDevicePos> getDeviceConn(ArrayList list, TPDTclBasicAttributes tclBasic) {
		return getDeviceConn(list, tclBasic.ifcName, tclBasic.ifcPropName);
    }

    @Deprecated
	public List<TPDDevicePos> getDeviceConn(ArrayList list, String ifcName, String propName) {
		// A missing interface index gives null here, and an empty list is then returned.
		ArrayList all = getArray(list, ifcName, propName);

        List<TPDDevicePos> connectedTo = new ArrayList<TPDDevicePos>();
        if (all == null) {
            return connectedTo;
        }

        // For each device connector
        for (int i = 0; i < all.size(); i++) {
			ArrayList dev = (ArrayList) all.get(i);

			// Gather the device position, the name of the connector, and
            // connector type
			int position = getInteger(dev, "getportInd", "devp,pos");
			String name = getString(dev, "getportInd", "devp,name");
			// This is read from the outer list, not from dev, so one flag applies to every
			// connector.
			int deviceConnected = getInteger(list, "getportInd", "devconnInt");

            // Ensure the values we found are valid
            if ((name != null) && (position != -1)) {
                // Create the device connector builder
                TPDDevicePos.Builder deviceBuilder = TPDDevicePos.newBuilder();

                // If this is a device, just set the name, using the builder
                // If its a hexdecimal value then convert into a number,
                // otherwise just place into name
                if (deviceConnected == 1) {
                    deviceBuilder.setDevice(name);
                } else {
                    // When the flag is not 1 the name is tried as hex and falls back to plain
                    // text; for example "50" becomes 80.
                    try {
                        deviceBuilder.setDevice(new BigInteger(name, 16));
                    } catch (NumberFormatException nex) {
                        deviceBuilder.setDevice(name);
                    }
                }

                // All devices must have a position set, using the builder
                deviceBuilder.setPosition(position);

                // Build the device and add it to the connected to list
                connectedTo.add(deviceBuilder.build());
            }
        }

        return connectedTo;
    }

    @Deprecated
    public long getDiskID(ArrayList list, TPDTclBasicAttributes tclBasic) {
		return getDiskID(list, tclBasic.ifcName, tclBasic.ifcPropName);
    }

    @Deprecated
	public long getDiskID(ArrayList list, String ifcName, String propName) {
		// getLong here returns -1 both for a missing value and for a failure, so it matches the
		// "no disk" case only when the constant equals the parsed value.
		long value = getLong(list, ifcName, propName);
        long noDisk = getIfcTracker().getNumericConstant("nodsk").longValue();
        if (noDisk == value) {
            return -1;
        }
        return value;
    }

    @Deprecated
    public long getDiskPos(ArrayList list, TPDTclBasicAttributes tclBasic) {
		return getDiskPos(list, tclBasic.ifcName, tclBasic.ifcPropName);
    }

    @Deprecated
	public long getDiskPos(ArrayList list, String ifcName, String propName) {
		long value = getLong(list, ifcName, propName);
        long noDisk = getIfcTracker().getNumericConstant("nodiskpos").longValue();
        if (noDisk == value) {
            return -1;
        }
        return value;
    }

    @Deprecated
    public long getCageID(ArrayList list, TPDTclBasicAttributes tclBasic) {
		return getCageID(list, tclBasic.ifcName, tclBasic.ifcPropName);
    }

    @Deprecated
	public long getCageID(ArrayList list, String ifcName, String propName) {
		long value = getLong(list, ifcName, propName);
        long noJbod = getIfcTracker().getNumericConstant("nojbod").longValue();
        if (noJbod == value) {
            return -1;
        }
        return value;
    }

    @Deprecated
    public long getNodeID(ArrayList list, TPDTclBasicAttributes tclBasic) {
		return getNodeID(list, tclBasic.ifcName, tclBasic.ifcPropName);
    }

    @Deprecated
	public long getNodeID(ArrayList list, String ifcName, String propName) {
		long value = getLong(list, ifcName, propName);
        long noNode = getIfcTracker().getNumericConstant("nonode").longValue();
        if (noNode == value) {
            return -1;
        }
        return value;
    }

    @Deprecated
    public long getHostID(ArrayList list, TPDTclBasicAttributes tclBasic) {
		return getHostID(list, tclBasic.ifcName, tclBasic.ifcPropName);
    }

    @Deprecated
	public long getHostID(ArrayList list, String ifcName, String propName) {
		long value = getLong(list, ifcName, propName);
        long noHost = getIfcTracker().getNumericConstant("nohost").longValue();
        if (noHost == value) {
            return -1;
        }
        return value;
    }

    /**
     * @param list
     * @param tclBasic
     * @return null if no range was found.
     */
    @Deprecated
    public List<TPDRecurrenceRange> getRecurrenceRanges(ArrayList list, TPDTclBasicAttributes tclBasic) {

        // String parsing to convert to recurr range objects
        // Values can be of these forms that we need to parse
        // 1
        // 1-4
        // 1-4,7,8-9
        // *
        // Subtract become range, commas convert to the next element. * means
        // any.

        String strRanges = getString(list, tclBasic, true);
        if (strRanges == null) {
            return null;
        }

        List<TPDRecurrenceRange> ranges = new ArrayList<TPDRecurrenceRange>();

        // Commas separate entries and a dash separates from and to; "1-4,7" gives ranges 1..4 and
        // 7.
        String[] rangesTokens = strRanges.split(",");

        for (String rangesToken : rangesTokens) {
            String[] rangeTokens = rangesToken.split("-");

            if (TPDStringUtil.nonNullEquals(rangeTokens[0], "*")) {
                // "*" is stored as the marker value -99, meaning any.
                ranges.add(new TPDRecurrenceRange(-99));
            } else {
                // Non-numeric tokens throw NumberFormatException, which this method does not
                // catch.
                int from = Integer.parseInt(rangeTokens[0]);

                if (rangeTokens.length == 1) {
                    ranges.add(new TPDRecurrenceRange(from));
                } else {
                    int to = Integer.parseInt(rangeTokens[1]);
                    ranges.add(new TPDRecurrenceRange(from, to));
                }
            }
        }

        return ranges;
    }

    /**
     * Find the 'indexCount'th index of 'ch' in String 'str'
     * 
     * @param str
     * @param ch
     * @indexCount the indexCount'th index that you are looking for
     * @return the index of the indexCount'th ch occurrence. -1 if not found
     */
    public static int findIndex(String str, char ch, int indexCount) {
        if (str == null) {
            return -1;
        }

        int index = -1;

        for (int temp = 0; temp != indexCount; temp++) {
            index = str.indexOf(ch, index + 1);

            if (index == -1) {
                break;
            }
        }

        return index;
    }

    /**
     * Update the critical and essential descriptions with "higher" "default",
     * and "lower" strings appended.
     *
     * @param avail
     */
    public static void updateAvailabilityImportance(TPDSetting avail) {
		if (avail == null) {
			return;
		}
		List<TPDSettingValue> values = avail.getValues();
        if (values != null) {
            for (TPDSettingValue value : values) {
                value.setDisplay(getAvailDisplay(value.getCmd(), value.getDisplay()));
            }
        }
    }

    public static void updateAvailabilityImportance(TPDXlatType.Builder avail) {
		if (avail == null) {
			return;
		}
		avail.setDescription(getAvailDisplay(avail.getShortDescription(), avail.getDescription()));
    }

    private static boolean containsString(String[] array, String str, boolean ignoreCase) {
        if (array == null) {
            return false;
        }
        for (String test : array) {
            if (ignoreCase) {
                if (test.equalsIgnoreCase(str)) {
                    return true;
                }
            } else {
                if (test.equals(str)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String getAvailDisplay(String cmd, String display) {
        // The display text is tagged by command: "port" gets "(Higher)", "cage" gets "(Default)",
        // "mag" gets "(Lower)"; any other command is left unchanged.
        if (TPDStringUtil.nonNullEquals(cmd, "port")) {
            return display + " (Higher)";
        }
        if (TPDStringUtil.nonNullEquals(cmd, "cage")) {
            return display + " (Default)";
        }
        if (TPDStringUtil.nonNullEquals(cmd, "mag")) {
            return display + " (Lower)";
        }
        return display;
    }

    private TPDTclInterfaceDataTracker ifcTracker;

    /**
     * The tracker is fetched lazily once per instance and then cached, even if the factory later
     * holds a different one.
     */
    private synchronized TPDTclInterfaceDataTracker getIfcTracker() {
        if (ifcTracker == null) {
            ifcTracker = TPDTclDataTrackerFactory.getInstance().getIfcTracker(arrayUID);
        }
        return ifcTracker;
    }

    /**
     * Get the ip addres of the array associated with this utility.
     * Just a helper method for error messages.
     *
     * @return
     */
    private String getIpAddress() {
		// Used in log prefixes; it falls back to the arrayUID when no tracker is available.
		return getIfcTracker() == null ? arrayUID : getIfcTracker().getIpAddress();
    }

}
