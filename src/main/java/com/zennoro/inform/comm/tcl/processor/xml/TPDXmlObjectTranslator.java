/*
 * Builds application objects from nested ArrayList data, following dom4j mapping elements that say
 * which setter receives which value. makeObject and makeMultiObject are the entry points; both
 * call setObjectProperties, which runs property passes in a fixed order: simple, typexlat,
 * complex, class, param, list and list-simple. Each pass walks the child elements with its tag,
 * skips those rejected for the current version, resolves the data sub-list, converts the value and
 * calls the setter through reflection. The complex, class and list passes create nested objects
 * and fill them recursively with the same passes. Most failures are logged with the ipAddress
 * prefix and that property is skipped instead of being thrown, so a partly filled object can still
 * come back.
 */
package com.zennoro.inform.comm.tcl.processor.xml;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.comm.mimicker.Recorder;
import com.zennoro.inform.comm.tcl.tracker.TPDTclDataTrackerFactory;
import com.zennoro.inform.comm.tcl.translator.XmlObjectTranslator;
import com.zennoro.inform.comm.tcl.util.TPDTclBasicAttributes;
import com.zennoro.inform.comm.tcl.util.TPDTclXlatUtil;
import com.zennoro.inform.comm.tcl.util.TPDXmlUtil;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.base.TPDLpid;
import com.zennoro.inform.data.base.TPDVersion;
import com.zennoro.inform.data.base.TPDXlatType;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeTimeFrame;
import com.zennoro.inform.util.TPDCapacityUnit;
import com.zennoro.inform.util.TPDStringUtil;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.dom4j.Attribute;
import org.dom4j.Element;

/**
 * This class is responsible for taking some TCL data and making the equivelent object
 *
 */
final class TPDXmlObjectTranslator
{
    /**
     * Created in the constructor; every failure below is reported through it with ipAddress as the
     * message prefix rather than thrown to the caller.
     */
    private Logger logger              = null;   // Class logger

    /**
     * 2^10, used by TPDDoubleKBytesToBytes and TPDSnapSpaceToBytes; 3 KB becomes 3 * 1024 = 3072
     * bytes.
     */
    private final static long KB = 1024L; // Binary equivalent of 1000
    /**
     * 2^20 = 1024 * 1024, used by the megabyte conversions; 5 MB becomes 5242880 bytes.
     */
    private final static long MB = 1048576L; // Binary equivalent of 1000 * 1000
    /**
     * 2^30, used by the gigabyte conversions; 2 GB becomes 2147483648 bytes, which is too large
     * for an int, so the results are boxed as Long.
     */
    private final static long GB = 1073741824L; // Binary equivalent of 1000 * 1000 * 1000


    // Given parameters
    private String              arrayUID          = null;   // The Array UID
    /**
     * In the shown code this is used only as the prefix of log messages.
     */
    private String              ipAddress         = null;   // The IP address
    /**
     * Passed to TPDXmlUtil.isValidVersion for the class element and for every property element
     * before use; an element that is rejected is skipped as if it were absent.
     */
    private TPDVersion          version           = null;   // Version used to determine which tags to process
    /**
     * Used only when a setter takes a Calendar, through xlatUtil.getCalendar.
     */
    private TimeZone            timeZone          = null;   // Time zone used when translating calendar values

    // Gleaned parameters
    private TPDTclXlatUtil           xlatUtil             = null;
    /**
     * Resolves class names to classes, finds setters by name and gives the single parameter class
     * of a setter; obtained from a shared getInstance.
     */
    private TPDClassMethodTracker    classMethodTracker   = null;
    /**
     * Gives the mapping element for a class name; used for base and derived classes, class
     * properties and list members.
     */
    private TPDTclMappingXMLReader   tclMappingXmlReader  = null;
    /**
     * Gives per-array trackers keyed by arrayUID: the interface tracker supplies numeric constants
     * and interface indexes, and the xlat tracker supplies xlat lists and sys2ui maps.
     */
    private TPDTclDataTrackerFactory tclTrackerFactory    = null;

    /**
     * Takes the array identity and the three values that later calls can replace through
     * updateIdentifiers; helpers are resolved once here.
     */
    TPDXmlObjectTranslator(String arrayUID, String ipAddress, TPDVersion version, TimeZone timeZone)
    {
        logger            = Logger.getLogger(TPDXmlObjectTranslator.class);

        this.arrayUID     = arrayUID;
        this.ipAddress    = ipAddress;
        this.version      = version;
        this.timeZone     = timeZone;

        // Keyed by arrayUID, so each translator works with the helper for its own array.
        xlatUtil          = TPDTclXlatUtil.getInstance(arrayUID);
        classMethodTracker= TPDClassMethodTracker.getInstance();
        tclMappingXmlReader  = TPDTclMappingXMLReader.getInstance();
        tclTrackerFactory= TPDTclDataTrackerFactory.getInstance();
    }

    /**
     * Replaces the address, version and time zone for later translations; arrayUID stays fixed, so
     * the tracker lookups keep pointing at the same array.
     */
    void updateIdentifiers(String ipAddress, TPDVersion version, TimeZone timeZone)
    {
        this.ipAddress    = ipAddress;
        this.version      = version;
        this.timeZone     = timeZone;
        // Fetched again for the unchanged arrayUID, so the field holds whatever instance
        // getInstance returns for that array at this point; the other helpers are kept as they
        // are.
        xlatUtil          = TPDTclXlatUtil.getInstance(arrayUID);
    }

    /**
     * Given a Class, determine whether any record and replay is enabled and returns the appropriate instance
     * @param cls =  Class
     * @return Object =>  Instance of the appropriate object
     * @throws InstantiationException
     * @throws IllegalAccessException
     */
    Object newInstance(Class cls) throws InstantiationException,IllegalAccessException
    {
        // The immutable check comes first, so an immutable class gives a builder instead of an
        // instance, even when recording is enabled; callers must pass the result through
        // XmlObjectTranslator.buildIfBuilder, as makeObject and setComplexProperty do.
        if ( XmlObjectTranslator.isImmutable(cls))
        {
            //For immutable classes find their builder
            Class bc = XmlObjectTranslator.getBuilder(cls);
            // Class.newInstance needs an accessible no-argument constructor;
            // InstantiationException and IllegalAccessException go to the caller.
            Object builder = bc.newInstance();
            return builder;
        }

        // Without recording, a plain instance is made through the class's no-argument constructor.
        if ( !Recorder.isEnabled() )
        {
            //Recording is NOT enabled
            return cls.newInstance();
        }

        // With recording enabled, the instance comes from Recorder.newProxyInstance instead of the
        // constructor.
        return Recorder.newProxyInstance(cls);
    }

    /**
     * Resolves the name through classMethodTracker and then takes the same immutable and recording
     * choice as newInstance; lookup and construction exceptions go to the caller.
     */
    Object makeInstance(String className) throws ClassNotFoundException, InstantiationException,IllegalAccessException
    {
        Class cls = classMethodTracker.findClass(className);
        return newInstance(cls);
    }

    /**
     * Given a class to instantiate, the list of data to use and the element containing all the property instructions,
     * an object is made with all it's properties set.
     *
     * @param cls = The class to create
     * @param list = The data list to extract data from
     * @param classElem = The element that defines how the class properties are set
     * @return <code>Object</code> = The new object
     */
    Object makeObject(Class cls, ArrayList list, Element classElem)
    {
        // A class element that is not valid for the current version gives null, the same result as
        // a failure, so callers such as setListProperty treat both cases by skipping the entry.
        if (!TPDXmlUtil.isValidVersion(classElem, version)) { return null; }

        // Stays null until newInstance succeeds.
        Object object = null;

        try {
            // noClass and noList are both false, so every property pass runs for a top-level
            // object.
            object = newInstance(cls);
            setObjectProperties(object, list, null, classElem, false, false);

            //If the instance is a builder for an immutable class then it needs to be built
            return XmlObjectTranslator.buildIfBuilder(object);

        } catch (Exception ex) {

            // Any exception discards the partly set object: only the message is logged and null is
            // returned.
            logger.warn(ipAddress + ": " + ex.getMessage(), ex);
            return null;
        }

    }

    /**
     * Given a list of data to process, the element describing how to process it, this method looks
     * through all objects to find a match. Based on the match it then describes how to set any properties
     * for that particular object
     *
     * @param list - The list of data to process
     * @param multiClassElem - The element describing how to process the data for this object type
     * @return The newly created object
     */
    Object makeMultiObject(ArrayList list, Element multiClassElem)
    {
        // Stays null until a super-class entry matches; that null is also what is returned when
        // nothing matches.
        Object object = null;

        // The whole multi-class element is skipped for a version it does not apply to.
        if (!TPDXmlUtil.isValidVersion(multiClassElem, version)) { return null; }

        // Declared outside the loop so that the error log after the loop can show the last
        // discriminator value read.
        String supersProp = null;

        try {

            String baseClassName = null;
            // The base class names the common type; its mapping supplies the properties shared by
            // all concrete classes.
            baseClassName = multiClassElem.attributeValue("base-class");

            Class baseClass = classMethodTracker.findClass(baseClassName);

            // Each super-classes group names an interface and a property whose value selects the
            // concrete class; groups are tried in document order and the first match wins.
            Iterator<?> supersIter = multiClassElem.elementIterator("super-classes");

            while (supersIter.hasNext()) {

                Element supersElem = (Element) supersIter.next();

                if (!TPDXmlUtil.isValidVersion(supersElem, version))
                {
                    continue;
                }

                String supersIfcName = null;
                String supersIfcProp = null;

                supersIfcName = supersElem.attributeValue("ifc-name");
                supersIfcProp = supersElem.attributeValue("ifc-property");

                // The discriminator is read once per group and compared with every super-class
                // entry in it.
                supersProp = xlatUtil.getString(list, supersIfcName, supersIfcProp);

                Iterator<?> supersIt = supersElem.elementIterator("super-class");

                while (supersIt.hasNext()) {

                    Element temp = (Element) supersIt.next();

                    String value = temp.attributeValue("value");

                    // The comparison ignores case, so a discriminator of "Disk" matches
                    // value="disk"; an entry that does not match is skipped.
                    if (!TPDStringUtil.nonNullEqualsIgnoreCase(value, supersProp))
                    {
                        continue;
                    }

                    // An optional second test on another property of the same interface; both
                    // values must match before the entry is chosen.
                    String condIfcProp = temp.attributeValue("conditional-ifc-property");

                    if ( condIfcProp != null )
                    {
                        String condProp = xlatUtil.getString(list, supersIfcName, condIfcProp);

                        String condValue = temp.attributeValue("conditional-value");

                        // Example: value matches but conditional-value "2" differs from a read
                        // value of "1", so this entry is passed over and the next one is tried.
                        if ( !TPDStringUtil.nonNullEqualsIgnoreCase(condValue, condProp) )
                        {
                            continue;
                        }
                    }

                    // The chosen entry names the concrete class by its class-name attribute.
                    String clsName = temp.attributeValue("class-name");
                    // The first matching entry is instantiated and the inner loop stops, so later
                    // entries with the same value are never reached.
                    object = makeInstance(clsName);
                    break;
                }

                // Leaves the outer loop as well once any group has produced an object.
                if (object != null)
                {
                    break;
                }
            }

            // No group matched: the XML is reported as invalid and null is returned before any
            // property is set.
            if (object == null) {

                logger.error(5, ipAddress + ": Invalid XML: " + "Failed to find super-class element ("
                             + supersProp + ") " + "for base class = " + baseClassName);

                return object;
            }

            // Base properties are set first with noList set to true, so the base mapping's list
            // and list-simple properties are not processed here.
            Element baseElem = tclMappingXmlReader.getClassElement(baseClass.getName(), true);

            if (baseElem != null) {

                // Runs only when a mapping exists for the base class; a missing base mapping is
                // not logged.
                setObjectProperties(object, list, null, baseElem, false, true);
            }

            // The derived mapping is looked up by the runtime class that was actually created, and
            // it is applied after the base mapping, so a setter named in both ends with the
            // derived value.
            Element derivedElem = tclMappingXmlReader.getClassElement(object.getClass()
                                                                            .getName(),
                                                             false);

            if (derivedElem != null) {

                String mainIfcName = null;

                // The main-ifc-name attribute is optional; when it is absent mainIfcName stays
                // null and each property falls back to its own interface name.
                Attribute ifcNameAttr = derivedElem.attribute("main-ifc-name");
                if (ifcNameAttr != null) {
                    mainIfcName = ifcNameAttr.getValue();
                }

                ArrayList clsList = null;

                // A list-name narrows the data to one sub-list of the main interface; otherwise
                // the derived properties read the full input list.
                Attribute listAttr = derivedElem.attribute("list-name");

                if (listAttr != null) {
                    String listName = listAttr.getValue();
                    clsList = xlatUtil.getArray(list, mainIfcName, listName);
                } else {
                    clsList = list;
                }
                // The derived mapping runs every pass, including lists.
                setObjectProperties(object, clsList, mainIfcName, derivedElem, false, false);

            } else {

                // A missing derived mapping is logged, but the object set from the base mapping is
                // still returned.
                logger.error(5, ipAddress + ": Invalid XML: " + "Failed to find class element " + "for "
                             + object.getClass().getName());

            }

            return object;

        } catch (Exception ex) {

            // An exception after construction is logged and the object is still returned from the
            // next line, possibly with only some properties set.
            logger.error(5, ipAddress + ": Failed to set multi inhereted object", ex);
        }

        return object;
    }

    // *************************************************************************************
    // ********************************** Private Methods **********************************
    // *************************************************************************************

    private void setSimple(Object obj, ArrayList list, String mainIfcName, Element classElem)
    {
        // Every pass has this shape: iterate the children with one tag, skip those rejected for
        // the current version, and hand each one to its property method.
        Iterator<?> simpleProps = classElem.elementIterator("property-simple");

        if (simpleProps != null) {

            while (simpleProps.hasNext()) {

                Element elem = (Element) simpleProps.next();

                if (!TPDXmlUtil.isValidVersion(elem, version)) { continue; }

                setSimpleProperty(obj, list, mainIfcName, elem);
            }
        }
    }

    private void setSimpleProperty(Object object, ArrayList list, String mainIfcName, Element propElem)
    {
        // Reads the list, interface, method, type and optional settings from the property element.
        TPDXmlSimpleAttributes simpleAttrib = TPDXmlSimpleAttributes.make(propElem);

        if (logger.isDebugEnabled()) {
            logger.debug(ipAddress + ": " + simpleAttrib.toString());
        }

        // Resolves the sub-list the value is read from; a list name of MAIN uses the given list as
        // it is.
        ArrayList dataList = getMainList(list, simpleAttrib, mainIfcName);

        // Without data, the property is skipped with a warning that names the list, interface,
        // object class and method.
        if (dataList == null) {

            logger.warnf(5, ipAddress
                            + ": setSimpleProperty : Failed to get data list %s"
                            + " on interface %s for object %s/method %s",
                        simpleAttrib.listName, simpleAttrib.ifcName,
                        object.getClass().getCanonicalName(),
                        simpleAttrib.methodName);

            return;
        }

        Class objClass = object.getClass();
        // Setters are found by name only; the parameter type is taken from the method found.
        Method method = classMethodTracker.findMethod(objClass, simpleAttrib.methodName);

        if (method == null) {

            // A setter marked optional may be absent from the class without any log.
            if (simpleAttrib.optional) { return; }

            logger.warn(5, ipAddress + ": setSimpleProperty : Failed to find " + objClass.getName()
                           + "." + simpleAttrib.methodName);
            return;
        }

        // Converts the raw data into the single argument, chosen by the type attribute.
        Object[] methodParam = getParameter(method, list, dataList, simpleAttrib);

        // A null result means conversion produced nothing, so the setter is not called and the
        // object keeps its previous value.
        if (methodParam != null) {

            invokeMethod(object, methodParam, method);
        }
    }

    /**
     * Picks one conversion by the property's type attribute in a chain of tests and returns it as
     * a one-element argument array, or null when the value could not be produced or the type is
     * unknown.
     */
    private Object[] getParameter(Method method,
                                  ArrayList mainList,
                                  ArrayList dataList,
                                  TPDXmlSimpleAttributes simpleAttrib)
    {
        Object temp = null;

        // "Default" converts by the setter's own parameter class; all other types name a fixed
        // conversion.
        if (simpleAttrib.isType("Default"))
        {
            Class paramClass = classMethodTracker.findMethodParamClass(method);

            // Going by the log text, a null parameter class is treated as a setter that does not
            // take exactly one parameter.
            if (paramClass == null)
            {
                logger.warn(5, ipAddress + ":" + " Only 1 param is expected for " + method.getName());
                return null;
            }

            temp = getDefaultValue(paramClass, dataList, simpleAttrib);
        }
        else
        if (simpleAttrib.isType("TPDIpAddress")) {

            temp = xlatUtil.getIpAddress(dataList, simpleAttrib);
        }
        else
        if (simpleAttrib.isType("TPDName"))
        {
            temp = xlatUtil.getName(dataList, simpleAttrib);
        }
        else
        if (simpleAttrib.isType("TPDHexToLong"))
        {
            temp = xlatUtil.getLongFromHex(dataList, simpleAttrib);
        }
        else
        if ( simpleAttrib.isType("TPDHexToBigInt"))
        {
            temp = xlatUtil.getBigIntFromHex(dataList, simpleAttrib);
        }
        else
        if ( simpleAttrib.isType("TPDHexToShort"))
        {
            temp = xlatUtil.getShortFromHex(dataList, simpleAttrib);
        }
        else
        if ( simpleAttrib.isType("TPDDoubleToLong"))
        {
            temp = xlatUtil.getLongFromDouble(dataList, simpleAttrib);
        }
        else
        if ( simpleAttrib.isType("TPDMBytesToBytes"))
        {
            // -1 is passed on without scaling; otherwise megabytes become bytes, so 4 gives 4 *
            // 1048576 = 4194304.
            long mbytes = xlatUtil.getLong(dataList, simpleAttrib);

            if (mbytes != -1L) { temp = Long.valueOf(mbytes * MB); }
            else
            {
                temp = Long.valueOf(mbytes);
            }
        }
        else
        if (simpleAttrib.isType("TPDGBytesToBytes"))
        {
            // Same rule with gigabytes: 7 gives 7 * 1073741824 = 7516192768, and -1 stays -1.
            long gbytes = xlatUtil.getLong(dataList, simpleAttrib);

            if (gbytes != -1L) { temp = Long.valueOf(gbytes * GB); }
            else
            {
                temp = Long.valueOf(gbytes);
            }
        }
        else
        if (simpleAttrib.isType("TPDDoubleGBytesToBytes"))
        {
            // The product is computed in double and truncated to long, so 1.5 gives 1610612736;
            // the -1.0 case is passed on as Integer -1, while the scaled case is a Long.
            double gbytes = xlatUtil.getDouble(dataList, simpleAttrib);

            if (gbytes != -1.0) { temp = Long.valueOf((long) (gbytes * GB)); }
            else
            {
                temp = Integer.valueOf(-1);
            }
        }
        else
        if (simpleAttrib.isType("TPDDoubleMBytesToBytes"))
        {
            // The value is read through getLongFromDouble and then scaled by MB, so 2 gives
            // 2097152.
            long mbytes = xlatUtil.getLongFromDouble( dataList, simpleAttrib );

            if (mbytes != -1L) { temp = Long.valueOf(mbytes * MB); }
            else
            {
                temp = Integer.valueOf(-1);
            }
        }
        else
        if (simpleAttrib.isType("TPDDoubleKBytesToBytes"))
        {
            // Same pattern in kilobytes: 6 gives 6 * 1024 = 6144, and -1 is passed on as Integer
            // -1.
            long kbytes = xlatUtil.getLongFromDouble( dataList, simpleAttrib );

            if (kbytes != -1L) { temp = Long.valueOf(kbytes * KB); }
            else
            {
                temp = Integer.valueOf(-1);
            }
        }
        else
        if (simpleAttrib.isType("TPDSnapSpaceToBytes")) {//Parameter is possibly in 1024 bytes * 2

            // The value is halved before scaling by KB, using integer division, so both 10 and 11
            // give 5 * 1024 = 5120.
            long space = xlatUtil.getLongFromDouble( dataList, simpleAttrib );

            if (space != -1L) { temp = Long.valueOf( (space / 2) * KB); }
            else
            {
                temp = Integer.valueOf(-1);
            }
        }
        else
        if (simpleAttrib.isType("TPDNodeIdToLong")) {

            temp = xlatUtil.getNodeID(dataList, simpleAttrib);
        }
        else
        if (simpleAttrib.isType("TPDTempToShort"))
        {
            // The array's unknown_temp constant marks an unreadable temperature; a reading equal
            // to it becomes -1, and any other reading is passed on unchanged.
            short s = xlatUtil.getShort(dataList, simpleAttrib);

            long unknTemp = tclTrackerFactory.getIfcTracker(arrayUID)
                                             .getNumericConstant("unknown_temp")
                                             .longValue();

            if (unknTemp == s)
            {
                temp = Short.valueOf((short)-1);
            }
            else
            {
                temp = Short.valueOf(s);
            }

        }
        else
        if (simpleAttrib.isType("TPDBlocksToBytes")) {
            // Takes the block size from the array's dblk_sz constant; -1 means it is not
            // available.
            long blockSize = tclTrackerFactory.getIfcTracker(arrayUID)
                                              .getNumericConstant("dblk_sz")
                                              .longValue();

            if (blockSize == -1L)
            {
                // Without a block size temp stays null, so the setter is not called at all.
                logger.warn(5, ipAddress + ":" + simpleAttrib.ifcName + ":"
                               + simpleAttrib.ifcPropName + " Failed to get blocksize");
            }
            else
            {
                // Blocks are multiplied as a double and truncated; with a block size of 512, 100
                // blocks give 51200 bytes.
                double blocks = xlatUtil.getDouble(dataList, simpleAttrib);
                temp = Long.valueOf((long)(blocks * blockSize));
            }

        }
        else if ( simpleAttrib.isType("TPDChunksToBytes") )
        {
            long chunks = xlatUtil.getLong(dataList, simpleAttrib);

            // Reads the chunk size from the array's chsize_mb constant; Long.MAX_VALUE is treated
            // as not set.
            long chSize = tclTrackerFactory.getIfcTracker(arrayUID)
                                              .getNumericConstant("chsize_mb")
                                              .longValue();

            if (chSize == Long.MAX_VALUE)
            {
                // The default is used as it is, with no unit conversion, unlike the constant in
                // the other branch.
                chSize = TPDStorageArray.DEFAULT_CHSIZE;
            }
            else
            {
                //The chsize_mb constant is in MB so we need to convert it
                chSize = TPDCapacityUnit.B.valueOf( chSize, TPDCapacityUnit.MB );
            }

            // Chunk count times chunk size in bytes; the multiplication is plain long arithmetic.
            temp = Long.valueOf(chunks * chSize);
        } else
        if (simpleAttrib.isType("TPDDiskIdToInt")) {

            temp = xlatUtil.getDiskID(dataList, simpleAttrib);

        } else if (simpleAttrib.isType("TPDDiskPosToInt")) {

            temp = xlatUtil.getDiskPos(dataList, simpleAttrib);

        } else if (simpleAttrib.isType("TPDCageIdToLong")) {

            temp = xlatUtil.getCageID(dataList, simpleAttrib);

        } else if (simpleAttrib.isType("TPDConnectedToArray")) {

            temp = xlatUtil.getDeviceConn(dataList, simpleAttrib);

        } else if (simpleAttrib.isType("TPDLpidToString")) {

            // A null lpid leaves temp null, so the setter is skipped instead of receiving null.
            TPDLpid lpid = xlatUtil.getLpid(dataList, simpleAttrib);

            if (lpid != null)
            {
                temp = lpid.toString();
            }

        } else if (simpleAttrib.isType("TPDReverseBoolean")) {

            // Inverts the boolean read from the data before it is passed to the setter.
            temp = Boolean.valueOf(!xlatUtil.getBoolean(dataList, simpleAttrib));

        }
        else if (simpleAttrib.isType("TPDDiskLoopFlagToDisabled"))
        {
            // Read with the as-is flag; only the exact string "-" gives TRUE, and null or any
            // other text gives FALSE.
            String flag = xlatUtil.getString(dataList, simpleAttrib, true) ;
            if ( flag != null &&
                 flag.equals("-"))
            {
                temp = Boolean.TRUE;
            }
            else
            {
                temp = Boolean.FALSE;
            }

        } else
        if (simpleAttrib.isType("TPDDiskLoopFlagToPrimary")) {

            // Only the exact string "*" gives TRUE; this read uses the two-argument getString,
            // without the as-is flag.
            String flag = xlatUtil.getString(dataList, simpleAttrib);

            if ( flag != null &&
                 flag.equals("*"))
            {
                temp = Boolean.TRUE;
            } else {
                temp = Boolean.FALSE;
            }

        } else if (simpleAttrib.isType("TPDHostIdToInt")) {

            temp = xlatUtil.getHostID(dataList, simpleAttrib);

        } else if (simpleAttrib.isType("TPDRecurrenceStringToRangeList")) {

            temp = xlatUtil.getRecurrenceRanges(dataList, simpleAttrib);

        } else if (simpleAttrib.isType("TPDArrayUpgradeTimeFrame")) {

            // Declared outside the try so the warning can show the string that failed.
            String tempStr = null;

            try {

                tempStr = xlatUtil.getString(dataList, simpleAttrib, true);
                // Any exception while reading or converting falls back to NA, so this branch
                // always produces a value.
                temp = TPDArrayUpgradeTimeFrame.NA.valueOf(tempStr, TPDArrayUpgradeTimeFrame.NA);

            } catch (Exception e) {

                logger.warn("Enum TPDArrayUpgradeTimeFrame not found for constant: " + tempStr);

                temp = TPDArrayUpgradeTimeFrame.NA;
            }

        } else {

            // An unknown type name is logged and leaves temp null, so no setter call follows.
            logger.error(5, ipAddress + ":" + simpleAttrib.ifcName + ":"
                            + simpleAttrib.ifcPropName + " Unsupported Type " + simpleAttrib.type);
        }

        // Wraps the value for Method.invoke; null means no setter call.
        if (temp != null) { return new Object[] { temp }; }

        return null;
    }

    /**
     * Chooses the xlatUtil reader that matches the setter's parameter class; a class not listed
     * returns null, so that setter is skipped.
     */
    private Object getDefaultValue(Class param, ArrayList dataList, TPDXmlSimpleAttributes simpleAttrib)
    {
        // Strings respect the element's stringAsIs setting; the other readers take no such flag.
        if (param.equals(String.class))
        {
            return xlatUtil.getString(dataList, simpleAttrib, simpleAttrib.stringAsIs);
        }

        // Both boolean and Boolean are accepted, but the other numeric branches match only
        // primitives, so a setter taking Long or Integer gets null here.
        if (param.equals(boolean.class) || param.equals(Boolean.class)) {

            return xlatUtil.getBoolean(dataList, simpleAttrib);

        } else if (param.equals(long.class)) {

            return xlatUtil.getLong(dataList, simpleAttrib);

        } else if (param.equals(int.class)) {

            return xlatUtil.getInteger(dataList, simpleAttrib);

        } else if (param.equals(short.class)) {

            return xlatUtil.getShort(dataList, simpleAttrib);

        } else if (param.equals(double.class)) {

            return xlatUtil.getDouble(dataList, simpleAttrib);

        } else if (param.equals(float.class)) {

            return xlatUtil.getFloat(dataList, simpleAttrib);

        } else if (param.equals(Calendar.class)) {

            // Calendar values are built in the translator's current time zone.
            return xlatUtil.getCalendar(dataList, simpleAttrib, timeZone);

        } else if (param.equals(TPDVersion.class)) {

            return xlatUtil.getVersion(dataList, simpleAttrib);

        } else if (param.equals(TPDLpid.class)) {

            return xlatUtil.getLpid(dataList, simpleAttrib);

        } else if (param.isEnum()) {

            // Enums are stored as integers and mapped to a constant by getEnum; any failure is
            // logged and gives null.
            int e = xlatUtil.getInteger(dataList, simpleAttrib);

            try {

                return getEnum(param, e, simpleAttrib.mapListName);

            } catch (Exception ex) {

                logger.warn(5, ipAddress + ":" + simpleAttrib.ifcName + ":"
                               + simpleAttrib.ifcPropName + " Failed to create enum.", ex);

                return null;
            }
        }
        else
        {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private Object getEnum(Class enumCls, int enumValue, String mapListName) throws Exception
    {
        if (mapListName != null) {

            Map<Integer, Integer> sys2ui = tclTrackerFactory.getXlatTracker(arrayUID)
                                                            .getSys2uiTypes(mapListName);

            // A named map that is missing or empty gives null at once, so no enum is set.
            if (sys2ui == null || sys2ui.isEmpty()) { return null; }

            // A value that is not a key is used unchanged.
            if (sys2ui.containsKey(enumValue)) {

                enumValue = sys2ui.get(enumValue).intValue();
            }
        }

        Method enumMethod = null;

        try {

            // getMethod finds only public methods; the method is invoked with a null target, so it
            // must be static.
            enumMethod = enumCls.getMethod("getState", int.class);

        } catch (NoSuchMethodException ex) {

            // No lookup method, fall back to the constant's ordinal
            enumMethod = null;
        }

        if (enumMethod != null) {

            return enumMethod.invoke(null, enumValue);

        } else {
            // An ordinal outside the constants array throws ArrayIndexOutOfBoundsException, which
            // getDefaultValue catches and logs as a failed enum.
            return enumCls.getEnumConstants()[enumValue];
        }
    }

    private void setTypeXlat(Object obj, ArrayList list, String mainIfcName, Element classElem)
    {
        // Same pass shape as setSimple, for property-typexlat children.
        Iterator<?> typeProps = classElem.elementIterator("property-typexlat");

        if (typeProps != null) {

            while (typeProps.hasNext()) {

                Element elem = (Element) typeProps.next();

                if (!TPDXmlUtil.isValidVersion(elem, version)) { continue; }

                setTypeXlatProperty(obj, list, mainIfcName, elem);
            }
        }
    }

    /**
     * Maps a raw number to one or more TPDXlatType entries from a named list and passes them to
     * the setter by name.
     */
    private void setTypeXlatProperty(Object object, ArrayList list, String mainIfcName, Element propElem)
    {
        TPDXmlXlatAttributes xlatAttrib = TPDXmlXlatAttributes.make(propElem);

        if (logger.isDebugEnabled()) {
            logger.debug(ipAddress + ": " + xlatAttrib.toString());
        }

        ArrayList dataList = getMainList(list, xlatAttrib, mainIfcName);

        if (dataList == null) {

            logger.warn(5, ipAddress + ": setTypeXlatProperty : Failed to get data list " + xlatAttrib.listName);
            return;
        }

        // The xlat list is requested with the negation of stringAsIs.
        List<TPDXlatType> availXlats =
            tclTrackerFactory.getXlatTracker(arrayUID).getXlats(xlatAttrib.xlatListName, !xlatAttrib.stringAsIs);

        if (availXlats == null)
        {
            logger.error(5, ipAddress + ": setTypeXlatProperty : Failed to get xlat map for a "
                            + xlatAttrib.xlatListName);
            return;
        }

        // Read as BigInteger so that bit tests work on values of any width.
        BigInteger intType = xlatUtil.getBigInteger(dataList, xlatAttrib);

        ArrayList<TPDXlatType> types = new ArrayList<TPDXlatType>();

        for (TPDXlatType xlat : availXlats) {

            // In bitmap mode every entry whose ID shares a bit with the value is collected: a
            // value of 5 (binary 101) with IDs 1, 2 and 4 gives 1 and 4. Otherwise only the first
            // entry with an equal ID is taken.
            if (xlatAttrib.bitmap) {

                if (!intType.and(xlat.getID()).equals(BigInteger.ZERO))
                {
                    types.add(xlat);
                }
            } else {

                if (intType.equals(xlat.getID())) {

                    types.add(xlat);
                    break;
                }

            }
        }

        Object methodParam[] = null;

        // No matching entry leaves methodParam null, so the setter is not called.
        if ( types.size() != 0 )
        {
            methodParam = new Object[ 1 ];

            // An array property gets every match as TPDXlatType[]; otherwise only the first match
            // is passed, even in bitmap mode.
            if ( xlatAttrib.array )
            {
                TPDXlatType[] temp = new TPDXlatType[ types.size() ];
                types.toArray( temp );
                methodParam[ 0 ] = temp;
            }
            else
            {
                methodParam[ 0 ] = types.get( 0 );
            }
        }

        if ( methodParam != null )
        {
            // Found by name through the String overload, which logs a missing setter.
            invokeMethod(object, methodParam, xlatAttrib.methodName);
        }
    }

    private void setComplex(Object obj, ArrayList list, Element classElem)
    {
        // Same pass shape, for property-complex children.
        Iterator<?> complexProps = classElem.elementIterator("property-complex");

        if (complexProps != null) {

            while (complexProps.hasNext()) {

                Element elem = (Element) complexProps.next();

                if (!TPDXmlUtil.isValidVersion(elem, version)) { continue; }

                setComplexProperty(obj, list, elem);
            }
        }
    }

    /**
     * Creates a sub-object of the setter's parameter type, fills it from the data using the
     * property element itself as its mapping, and passes it to the top object's setter.
     */
    private void setComplexProperty(Object topObject, ArrayList list, Element propElem)
    {
        TPDXmlComplexAttributes complexAttrib = TPDXmlComplexAttributes.make(propElem);

        // An optional condition reads one value and compares it with the expected value; a
        // mismatch skips the whole property silently.
        if ( complexAttrib.condition != null )
        {
            ArrayList condList = getMainList(list, complexAttrib.condition);

            String temp = xlatUtil.getString(condList, complexAttrib.condition);

            if ( !TPDStringUtil.nonNullEquals(temp, complexAttrib.condition.value) )
            {
                return;
            }
        }

        ArrayList dataList = null;

        // A new data list is taken only when both the list name and the main interface are given;
        // otherwise the sub-object reads the same list as its parent.
        if ( complexAttrib.listName != null && complexAttrib.mainIfcName != null)//We have a new main list
        {
            dataList = xlatUtil.getArray( list, complexAttrib.mainIfcName, complexAttrib.listName );
        }
        else
        {
            dataList = list;
        }

        // A null or empty list skips the property without any log.
        if (dataList == null || dataList.size() == 0)
        {
            return;// No data to process
        }

        Class topObjClass = topObject.getClass();
        Method method = classMethodTracker.findMethod(topObjClass, complexAttrib.methodName);

        if (method == null) {

            logger.warn(5, ipAddress + ": Failed to find " + topObjClass.getName() + "." + complexAttrib.methodName);
            return;
        }

        Class paramClass = classMethodTracker.findMethodParamClass(method);

        if (paramClass == null) {

            logger.warn(5, ipAddress + ": Only 1 param is expected for " + method.getName());
            return;
        }

        Object methodParam = null;

        try {

            // Created through newInstance, so an immutable type yields a builder that is built
            // further down.
            methodParam = newInstance(paramClass);

        } catch (Exception ex) {

            logger.warn(5, ipAddress + " : " + ex.getMessage(), ex);
            return;
        }

        // noClass is true, so property-class children of this element are not processed for the
        // sub-object, while list properties still are.
        setObjectProperties(methodParam, dataList, complexAttrib.mainIfcName, propElem, true, false);

        //If the instance is a builder for an immutable class then it needs to be built
        methodParam = XmlObjectTranslator.buildIfBuilder(methodParam);

        invokeMethod(topObject, methodParam, method);
    }

    private void setClass(Object obj, ArrayList list, Element classElem)
    {
        // Same pass shape, for property-class children.
        Iterator<?> classProps = classElem.elementIterator("property-class");

        if (classProps != null) {

            while (classProps.hasNext()) {

                Element elem = (Element) classProps.next();

                if (!TPDXmlUtil.isValidVersion(elem, version)) { continue; }

                setClassProperty(obj, list, elem);
            }
        }
    }

    /**
     * Builds a nested object through makeObject from the parameter class's own mapping and passes
     * it to the top object's setter.
     */
    private void setClassProperty(Object topObject, ArrayList list, Element propElem)
    {
        TPDXmlBaseAttributes classAttrib = TPDXmlBaseAttributes.make(propElem);

        if (logger.isDebugEnabled()) {
            logger.debug(ipAddress + ": " + classAttrib.toString());
        }

        // A list name of MAIN keeps the parent list; otherwise the named sub-list is used, and an
        // empty result skips the property.
        ArrayList classList = getMainList(list, classAttrib);

        if (classList == null || classList.size() == 0) { return; }

        ArrayList dataList = null;

        // An interface property of "NONE" uses the class list directly; any other value selects a
        // further array inside it.
        if ( !TPDStringUtil.nonNullEquals(classAttrib.ifcPropName, "NONE") )
        {
            dataList = xlatUtil.getArray( classList, classAttrib );

            if (dataList == null || dataList.size() == 0) { return; }
        }
        else
        {
            dataList = classList;
        }

        Class topObjClass = topObject.getClass();
        Method method = classMethodTracker.findMethod(topObjClass, classAttrib.methodName);

        if (method == null) {

            logger.warn(5, ipAddress + ": Failed to find " + topObjClass.getName() + "."
                           + classAttrib.methodName);
            return;
        }

        Class paramClass = classMethodTracker.findMethodParamClass(method);

        if (paramClass == null) {

            logger.warn(5, ipAddress + ": Only 1 param is expected for " + method.getName());
            return;
        }

        // The nested object's mapping is looked up by the setter's parameter class, and makeObject
        // applies the version check and the builder step.
        Element classElem = tclMappingXmlReader.getClassElement( paramClass.getName(), false );
        Object methodParam = makeObject( paramClass, dataList, classElem);

        invokeMethod(topObject, methodParam, method);

    }

    private void setParam(Object obj, ArrayList list, String mainIfcName, Element classElem)
    {
        // Same pass shape, for property-param children.
        Iterator<?> simpleProps = classElem.elementIterator("property-param");

        if (simpleProps != null) {

            while (simpleProps.hasNext()) {

                Element elem = (Element) simpleProps.next();

                if (!TPDXmlUtil.isValidVersion(elem, version)) { continue; }

                setParamProperty(obj, list, mainIfcName, elem);
            }
        }
    }

    /**
     * Sets a value taken from a list of name/value pairs, chosen by the property's parameter name.
     */
    private void setParamProperty(Object object,
                                  ArrayList list,
                                  String mainIfcName,
                                  Element propElem)
    {
        TPDXmlParamAttributes paramAttrib = TPDXmlParamAttributes.make(propElem);
        if (logger.isDebugEnabled()) {
            logger.debug(ipAddress + ": " + paramAttrib.toString());
        }
        ArrayList dataList = getMainList( list, paramAttrib, mainIfcName );
        if (dataList == null) {
            logger.warn(5, ipAddress + ": setParamProperty : Failed to get data list " + paramAttrib.listName);
            return;
        }
        Method method = classMethodTracker.findMethod(object.getClass(), paramAttrib.methodName);
        if (method == null) {
            logger.warn(5, ipAddress + ": setParamProperty: Failed to find " + object.getClass().getName() + "."
                           + paramAttrib.methodName);
            return;
        }
        // The overload that takes a mainIfcName String and TPDXmlParamAttributes is the one called
        // here.
        Object[] methodParam = getParameter(method, dataList, mainIfcName, paramAttrib);
        if (methodParam != null) {
            invokeMethod(object, methodParam, method);
        }
    }

    @SuppressWarnings("unchecked")
    private Object[] getParameter(Method method,
                                  ArrayList dataList,
                                  String mainIfcName,
                                  TPDXmlParamAttributes paramAttrib)
    {
        ArrayList paramsList = null;

        // With a main interface, the pair list is taken from that interface by the element's
        // property name; otherwise the attributes locate it.
        if (mainIfcName != null)//We have a main interface
        {
            paramsList = xlatUtil.getArray(dataList, mainIfcName, paramAttrib.ifcPropName);
        }
        else
        {
            paramsList = xlatUtil.getArray(dataList, paramAttrib);
        }

        if ( paramsList == null ) { return null; }

        Class paramClass = classMethodTracker.findMethodParamClass( method );

        if (paramClass == null)
        {
            logger.warn(5, ipAddress + ":" + " Only 1 param is expected for " + method.getName());
            return null;
        }

        Object temp = null;

        // Scans every pair without stopping, so when a name occurs twice the last pair wins.
        // Example: [["size","10"],["mode","on"]] with paramName "size" and a long setter gives the
        // long read from "10".
        for ( int i = 0; i < paramsList.size(); i++ )
        {
            Object tempList = paramsList.get( i );

            // Entries that are not lists are logged and skipped; each pair is expected to hold the
            // name at index 0 and the value at index 1.
            if ( !( tempList instanceof ArrayList ) )
            {
                logger.warn( 5, ipAddress + ":Expected ArrayList, got " + tempList.getClass().getName() + ": "
                             + tempList.toString() );
                continue;
            }

            ArrayList paramList = (ArrayList)tempList;

            String name = paramList.get( 0 ).toString();

            if ( TPDStringUtil.nonNullEquals( name, paramAttrib.paramName ) )
            {
                String value = paramList.get( 1 ).toString();

                // Only long, String, boolean and float parameters are handled; any other type
                // leaves temp null and the setter is not called.
                if ( paramClass.equals(long.class) )
                {
                    temp = TPDTclXlatUtil.getLong(value);
                }
                if ( paramClass.equals( String.class ) )
                {
                    temp = value;
                }
                if ( paramClass.equals(boolean.class) )
                {
                    temp = TPDTclXlatUtil.getBoolean(value);
                }
                if ( paramClass.equals(float.class) )
                {
                    temp = TPDTclXlatUtil.getFloat(value);
                }
            }
        }

        if ( temp != null )
        {
            return new Object[]{ temp };
        }

        return null;
    }

    private void setList(Object obj, ArrayList list, Element classElem)
    {
        // Same pass shape, for property-list children.
        Iterator<?> listProps = classElem.elementIterator("property-list");

        if (listProps != null) {

            while (listProps.hasNext()) {

                Element elem = (Element) listProps.next();

                if (!TPDXmlUtil.isValidVersion(elem, version)) { continue; }

                setListProperty(obj, list, elem);
            }
        }
    }

    /**
     * Builds one object per entry of a data list and passes them all to a setter as one List.
     */
    private void setListProperty(Object object, ArrayList list, Element propElem)
    {
        TPDXmlListAttributes listAttrib = TPDXmlListAttributes.make(propElem);

        if (logger.isDebugEnabled()) {
            logger.debug(ipAddress + ": " + listAttrib.toString());
        }

        int startIndex = 0;

        // With multiple lists the given list already holds the entries, and the interface index
        // from the tracker becomes the first entry processed; otherwise the named list is fetched
        // and processing starts at 0.
        if (listAttrib.multLists) {

            //Get the index of the current entry
            startIndex = tclTrackerFactory.getIfcTracker(arrayUID)
                                          .getInterfaceIndex(listAttrib.ifcName, listAttrib.listName);
        }

        ArrayList listList = null;
        if (listAttrib.multLists) {

            listList = list;

        } else {

            listList = xlatUtil.getArray(list, new TPDTclBasicAttributes(listAttrib.ifcName, listAttrib.listName));
        }

        if (listList == null) { return; }

        // Without a mapping for the member class nothing is built and no setter is called.
        Element listClassElem = tclMappingXmlReader.getClassElement(listAttrib.className, false);
        if (listClassElem == null) { return; }

        Class listClass = null;
        try {

            listClass = classMethodTracker.findClass(listAttrib.className);

        } catch (Exception ex) {

            // A lookup failure is logged, but the loop below still runs with listClass left null.
            logger.error(5, ipAddress + ": Failed to create class " + listAttrib.className);
        }

        List<Object> methodParam = new ArrayList<Object>();

        // Entries are built one by one; a failure on one entry is logged and skipped, so the
        // others are still collected.
        for (int i = startIndex; i < listList.size(); i++)
        {
            try
            {
                ArrayList objList = (ArrayList) listList.get(i);
                Object listObj = makeObject(listClass, objList, listClassElem);

                // makeObject returns null for a version mismatch or failure; such entries are left
                // out of the list.
                if (listObj == null) { continue; }

                // The index is the entry's position in listList, including the start offset: with
                // startIndex 2 the first object built gets index 2.
                setAutoIndex( listObj, listClassElem, i );

                methodParam.add(listObj);
            }
            catch ( ClassCastException cex )
            {
                // The offending entry is read again only for the log message.
                Object actual = listList.get(i);
                logger.error(5, ipAddress + ": Failed to cast to ArrayList while processing: "
                                + listAttrib.toString() + ", data was " + actual);

            }
            catch (Exception ex)
            {
                logger.error(5, ipAddress + ": Failed to create instance while processing "
                        + listAttrib.toString() + ", class was " + listClass);
            }
        }

        // The collected List is passed as a single argument; with no objects the setter is not
        // called.
        if ( methodParam.size() != 0 )
        {
            invokeMethod(object, methodParam, listAttrib.methodName);
        }
    }

    /**
     * If the member mapping has a property-autoindex child valid for this version, the entry's
     * position is passed as an Integer to the setter named by its method-name attribute.
     */
    private void setAutoIndex( Object object, Element element, int index )
    {
        Element indexElem = element.element( "property-autoindex" );
        if ( indexElem != null )
        {
            if ( !TPDXmlUtil.isValidVersion( indexElem, version ) ) { return; }
            invokeMethod( object, Integer.valueOf( index ), indexElem );
        }
    }

    private void setListSimple(Object obj, ArrayList list, Element classElem)
    {
        // Same pass shape, for property-list-simple children.
        Iterator<?> listProps = classElem.elementIterator("property-list-simple");

        if (listProps != null) {

            while (listProps.hasNext()) {

                Element elem = (Element) listProps.next();

                if (!TPDXmlUtil.isValidVersion(elem, version)) { continue; }

                setListSimpleProperty(obj, list, elem);
            }
        }
    }

    /**
     * Collects plain values, converted by the member type, into one List passed to a setter.
     */
    private void setListSimpleProperty(Object object,
                                       ArrayList list,
                                       Element propElem)
    {
        TPDXmlListSimpleAttributes listAttrib = TPDXmlListSimpleAttributes.make(propElem);

        if (logger.isDebugEnabled()) {
            logger.debug(ipAddress + ": " + listAttrib.toString());
        }


        ArrayList dataList = getMainList(list, listAttrib);
        if (dataList == null) {
            logger.warn(5, ipAddress + ": setListSimpleProperty : Failed to get data list " + listAttrib.ifcName + "."
                           + listAttrib.listName);
            return;
        }

        List<Object> methodParam = new ArrayList<Object>();

        // A positive listSize reads that many values starting at the property, never as-is;
        // otherwise one string is read and split on single spaces, so "1 2 3" with memberType Long
        // gives three Long values.
        if ( listAttrib.listSize > 0 )
        {
            //We can find all values using just the listSize and startIndex
            List<String> values = xlatUtil.getStringListStartingAt( dataList,
                                                                    listAttrib.ifcName,
                                                                    listAttrib.ifcPropName,
                                                                    false /*NEVER as is*/,
                                                                    listAttrib.listSize );
            for (String value : values)
            {
                Object listObj = getSimpleValue(listAttrib.memberType, value);
                methodParam.add(listObj);
            }
        }
        else
        {
            String values = xlatUtil.getString( dataList,
                                                listAttrib,
                                                listAttrib.stringAsIs /*Get value "AS IS"*/ );

            // A missing value is logged only at debug level, and the setter is not called.
            if ( values == null )
            {
                logger.debug( ipAddress + ": Failed to get list values "
                                + listAttrib.ifcName + "." + listAttrib.listName
                                + "." + listAttrib.ifcPropName );
                return;
            }

            String[] separated = values.split(" ");
            for (String value : separated)
            {
                Object listObj = getSimpleValue(listAttrib.memberType, value);
                methodParam.add(listObj);
            }
        }

        if ( methodParam.size() != 0 )
        {
            invokeMethod( object, methodParam, listAttrib.methodName );
        }
    }

    /**
     * Converts one string by a type name matched ignoring case; an unknown or null type name
     * returns the string unchanged.
     */
    private Object getSimpleValue( String param, String value )
    {
        if ( TPDStringUtil.nonNullEqualsIgnoreCase( param, "Long" ) )
        {
            return TPDTclXlatUtil.getLong( value );
        }

        if ( TPDStringUtil.nonNullEqualsIgnoreCase( param, "Integer" ) )
        {
            return TPDTclXlatUtil.getInteger(value);
        }

        if ( TPDStringUtil.nonNullEqualsIgnoreCase( param, "Short" ) )
        {
            return TPDTclXlatUtil.getShort(value);
        }

        if ( TPDStringUtil.nonNullEqualsIgnoreCase( param, "DoubleToLong" ) )
        {
            return TPDTclXlatUtil.getLongFromDouble(value);
        }

        if ( TPDStringUtil.nonNullEqualsIgnoreCase( param, "Double" ) )
        {
            return TPDTclXlatUtil.getDouble(value);
        }

        return value;
    }

    /**
     * Sets all the properties on an object given the data list and the classElement that
     * describes how it should be done
     *
     * @param object - The object to process
     * @param list - The list of data to process
     * @param mainIfcName - The interface the simple list tags are for (can be null)
     * @param classElem - The element describing how to process the data for this object type
     * @param noClass - true if classes should NOT be handled
     * @param noList - true if lists should NOT be handled
     */
    private void setObjectProperties(Object object,
                                     ArrayList list,
                                     String mainIfcName,
                                     Element classElem,
                                     boolean noClass,
                                     boolean noList)
    {
        // Passes run in this order, so when two passes call the same setter the later one wins;
        // noClass drops the class pass and noList drops both list passes.
        setSimple(object, list, mainIfcName, classElem);
        setTypeXlat(object, list, mainIfcName, classElem);
        setComplex(object, list, classElem);

        if ( !noClass )
        {
            setClass(object, list, classElem);
        }

        setParam(object, list, mainIfcName, classElem);

        if ( !noList )
        {
            setList(object, list, classElem);

            setListSimple( object, list, classElem );
        }
    }

    /**
     * Uses each property's own interface name, with no main interface override.
     */
    private ArrayList getMainList(ArrayList list, TPDXmlBaseAttributes baseAttr)
    {
        return getMainList( list, baseAttr, null );
    }

    /**
     * Retrieves the main list for the interface for any list processing
     *
     * @param list - The list of data to process
     * @param mainIfcName - Use this interface name if not null
     * @param baseAttr - attributes to determine how to find the main list
     * @return The main data list, or null if it could not be found
     */
    private ArrayList getMainList(ArrayList list, TPDXmlBaseAttributes baseAttr, String mainIfcName )
    {
        // The list name MAIN returns the given list itself; otherwise a non-null mainIfcName
        // replaces the attribute's interface name in the lookup.
        if (TPDStringUtil.nonNullEquals(baseAttr.listName, "MAIN")) { return list; }

        if (mainIfcName != null) {

            return xlatUtil.getArray(list, mainIfcName, baseAttr.listName);

        } else {

            return xlatUtil.getArray(list, baseAttr.ifcName, baseAttr.listName);

        }
    }

    /**
     * Takes the setter name from the element's method-name attribute and wraps the single argument
     * in an array.
     */
    private void invokeMethod(Object object, Object methodParam, Element element)
    {
        Object methodParams[] = { methodParam };
        String methodName = element.attributeValue("method-name");

        invokeMethod(object, methodParams, methodName);
    }

    /**
     * Wraps one argument, such as a List or a single TPDXlatType, so that it reaches the setter as
     * one parameter.
     */
    private void invokeMethod(Object object, Object methodParam, String methodName)
    {
        Object methodParams[] = { methodParam };

        invokeMethod(object, methodParams, methodName);

    }

    /**
     * Looks the setter up by name on the runtime class; a missing setter is logged and the call is
     * dropped.
     */
    private void invokeMethod(Object object, Object[] methodParam, String methodName)
    {
        Class objectClass = object.getClass();

        Method method = classMethodTracker.findMethod(objectClass, methodName);

        if (method == null) {

            logger.warn(5, ipAddress + ": Failed to find " + objectClass.getName() + "." + methodName);

            return;
        }

        invokeMethod(object, methodParam, method);

    }

    /**
     * Wraps the single argument for a setter that was already resolved.
     */
    private void invokeMethod(Object object, Object methodParam, Method method)
    {
        Object methodParams[] = { methodParam };

        invokeMethod(object, methodParams, method);
    }

    /**
     * Every setter call ends here; any exception is logged and not rethrown, so one failing setter
     * does not stop the other properties.
     */
    private void invokeMethod(Object object, Object[] methodParam, Method method)
    {
        String className = object.getClass().getName();

        try {

            // Method.invoke throws IllegalArgumentException when the argument type does not fit,
            // and InvocationTargetException when the setter itself throws.
            method.invoke(object, methodParam);

        } catch (Exception ex) {

            logger.warn(5, ipAddress + ": Failed to invoke " + className + "." + method.getName(), ex);
        }
    }
}
