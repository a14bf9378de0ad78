package com.zennoro.inform.comm.tcl.translator;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Interner;
import com.google.common.collect.Interners;
import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.comm.tcl.util.SpecialCharHandler;
import com.zennoro.inform.data.base.DefaultValues;
import com.zennoro.inform.data.base.TPDCalendar;
import com.zennoro.inform.data.base.TPDLpid;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Represents a TCL string in a simple structured way. Is able to parse TCL lists and property lists.
 */
public class TclObjectList {
    private CharSequence original = null;
    private int startSequence = 0;              // index of beginning of the sequence to process
    private int stopSequence = -1;             // index of ending of the sequence to process
    private int listsCount = 0;                // number of lists
    private Map<Integer, Pair<Integer, Integer>> listsStartStop = null;     // indexes for processing associated with a given list
    private Map<Integer, CharSequence> propertiesSequence = null;       // according properties
    private int propertiesCount = -1;           // number of properties

    final private static Logger logger = Logger.getLogger(TclObjectList.class);

    private final static String EMPTY = "";
    private final static String BREAK = "<BR>";
    private final static String SINGLE_OPEN = "{";
    private final static String SINGLE_CLOSE = "}";
    private final static String SINGLE_CLOSE_OPEN = "} {";
    private final static String DOUBLE_OPEN = "{{";
    private final static String DOUBLE_CLOSE = "}}";
    private final static String DOUBLE_CLOSE_OPEN = "}} {{";

    /**
     * Constructor for given sequence of characters to process
     *
     * @param original given sequence
     */
    public TclObjectList(final CharSequence original) {
        this.original = original;

        if (this.original.length() != 0) {
            stopSequence = this.original.length();

            // A leading '{' with a trailing '}' does not prove one enclosing list: "{a} {b}"
            // yields two lists, and properties are then left unindexed (propertiesCount stays -1
            // until getPropertiesCount counts them).
            if (this.original.charAt(startSequence) == '{' && this.original.charAt(stopSequence - 1) == '}') {
                // we parse it as a list because if we treated it as property then it would simply return '{' itself - we want to go inside
                buildListsIndex();
                // With exactly one list the outer braces are dropped, so "{a b {c d}}" is indexed
                // as three properties: "a", "b" and "{c d}".
                if (listsCount == 1) {   // only parse properties when the whole sequence is a single list
                    startSequence++;
                    stopSequence--;
                    buildPropertiesIndex();
                }
            } else {
                buildPropertiesIndex();
            }
        }
    }

    /**
     * Scans all string and picks list indexes
     */
    private void buildListsIndex() {
        listsStartStop = new HashMap<>(1024);
        listsCount = 0;

        int bracesCount = 0;
        int listStartIndex = -1;

        boolean escaping = false;
        char ch;
        for (int index = startSequence; index < stopSequence; index++) {   // scan the sequence
            ch = original.charAt(index);
            // A backslash only protects the next character; a second backslash is itself escaped,
            // so "\\{" still opens a brace.
            if (ch == '\\' && !escaping) {
                escaping = true;
            } else if (ch == '{' && !escaping) {
                if (bracesCount == 0) {
                    listStartIndex = index;
                }

                bracesCount++;
            } else if (ch == '}' && !escaping) {
                // A stray '}' before any '{' drives the count negative, so no later list ever
                // reaches zero and the rest of the sequence records nothing.
                if (--bracesCount == 0) {   // we have a full list
                    // The stored stop index is exclusive and includes the closing brace; for "{a}
                    // {b}" the pairs are (0,3) and (4,7).
                    listsStartStop.put(listsCount++, Pair.of(listStartIndex, index + 1));
                }
            } else {
                escaping = false;
            }
        }
    }

    /**
     * Scans all string and picks properties indexes
     */
    private void buildPropertiesIndex() {
        propertiesSequence = new HashMap<>(150);
        propertiesCount = 0;

        int bracesCount = 0;
        int propertyStartIndex = startSequence;
        boolean readingProp = false;
        boolean insideBraces = false;
        boolean escaping = false;
        char ch;
        for (int i = startSequence; i < stopSequence; i++) {   // scan the sequence
            ch = original.charAt(i);
            if (ch == '\\' && !escaping) {
                escaping = true;
            } else if (ch == '{' && !escaping) {
                if (!readingProp) {
                    propertyStartIndex = i;     // beginning of the property

                    readingProp = true;
                    insideBraces = true;
                }

                if (insideBraces) {
                    bracesCount++;
                }
            } else if (ch == '}' && !escaping) {
                // Braces met inside a bare word such as "a{b" are not counted, so only a token
                // that starts with '{' can contain spaces.
                if (readingProp && insideBraces) {
                    bracesCount--;
                }
            } else if (ch == ' ' && !escaping) {
                // Top-level spaces end a property, so consecutive spaces produce empty properties;
                // "a  b" gives "a", "" and "b".
                if (bracesCount == 0) {   // this is not a long property so next space is the break line here
                    propertiesSequence.put(propertiesCount++, original.subSequence(propertyStartIndex, i));

                    propertyStartIndex = i + 1;

                    readingProp = false;
                    insideBraces = false;
                }
            } else {
                escaping = false;
                if (!readingProp) {
                    readingProp = true;
                    insideBraces = false;
                }
            }
        }

        // The last property has no trailing space and is closed here against stopSequence.
        if (readingProp) {
            propertiesSequence.put(propertiesCount++, original.subSequence(propertyStartIndex, stopSequence));
        }
    }

    public int length() {
        return original.length();
    }

    public boolean isEmpty() {
        // A list whose properties were never indexed keeps propertiesCount at -1 and so is not
        // reported empty.
        return original.length() == 0 || propertiesCount == 0;
    }

    public int getListsCount() {
        return listsCount;
    }

    public int getPropertiesCount() {
        // This count follows the same rules as buildPropertiesIndex and must stay in step with it,
        // since getStringList loops up to propertiesCount without building the index.
        if (propertiesCount == -1) {   // lets gather the properties
            // count only, without building the full index
            propertiesCount = 0;
            if (original.length() != 0) {


                int bracesCount = 0;
                boolean readingProp = false;
                boolean insideBraces = false;
                boolean escaping = false;


                for (int index = startSequence; index < stopSequence; index++) {
                    char ch = original.charAt(index);
                    if (ch == '\\' && !escaping) {
                        escaping = true;
                    } else if (ch == '{' && !escaping) {
                        if (!readingProp) {

                            readingProp = true;
                            insideBraces = true;
                        }

                        if (insideBraces) {
                            bracesCount++;
                        }
                    } else if (ch == '}' && !escaping) {
                        if (readingProp && insideBraces) {
                            bracesCount--;
                        }


                    } else if (ch == ' ' && !escaping) {
                        if (bracesCount == 0) {

                            propertiesCount++;
                            readingProp = false;
                            insideBraces = false;
                        }


                    } else {
                        escaping = false;
                        if (!readingProp) {
                            readingProp = true;
                            insideBraces = false;
                        }
                    }
                }

                if (readingProp) {

                    propertiesCount++;
                }

            }
        }


        return propertiesCount;
    }

    private CharSequence findSequence(int index) {
        if (index == -1) {
            return null;
        }

        if (propertiesSequence == null) {
            // The constructor builds no property index when the text holds several lists, so it is
            // built on first lookup over the whole sequence.
            buildPropertiesIndex();     // just in case we have not done it yet
        }

        // An index past the last property yields null rather than an exception.
        return propertiesSequence.get(index);
    }

    /**
     * @return contents of this list as a string
     */
    @Override
    public String toString() {
        return original.toString();
    }

    /**
     * Removes 1 or 2 levels of nesting.
     *
     * @return text without the braces, sublists separated by a break tag
     */
    public String toStringNoBrackets() {

        return toStringNoBrackets(true);
    }

    /**
     * Removes 1 or 2 levels of nesting.
     *
     * @param removeExtra if false the text is returned unchanged
     *
     * @return text without the braces, sublists separated by a break tag
     */
    public String toStringNoBrackets(boolean removeExtra) {

        String originalText = toString();
        if (removeExtra) {
            // Only one level of braces is stripped: when "{{" occurs anywhere, single braces are
            // left alone. Example: "{{a}} {{b}}" becomes "a<BR>b".
            if (originalText.contains("{{")) {
                originalText = originalText.replace("}} {{", "<BR>");
                originalText = originalText.replace("{{", "");
                originalText = originalText.replace("}}", "");
            } else if (originalText.contains("{")) {
                originalText = originalText.replace("} {", "<BR>");
                originalText = originalText.replace("{", "");
                originalText = originalText.replace("}", "");
            }
        }

        return originalText;
    }

    /*
     * Returns the processed part of the sequence, without the outer braces of a single list.
     */
    public String toStringNoOpenClose() {
        return original.subSequence(startSequence, stopSequence).toString();
    }

    /**
     * @param index is a property index
     *
     * @return string for the given index
     */
    public String getString(int index) {
        CharSequence sequence = findSequence(index);
        if (sequence == null) {
            return null;
        }

        // An empty property from a doubled space has no characters and is returned as empty text.
        if (sequence.length() > 0 && sequence.charAt(0) == '{' && sequence.charAt(sequence.length() - 1) == '}') {   // you have to get list using getList for those
            return sequence.subSequence(1, sequence.length() - 1).toString();
        } else {
            // Only unbraced values are trimmed; braced content keeps its inner whitespace.
            return sequence.toString().trim();
        }

    }

    private static boolean isValidString(String string) {
        if (string == null || string.length() == 0) {
            return false;
        }

        char ch0 = string.charAt(0);
        // Values made only of dashes, like "---", count as missing, while a single "-" is also
        // rejected.
        if (ch0 == '-') {   // string ----
            for (int i = 1; i < string.length(); i++) {   // string 0 is '-' already verified
                if (string.charAt(i) != '-') {
                    return true;                // not entirely '-'
                }
            }
            return false;
        } else if (ch0 == 'n' || ch0 == 'N') {
            // "na", "n/a" and "none" in any letter case count as missing; any other word starting
            // with 'n' is accepted.
            if (string.length() == 2) {   // // string na
                return string.charAt(1) != 'a' && string.charAt(1) != 'A';
            } else if (string.length() == 3) {   // // string n/a
                return string.charAt(1) != '/' || (string.charAt(2) != 'a' && string.charAt(2) != 'A');
            } else if (string.length() == 4) {   // // string none
                return (string.charAt(1) != 'o' && string.charAt(1) != 'O') || (string.charAt(2) != 'n' && string.charAt(2) != 'N') || (string.charAt(3) != 'e' && string.charAt(3) != 'E');
            } else
                return true;
        } else {
            return true;     // passed all tests
        }
    }

    /**
     * @param index    list index
     * @param validate if true checks several validity cases
     * @param escape   if true unescapes special characters
     *
     * @return string for the given index, or null if it is not valid
     */
    public String getString(int index, boolean validate, boolean escape) {
        String string = getString(index);
        if (string != null) {
            if (escape) {
                // Unescaping runs before validation, so the placeholder checks see the unescaped
                // text.
                string = SpecialCharHandler.unescape(string);
            }

            if (validate) {
                if (!isValidString(string)) {
                    return null;
                }
            }

            // A value made only of spaces is always dropped, even when validate is false.
            if (consistsOfSameChar(string, ' ')) {
                return null;
            }
        }
        return string;
    }

    /**
     * @param checkValid if true checks several validity cases
     *
     * @return all non-null property strings
     */
    public List<String> getStringList(boolean checkValid) {
        List<String> list = new ArrayList<>();

        // Counts the properties first when they have not been counted or indexed yet.
        for (int i = 0; i < getPropertiesCount(); i++) {
            String value = getString(i, checkValid, false);
            if (value != null) {
                list.add(value);
            }
        }

        return list;
    }

    public String getName(int index) {
        String name = getString(index);
        return isValidName(name) ? name : null;
    }

    private static boolean isValidName(String name) {
        if (name == null || name.length() == 0) {
            return false;
        } else {
            for (int i = 0; i < name.length(); i++) {   // only valid name chars
                char ch = name.charAt(i);
                // A leading '-' is rejected anywhere in the name check, and '/' at any position.
                if ((i == 0 && ch == '-')       // if the - is first then it is invalid
                        || (ch == '/')) {         // / invalid name chars
                    return false;
                }
            }
            return true;
        }
    }

    public String getIpAddress(int index) {
        String string = getString(index);
        if (string != null) {
            if (!isValidIP(string)) {
                return null;
            }
        }

        return string;
    }

    private static boolean isValidIP(String string) {
        if (!isValidString(string)) {
            return false;
        } else {
            // The all-zero address is treated as unset.
            if ("0.0.0.0".equals(string)) {
                return false;
            }
            return true;
        }
    }

    private static Set<String> falseValues = ImmutableSet.of("no", "0", "failed", "disabled", "half", "false", "off");

    public boolean getBoolean(int index) {
        String txtValue = getString(index);
        return parseBoolean(txtValue);
    }

    public static boolean parseBoolean(String txtValue) {
        if (txtValue == null) {
            return false;
        } else {
            // Anything not in the false set, including unknown words and empty text, reads as
            // true.
            return !falseValues.contains(txtValue.toLowerCase());
        }
    }

    private enum NumericType {
        Invalid, Whole, Decimal, Hex, WithComa
    }

    private static NumericType getNumericType(String value) {
        if (value == null || value.isEmpty()) {
            return NumericType.Invalid;
        }

        NumericType type = NumericType.Whole;

        int ch;
        for (int i = 0; i < value.length(); ++i) {

            ch = value.charAt(i);
            // Accepts digits, hex letters a-f and A-F, comma and dot; hex letters alone still
            // leave the type as Whole, so "1f" reaches Integer.parseInt and throws.
            if (!((ch >= 48 && ch <= 57) || (ch >= 65 && ch <= 70) || (ch >= 97 && ch <= 102) || ch == 44 || ch == 46)) {
                // Only an 'x' at position 1 marks hex, so "0x1F" is Hex; the first character is
                // not checked for '0'.
                if (i == 1 && (ch == 88 || ch == 120)) {   // (x ||X)
                    type = NumericType.Hex;
                } else if (!(i == 0 && ch == '-' && value.length() > 1)) {   // - sign
                    type = NumericType.Invalid;
                    return type;
                }
            } else if (ch == 46) {
                // The last of '.' or ',' seen decides the type, so "1,000.5" is Decimal and
                // "1.5,0" is WithComa.
                type = NumericType.Decimal;
            } else if (ch == 44) {
                type = NumericType.WithComa;
            }
        }

        return type;
    }

    private static boolean hasHexPrefix(String value) {
        if (value == null || value.isEmpty() || value.length() < 2) {
            return false;
        }
        char ch0 = value.charAt(0);
        char ch1 = value.charAt(1);

        return ch0 == '0' && (ch1 == 'x' || ch1 == 'X');
    }

    private static boolean consistsOfSameChar(String value, char ch) {
        if (value == null || value.isEmpty()) {
            return false;
        }
        for (int i = 0; i < value.length(); ++i) {
            if (value.charAt(i) != ch) {
                return false;
            }
        }
        return true;
    }

    public short getShort(int index) {
        String txtValue = getString(index);
        return parseShort(txtValue);
    }

    public static short parseShort(String txtValue) {
        NumericType type = getNumericType(txtValue);

        short value;
        switch (type) {
            case Whole:
                value = Short.parseShort(txtValue);
                break;
            case Decimal:
                double d = Double.parseDouble(txtValue);
                // Values at or above the maximum become -1; the cast truncates, so "12.9" gives
                // 12.
                value = (d >= Short.MAX_VALUE) ? -1 : (short) d;
                break;
            case WithComa:
                value = Short.parseShort(txtValue.replace(",", ""));
                break;
            // TODO: hex? and for negative?
            default:
                value = -1;
                break;
        }

        // Short.MAX_VALUE itself is reserved for "no value" and returned as -1, as are values that
        // failed to classify.
        return (value >= Short.MAX_VALUE) ? -1 : value;
    }

    public short getShortFromHex(int index) {
        String txtValue = getString(index, true, false);
        if (txtValue == null) {
            return -1;
        }

        if (hasHexPrefix(txtValue)) {
            txtValue = txtValue.substring(2);
        }

        // All-'F' text means unset; only upper-case F is checked, so "ffff" is parsed.
        if (consistsOfSameChar(txtValue, 'F')) {
            return -1;
        }

        // The text is parsed as an int and narrowed, so 16-bit values above 7FFF such as "8000"
        // wrap to negative shorts.
        short value = (short) Integer.parseInt(txtValue, 16);
        return (value == Short.MAX_VALUE) ? -1 : value;
    }

    public int getInteger(int index) {
        String txtValue = getString(index);
        return parseInteger(txtValue);
    }

    public static int parseInteger(String txtValue) {
        NumericType type = getNumericType(txtValue);

        int value;
        switch (type) {
            case Whole:
                value = Integer.parseInt(txtValue);
                break;
            case Decimal:
                double d = Double.parseDouble(txtValue);
                // This bound compares against Double.MAX_VALUE, so large decimals are narrowed by
                // the cast, which saturates at Integer.MAX_VALUE and is then turned into -1 below.
                value = (d >= Double.MAX_VALUE) ? -1 : (int) d;
                break;
            case WithComa:
                // Comma removal allows grouped input: "1,234" gives 1234.
                value = Integer.parseInt(txtValue.replace(",", ""));
                break;
            // TODO: hex?
            default:
                value = -1;
                break;
        }

        return (value >= Integer.MAX_VALUE) ? -1 : value;
    }

    public double getDouble(int index) {
        String txtValue = getString(index);
        return parseDouble(txtValue);
    }

    public static double parseDouble(String txtValue) {
        NumericType type = getNumericType(txtValue);

        double value;
        switch (type) {
            case Whole:
            case Decimal:
                value = Double.parseDouble(txtValue);
                break;
            case WithComa:
                value = Double.parseDouble(txtValue.replace(",", ""));
                break;
            // TODO: hex?
            default:
                value = -1.0;
                break;
        }

        // Infinity and the largest double both map to -1.0.
        return (value >= Double.MAX_VALUE) ? -1.0 : value;
    }

    public float getFloat(int index) {
        String txtValue = getString(index);
        return parseFloat(txtValue);
    }

    public static float parseFloat(String txtValue) {
        NumericType type = getNumericType(txtValue);

        float value;
        switch (type) {
            case Whole:
            case Decimal:
                value = Float.parseFloat(txtValue);
                break;
            case WithComa:
                value = Float.parseFloat(txtValue.replace(",", ""));
                break;
            // TODO: hex?
            default:
                value = -1.0f;
                break;
        }

        return (value >= Float.MAX_VALUE) ? -1.0f : value;
    }

    public long getLong(int index) {
        String txtValue = getString(index);
        return parseLong(txtValue);
    }

    public static long parseLong(String txtValue) {
        NumericType type = getNumericType(txtValue);

        long value;
        switch (type) {
            case Whole:
                value = Long.parseLong(txtValue);
                break;
            case Decimal:
                double d = Double.parseDouble(txtValue);
                // The cast truncates toward zero: "-3.7" gives -3.
                value = (d >= Long.MAX_VALUE) ? -1L : (long) d;
                break;
            case WithComa:
                value = Long.parseLong(txtValue.replace(",", ""));
                break;
            // TODO: hex?
            default:
                value = -1;
                break;
        }

        return (value >= Long.MAX_VALUE) ? -1 : value;
    }

    public long getLongFromHex(int index) {
        String txtValue = getString(index, true, false);
        if (txtValue == null) {
            return -1;
        }

        if (hasHexPrefix(txtValue)) {
            txtValue = txtValue.substring(2);
        }

        if (consistsOfSameChar(txtValue, 'F')) {
            return -1;
        }

        // Radix parsing accepts at most 7FFFFFFFFFFFFFFF; a 16-digit value starting above 7
        // throws.
        long value = Long.parseLong(txtValue, 16);
        return (value == Long.MAX_VALUE) ? -1 : value;
    }

    public long getBigLong(int index) {
        String txtValue = getString(index);
        NumericType type = getNumericType(txtValue);

        BigInteger bigInteger;
        switch (type) {
            case Whole:
            case Decimal:
                // Decimal text such as "1.5" makes BigInteger throw NumberFormatException.
                bigInteger = new BigInteger(txtValue);
                break;
            case WithComa:
                bigInteger = new BigInteger(txtValue.replace(",", ""));
                break;
            // TODO: hex?
            default:
                return -1;
        }

        // Values beyond the long range keep only their low 64 bits; in-range values go through
        // parseLong so its -1 rules apply.
        if (bigInteger.compareTo(BigInteger.valueOf(Long.MAX_VALUE)) > 0) {
            return bigInteger.longValue();
        } else {
            return parseLong(txtValue);
        }
    }

    public BigInteger getBigInteger(int index) {
        String txtValue = getString(index);
        return parseBigInteger(txtValue);
    }

    public static BigInteger parseBigInteger(String txtValue) {
        NumericType type = getNumericType(txtValue);

        switch (type) {
            case Whole:
            case Decimal:
                return new BigInteger(txtValue);
            case WithComa:
                return new BigInteger(txtValue.replace(",", ""));
            case Hex:
                return parseBigIntegerFromHex(txtValue);
            default:
                return DefaultValues.BIG_INT_NEG_1;
        }
    }

    public BigInteger getBigIntegerFromHex(int index) {
        String txtValue = getString(index, true, false);
        return parseBigIntegerFromHex(txtValue);
    }

    public static BigInteger parseBigIntegerFromHex(String txtValue) {
        if (txtValue == null) {
            return DefaultValues.BIG_INT_NEG_1;
        }

        if (hasHexPrefix(txtValue)) {
            txtValue = txtValue.substring(2);
        }

        // The unset check here also needs upper-case F and runs after the prefix is removed, so
        // "0xFFFF" gives -1.
        if (consistsOfSameChar(txtValue, 'F')) {
            return DefaultValues.BIG_INT_NEG_1;
        }

        // Signed parsing: "-1A" gives -26; "0x" with nothing after it throws.
        return new BigInteger(txtValue, 16);
    }

    public String getValidHexString(int index) {
        String value = getString(index, true, false);
        if (value == null) {
            return null;
        }

        if (hasHexPrefix(value)) {
            value = value.substring(2);
        }

        if (consistsOfSameChar(value, 'F')) {
            return null;
        }

        return value;
    }

    public BigDecimal getBigDecimal(int index) {
        String txtValue = getString(index);
        if (txtValue == null) {
            return null;
        }

        return new BigDecimal(txtValue);
    }

    public Calendar getCalendar(int index, TimeZone tzone) throws ParseException {
        String propValue = getString(index, true, false);
        if (propValue == null) {
            return null;
        }

        // Text with both a space and a dash is read as a date; everything else is taken as seconds
        // since the epoch.
        if (propValue.contains(" ") && propValue.contains("-")) {
            return getCalendar(propValue);        //date format
        } else {
            long secs = parseLong(propValue);
            return getCalendar(secs, tzone);
        }
    }

    /**
     * Second counts at or above 7fffffff hex, the largest signed 32-bit value, are treated as
     * invalid.
     */
    private static long INVALID_SECONDS = Long.parseLong("7fffffff", 16); //invalid in secs

    private Calendar getCalendar(long secs, TimeZone timezone) {
        // Zero and -1 are treated as unset rather than the epoch.
        if (secs != 0 && secs != -1 && secs < INVALID_SECONDS) {
            Calendar cal = new GregorianCalendar(timezone);
            // Seconds become milliseconds: 1403410734 gives 1403410734000.
            cal.setTimeInMillis(secs * 1000);
            // Forces the calendar to compute its fields from the time now.
            cal.getTime();
            return cal;
        } else {
            return null;
        }
    }

    /**
     * SimpleDateFormat is not thread-safe and this instance is shared by all callers.
     */
    private static SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");

    // parses format which does follows "2014-06-22 4:18:54 GMT"
    private Calendar getCalendar(String date) throws ParseException {

        Date DD;
        TimeZone tz;
        synchronized (df) {
            DD = df.parse(date);
            // This is the formatter's zone, which parse may replace with the zone read from the text;
            // it is shared state, so both calls are made while holding the formatter's lock.
            tz = df.getTimeZone();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(DD);
        // Interning keeps one TimeZone instance per distinct zone, shared between calendars.
        calendar.setTimeZone(tzInter.intern(tz));
        return calendar;
    }


    /* ----------------  inform TPDCalendar based methods --- */

    /**
     * Parses tcl for TPDCalendar instances
     *
     * @param index   property index
     * @param tzone   time zone used for values given in seconds
     * @param builder builder used to create the calendar
     *
     * @return the calendar, or null if the value is not valid
     *
     * @throws ParseException if the date text cannot be parsed
     */
    public TPDCalendar getTpdCalendar(int index, TimeZone tzone, TPDCalendar.Builder builder) throws ParseException {
        String propValue = getString(index, true, false);
        if (propValue == null) {
            return null;
        }

        if (propValue.contains(" ") && propValue.contains("-")) {
            return getTpdCalendar(propValue, builder);        //date format
        } else {
            long secs = parseLong(propValue);
            return getTpdCalendar(secs, tzone, builder);
        }
    }

    private TPDCalendar getTpdCalendar(long secs, TimeZone timezone, TPDCalendar.Builder builder) {
        if (secs != 0 && secs != -1 && secs < INVALID_SECONDS) {
            builder.setMs(secs * 1000).setTz(timezone);
            return builder.build();
        } else {
            return null;
        }
    }

    /**
     * A strong interner holds every zone it has seen for the life of the class.
     */
    private static Interner<TimeZone> tzInter = Interners.newStrongInterner();

    // parses format which does follows "2014-06-22 4:18:54 GMT"
    private TPDCalendar getTpdCalendar(String date, TPDCalendar.Builder builder) throws ParseException {

        Date DD;
        TimeZone tz;
        synchronized (df) {
            DD = df.parse(date);
            tz = df.getTimeZone();
        }

        builder.setMs(DD.getTime()).setTz(tzInter.intern(tz));
        return builder.build();
    }


    /**
     * Parses an lpid from the tcl.
     *
     * @param index        index of lpid in the list.
     * @param noNodeValue  value indicating node is not set.
     * @return the lpid, or null if it is not valid
     */
    public TPDLpid getLpid(int index, long noNodeValue) {
        String lpidString = getString(index, true, false);
        if (lpidString == null) {
            return null;
        }

        long[] lpidNumerics = {-1, -1, -1};
        int numericIndex = 0;
        int lpidIndex;
        char ch;
        StringBuilder token = new StringBuilder();
        for (lpidIndex = 0; lpidIndex < lpidString.length(); ++lpidIndex) {
            ch = lpidString.charAt(lpidIndex);

            // Space, dot and colon all separate parts, so "1.2.3", "1 2 3" and "1:2:3" all give
            // (1, 2, 3).
            if (ch == ' ' || ch == '.' || ch == ':') {
                lpidNumerics[numericIndex++] = parseLong(token.toString());
                token.setLength(0);

                // Anything after the third part is ignored.
                if (numericIndex == 3) {
                    break;
                }
            } else {
                token.append(ch);
            }
        }

        if (token.length() > 0) {
            // Text with three separators leaves numericIndex at 3 here, and a non-empty token
            // after it would index past the array.
            lpidNumerics[numericIndex] = parseLong(token.toString());
        }

        // Missing or unparseable parts stay -1; a first part equal to noNodeValue marks no node
        // set.
        if (lpidNumerics[0] == -1 || lpidNumerics[1] == -1 || lpidNumerics[2] == -1 || lpidNumerics[0] == noNodeValue) {
            return null;
        } else {
            return TPDLpid.build(lpidNumerics[0], lpidNumerics[1], lpidNumerics[2]);
        }
    }

    /**
     * @param index is a property index in the list
     *
     * @return a sublist for the given list index
     */
    public TclObjectList getList(int index) {
        CharSequence sequence = findSequence(index);
        if (sequence == null) {
            logger.debug("Sequence at index " + index + " is null inside list: " + original);
            return null;
        }
        // The sublist keeps its braces; its own constructor strips them when they form a single
        // list.
        return new TclObjectList(sequence);
    }

    /**
     * @return all non-empty sublists found in this list
     */
    public List<TclObjectList> getLists() {
        List<TclObjectList> lists = new ArrayList<>();
        Pair<Integer, Integer> startStop;
        TclObjectList list;
        // Only the lists indexed by the constructor are used, so this is empty when the text did
        // not start with '{' and end with '}'.
        for (int i = 0; i < listsCount; i++) {
            startStop = listsStartStop.get(i);
            if (startStop == null) {
                continue;
            }

            // Drops the braces of each list: "{a b}" becomes "a b".
            CharSequence listSequence = original.subSequence(startStop.getLeft() + 1, startStop.getRight() - 1);
            list = new TclObjectList(listSequence);
            // Empty or whitespace-only lists are left out of the result.
            if (!list.isEmpty()) {
                lists.add(list);
            }
        }

        return lists;
    }

    /**
     * @param index is a list index in the list
     *
     * @return a sublist from the given list index which contains multiple list singleton entries
     */
    public List<TclObjectList> getLists(int index) {
        CharSequence sequence = findSequence(index);
        if (sequence == null || sequence.length() == 0 || isEmptyList(sequence)) {
            return null;
        }

        int startIndex = getStartIndex(sequence);
        int stopIndex = getStopIndex(sequence);

        // stopIndex is inclusive here, unlike the exclusive stops used elsewhere in this class.
        if (sequence.charAt(startIndex) == '{' && sequence.charAt(stopIndex) == '}') {
            return makeObjectLists(sequence, startIndex + 1, stopIndex - 1);   // invoke singleton in case we had a singleton list tcl in the parameter
        } else {
            return makeObjectLists(sequence, startIndex, stopIndex);
        }
    }

    public static int getStartIndex(CharSequence charSequence) {
        int startIndex;
        for (startIndex = 0; startIndex < charSequence.length() && Character.isWhitespace(charSequence.charAt(startIndex)); startIndex++) {
            // skip leading whitespace
        }
        return startIndex;
    }

    public static int getStopIndex(CharSequence charSequence) {
        int stopIndex;
        for (stopIndex = charSequence.length() - 1; stopIndex >= 0 && Character.isWhitespace(charSequence.charAt(stopIndex)); stopIndex--) {
            // skip trailing whitespace
        }
        return stopIndex;
    }

    private static boolean isEmptyList(CharSequence sequence) {
        int startIndex = 0;
        if (sequence.charAt(startIndex) == '{') {
            startIndex++;
        }
        int endIndex = sequence.length() - 1;
        // For a single-character sequence "{", both checks apply and the loop runs over nothing,
        // so it counts as empty.
        if (sequence.charAt(endIndex) == '}') {
            endIndex--;
        }

        for (int index = startIndex; index <= endIndex; index++) {
            if (!Character.isWhitespace(sequence.charAt(index))) {
                return false;
            }
        }

        return true;
    }

    /**
     * Retrieves lists under specified index of the list assuming it is a list of lists
     *
     * @param index is a property index in the list
     */
    public List<TclObjectList> getListsFromListProperties(int index) {
        List<TclObjectList> lists = new ArrayList<>();
        TclObjectList propertiesList = getList(index);
        TclObjectList objectList;
        if (propertiesList != null) {           // loop through the parameters, we suppose this is a list
            for (int i = 0; i < propertiesList.getPropertiesCount(); i++) {
                objectList = propertiesList.getList(i);
                if (objectList != null) {
                    // Adds back braces so each entry is again a single list whose properties are
                    // indexed from inside.
                    lists.add(new TclObjectList("{" + objectList.getOriginalSequence() + "}"));
                }
            }
        }

        return lists;
    }

    /**
     * Retrieves all lists assuming this list is a list of lists
     */
    public List<TclObjectList> getListsFromListProperties() {
        List<TclObjectList> lists = new ArrayList<>();
        TclObjectList objectList;
        for (int i = 0; i < getPropertiesCount(); i++) {
            objectList = getList(i);
            if (objectList != null) {
                lists.add(objectList);
            }
        }

        return lists;
    }

    /**
     * Retrieves property fields from a string list. It is typically used to iterate a string list.
     */
    public static List<TclObjectList> makeObjectLists(final CharSequence originalData, int startIndex, int stopIndex) {
        List<TclObjectList> objectLists = new ArrayList<>();

        if (stopIndex == originalData.length())  /*no open-close brackets*/ {
            objectLists.add(new TclObjectList(originalData.subSequence(startIndex, stopIndex)));
            return objectLists;
        }

        // Elements are split only when the range both starts with '{' and ends with '}'; otherwise
        // the whole range becomes one element.
        if (/*singleton close open braces exist*/originalData.charAt(startIndex) == '{' && originalData.charAt(stopIndex) == '}') {
            int bracesCount = 0;

            int startSublist = startIndex;
            boolean readSublist = false;
            boolean readingZeroProperty = false;

            boolean escapeChar = false;
            char ch;


            for (int index = startIndex; index <= stopIndex; index++) {
                ch = originalData.charAt(index);
                if (ch == '{' && !escapeChar) {

                    if (bracesCount == 0) {
                        startSublist = index;
                    }
                    bracesCount++;
                } else if (ch == '}' && !escapeChar) {

                    if (--bracesCount == 0) {
                        readSublist = true;
                    }
                }

                if (bracesCount == 0) {
                    if (readSublist) {
                        // found open-close pair, we assume this is a sublist

                        if (originalData.length() > 2) {
                            objectLists.add(new TclObjectList(originalData.subSequence(startSublist + 1, index)));
                        } else {
                            // braces, but no data is an empty list
                            objectLists.add(new TclObjectList(EMPTY));
                        }

                        readSublist = false;
                    } else {
                        if (ch == ' ') {
                            // Bare words between braced elements become their own elements.
                            if (readingZeroProperty && !escapeChar) {
                                objectLists.add(new TclObjectList(originalData.subSequence(startSublist, index)));
                                readingZeroProperty = false;
                            }
                        } else {
                            if (!readingZeroProperty) {             // we have to start a property
                                startSublist = index;
                                readingZeroProperty = true;
                            }
                        }
                    }
                }

                // Here the escape flag is set by every backslash, so "\\" escapes the character
                // that follows it too.
                escapeChar = (ch == '\\');
            }

            if (readingZeroProperty) {
                // A bare word running to the end is closed at the inclusive stop index.
                if (startSublist <= stopIndex) {
                    objectLists.add(new TclObjectList(originalData.subSequence(startSublist, stopIndex + 1)));
                } else {
                    objectLists.add(new TclObjectList(String.valueOf(originalData.charAt(startSublist))));
                }
            }
        } else {
            /*singleton close braces do not exist*/
            objectLists.add(new TclObjectList(originalData.subSequence(startIndex, stopIndex + 1)));
        }

        return objectLists;
    }

    @Override
    public int hashCode() {
        // Equality and hashing follow the CharSequence; a String and another sequence type with
        // the same text are not equal.
        return original.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TclObjectList that = (TclObjectList) o;

        if (!original.equals(that.original)) return false;

        return true;
    }

    public CharSequence getOriginalSequence() {
        return original;
    }

}
