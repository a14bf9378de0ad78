package com.zennoro.inform.comm.tcl.translator;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.comm.tcl.processor.xml.TPDXmlSimpleAttributes;
import com.zennoro.inform.comm.tcl.tracker.TPDTclInterfaceDataTracker;
import com.zennoro.inform.comm.tcl.util.SpecialCharHandler;
import com.zennoro.inform.comm.tcl.util.TPDTclBasicAttributes;
import com.zennoro.inform.data.base.DefaultValues;
import com.zennoro.inform.data.base.TPDLpid;
import com.zennoro.inform.data.base.TPDVersion;
import com.zennoro.inform.data.port.TPDDevicePos;
import com.zennoro.inform.data.task.TPDRecurrenceRange;
import com.zennoro.inform.util.TPDStringUtil;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Static helpers that resolve an interface property name to a positional index through the tracker
 * and read the typed value at that index; lookups that fail log a warning and return the type's
 * sentinel (null, -1 or false) instead of throwing.
 */
public abstract class TclXlatUtil
{
    private static Logger logger = Logger.getLogger ( TclXlatUtil.class );

    /* ================================ TclObjectList ================================ */

    /**
     * Package-private variant of {@link #getObjectList(TPDTclInterfaceDataTracker, TclObjectList, String, String)} which accepts a {@link TPDTclBasicAttributes} instance instead of separate {@code ifcName} and {@code ifcPropName}
     * properties. This implementation just chains into {@link #getObjectList(TPDTclInterfaceDataTracker, TclObjectList, String, String)}.
     *
     */
    static TclObjectList getObjectList( TPDTclInterfaceDataTracker ifcTracker, TclObjectList objectList, TPDTclBasicAttributes tclBasic )
    {
        return getObjectList ( ifcTracker, objectList, tclBasic.ifcName, tclBasic.ifcPropName );
    }

    /**
     * Get the {@link TclObjectList} at the provided {@code ifcName}:{@code ifcPropName} locator (as provided by the {@link TPDTclInterfaceDataTracker}) from {@code objectList}. If no properly configure mapping is found, {@code null} is returned.
     *
     */
    public static TclObjectList getObjectList( TPDTclInterfaceDataTracker ifcTracker, TclObjectList objectList, String ifcName, String propName )
    {
        int index = ifcTracker.getInterfaceIndex ( ifcName, propName );
        return index == -1 ? null : objectList.getList ( index );
    }


    /**
     * Get the {@link TclObjectList} at the provided {@code ifcName}:{@code ifcPropName} locator (as provided by the {@link TPDTclInterfaceDataTracker}) from {@code objectsList}. If no properly configure mapping is found, {@code
     * null} is returned.
     *
     */
    static TclObjectList getObjectList( TPDTclInterfaceDataTracker ifcTracker, List<TclObjectList> objectsList, String ifcName, String propName )
    {
        int index = ifcTracker.getInterfaceIndex ( ifcName, propName );
        // Unlike the single-list overloads, an index past the end of the list also yields null
        // instead of throwing.
        return index == -1 || index >= objectsList.size () ? null : objectsList.get ( index );
    }

    /* ================================ TclObjectList List ================================ */

    /**
     * Package-private variant of {@link #getObjectLists(TPDTclInterfaceDataTracker, TclObjectList, String, String)} which accepts a {@link TPDTclBasicAttributes} instance instead of separate {@code ifcName} and {@code ifcPropName}
     * properties. This implementation just chains into {@link #getObjectLists(TPDTclInterfaceDataTracker, TclObjectList, String, String)}.
     *
     */
    static List<TclObjectList> getObjectLists( TPDTclInterfaceDataTracker ifcTracker, TclObjectList objectList, TPDTclBasicAttributes tclBasic )
    {
        return getObjectLists ( ifcTracker, objectList, tclBasic.ifcName, tclBasic.ifcPropName );
    }

    /**
     * Get the {@link TclObjectList} list at the provided {@code ifcName}:{@code ifcPropName} locator (as provided by the {@link TPDTclInterfaceDataTracker}) from {@code objectList}. If no properly configure mapping is found, {@code
     * null} is returned.
     *
     */
    public static List<TclObjectList> getObjectLists( TPDTclInterfaceDataTracker ifcTracker, TclObjectList objectList, String ifcName, String propName )
    {
        int index = ifcTracker.getInterfaceIndex ( ifcName, propName );
        return index == -1 ? null : objectList.getLists ( index );
    }

    /**
     * Get the {@link TclObjectList} list at the provided {@code ifcName}:{@code ifcPropName} locator (as provided by the {@link TPDTclInterfaceDataTracker}) from {@code objectsList}. If no properly configure mapping is found, {@code
     * null} is returned.
     *
     */
    static List<TclObjectList> getObjectLists( TPDTclInterfaceDataTracker ifcTracker, List<TclObjectList> objectsList, String ifcName, String propName )
    {
        int index = ifcTracker.getInterfaceIndex ( ifcName, propName );
        if ( index == -1 )
        {
            return null;
        }
        // A null entry at the index yields null.
        TclObjectList list = objectsList.get ( index );
        return list == null ? null : list.getLists ();
    }

    /**
     * Get a list of consecutive {@link TclObjectList} indexes for the provided starting {@code startPropName}. If no valid mapping can be found, {@code null} is returned.
     *
     */
    public static List<TclObjectList> getObjectListsStartingAt( TPDTclInterfaceDataTracker ifcTracker, TclObjectList objectList, String ifcName, String startPropName )
    {
        try
        {
            List<TclObjectList> lists = new ArrayList <> ();
            int index = ifcTracker.getInterfaceIndex ( ifcName, startPropName );
            if ( index == -1 )
            {
                return null;
            }
            // Collects every element from the start property to the end of the list, so the result
            // covers the named property and all that follow it.
            for ( ; index < objectList.getPropertiesCount (); index++ )
            {
                lists.add ( objectList.getList ( index ) );
            }
            return lists;
        }
        catch ( Exception ex )
        {
            logger.warn ( 5, ifcTracker.getIpAddress () + ":" + "getObjectListsStartingAt():" + ifcName + ":" + startPropName + ":" + ex.getClass ().getSimpleName () + ":" + ex.getMessage () );
            logger.debug ( "Failed to get lists", ex );
            return null;
        }
    }

    /* ================================ String List ================================ */

    /**
     * Get a list of {@code size} consecutive {@link String} values starting at the index which corresponds to the provided {@code ifcName} and {@code ifcPropName}. Returns {@code null} if {@code size} is not positive or on
     * error.
     *
     */
    static List<String> getStringListStartingAt( TPDTclInterfaceDataTracker ifcTracker, TclObjectList list, String ifcName, String propName, boolean noCheck, int size )
    {
        try
        {
            int startIndex = ifcTracker.getInterfaceIndex ( ifcName, propName );
            // size is checked after the lookup; a non-positive size returns null.
            if ( size <= 0 )
            {
                return null;
            }
            List<String> stringList = new ArrayList <> ( size );
            for ( int i = 0; i < size; i++ )
            {
                // Elements are read at consecutive indexes from the start property, e.g. start 4
                // and size 3 read indexes 4, 5 and 6.
                stringList.add ( list.getString ( i + startIndex, !noCheck, false ) );
            }
            return stringList;
        }
        catch ( Exception ex )
        {
            logger.warn ( 5, ifcTracker.getIpAddress () + ":" + "getStringListStartingAt1():" + ifcName + ":" + propName + ":" + ex.getClass ().getSimpleName () + ":" + ex.getMessage () );
            logger.debug ( "Failed to get string list", ex );
            return null;
        }
    }

    /**
     * Get a list of {@link String} for the provided {@code TclObjectList list} using the supplied {@code ifcName} and {@code ifcProp} definition from the {@link TPDTclInterfaceDataTracker}. This variant will populate warning
     * log messages on error.
     *
     */
    public static List<String> getStringList( TPDTclInterfaceDataTracker ifcTracker, TclObjectList list, String ifcName, String propName )
    {
        return getStringList ( ifcTracker, list, ifcName, propName, false );
    }

    /**
     * Get a list of {@link String} for the provided {@code TclObjectList list} using the supplied {@code ifcName} and {@code ifcProp} definition from the {@link TPDTclInterfaceDataTracker}. This variant's only difference is
     * that {@code quiet} can be set to {@code true} to not populate warning log messages on error.
     *
     */
    public static List<String> getStringList( TPDTclInterfaceDataTracker ifcTracker, TclObjectList list, String ifcName, String propName, boolean quiet )
    {
        try
        {
            int index = ifcTracker.getInterfaceIndex ( ifcName, propName );
            if ( index == -1 )
            {
                return null;
            }
            TclObjectList sublist = list.getList ( index );

            // A missing sublist gives an empty list, while a missing mapping gives null, so
            // callers can tell the two apart.
            List<String> strings = new ArrayList <> ( sublist == null ? 0 : sublist.getPropertiesCount () );
            if ( sublist != null )
            {
                List<TclObjectList> tclObjectLists = sublist.getListsFromListProperties ();
                tclObjectLists.forEach ( tclObjectList -> strings.add ( tclObjectList.toStringNoOpenClose () ) );
            }
            return strings;
        }
        catch ( Exception ex )
        {
            // quiet only suppresses logging; the result on error is null either way.
            if ( !quiet )
            {
                logger.warn ( 5, ifcTracker.getIpAddress () + ":" + "getStringList1():" + ifcName + ":" + propName + ":" + ex.getClass ().getSimpleName () + ":" + ex.getMessage () );
                logger.debug ( "Failed to get string list", ex );
            }
            return null;
        }
    }

    /**
     * Get a list of {@link String} from the inner {@link TclObjectList} which correlates to the provided {@code ifcName} and {@code ifcPropName} which resides in {@code objectsList}.
     */
    public static List<String> getStringList( TPDTclInterfaceDataTracker ifcTracker, List<TclObjectList> objectsList, String ifcName, String propName )
    {
        TclObjectList objectList = getObjectList ( ifcTracker, objectsList, ifcName, propName );
        return objectList != null ? objectList.getStringList ( false ) : null;
    }

    /* ================================ String ================================ */

    /**
     * Package-private variant of {@link #getString(TPDTclInterfaceDataTracker, TclObjectList, String, String)} which accepts a {@link TPDTclBasicAttributes} instance instead of separate {@code ifcName} and {@code ifcPropName} properties.
     * This implementation just chains into {@link #getString(TPDTclInterfaceDataTracker, TclObjectList, String, String)}.
     *
     */
    static String getString( TPDTclInterfaceDataTracker ifcTracker, TclObjectList list, TPDTclBasicAttributes tclBasic )
    {
        return getString ( ifcTracker, list, tclBasic.ifcName, tclBasic.ifcPropName );
    }

    /**
     * Package-private variant of {@link #getString(TPDTclInterfaceDataTracker, TclObjectList, String, String, boolean, boolean)} which accepts a {@link TPDTclBasicAttributes} instance instead of separate {@code ifcName} and {@code ifcPropName} properties
     * along with the method's other {@code boolean} arguments. This implementation just chains into {@link #getString(TPDTclInterfaceDataTracker, TclObjectList, String, String, boolean, boolean)}.
     *
     */
    static String getString( TPDTclInterfaceDataTracker ifcTracker, TclObjectList list, TPDTclBasicAttributes tclBasic, boolean doNotValidate, boolean escape )
    {
        return getString ( ifcTracker, list, tclBasic.ifcName, tclBasic.ifcPropName, doNotValidate, escape );
    }

    /**
     * Get a {@link String} from the inner {@link TclObjectList} which correlates to the provided {@code ifcName} and {@code ifcPropName}.
     *
     */
    public static String getString( TPDTclInterfaceDataTracker ifcTracker, TclObjectList list, String ifcName, String propName )
    {
        return getString ( ifcTracker, list, ifcName, propName, false, false );
    }

    /**
     * Get a {@link String} from the inner {@link TclObjectList} which correlates to the provided {@code ifcName} and {@code ifcPropName}. The extra {@code doNotValidate} and {@code escape} arguments, if {@code true}, allow
     * control of validation and the ability to request that the string be escaped.
     *
     */
    public static String getString( TPDTclInterfaceDataTracker ifcTracker, TclObjectList list, String ifcName, String propName, boolean doNotValidate, boolean escape )
    {
        try
        {
            int index = ifcTracker.getInterfaceIndex ( ifcName, propName );
            // A missing mapping or a read failure both give null; the boolean arguments only
            // matter once the index is found.
            return index != -1 ? list.getString ( index, !doNotValidate, escape ) : null;
        }
        catch ( Exception ex )
        {
            logger.warn ( 5, ifcTracker.getIpAddress () + ":" + "getString1():" + ifcName + ":" + propName + ":" + ex.getClass ().getSimpleName () + ":" + ex.getMessage () );
            logger.debug ( "Failed to get string", ex );
            return null;
        }
    }

    /**
     * Package-private variant of {@link #getName(TPDTclInterfaceDataTracker, TclObjectList, String, String)} which accepts a {@link TPDXmlSimpleAttributes} instance instead of separate {@code
     * ifcName} and {@code ifcPropName} properties. This implementation just chains into {@link #getName(TPDTclInterfaceDataTracker, TclObjectList, String, String)}.
     *
     */
    static String getName( TPDTclInterfaceDataTracker ifcTracker, TclObjectList list, TPDXmlSimpleAttributes tclSimple )
    {
        return getName ( ifcTracker, list, tclSimple.ifcName, tclSimple.ifcPropName );
    }

    /**
     * Get a {@link String} name from the inner {@link TclObjectList} which corresponds to the provided {@code ifcName} and {@code ifcPropName}.
     *
     */
    public static String getName( TPDTclInterfaceDataTracker ifcTracker, TclObjectList list, String ifcName, String propName )
    {
        try
        {
            int index = ifcTracker.getInterfaceIndex ( ifcName, propName );
            return index != -1 ? list.getName ( index ) : null;
        }
        catch ( Exception ex )
        {
            logger.warn ( 5, ifcTracker.getIpAddress () + ":" + "getName1():" + ifcName + ":" + propName + ":" + ex.getClass ().getSimpleName () + ":" + ex.getMessage () );
            logger.debug ( "Failed to get name", ex );
            return null;
        }
    }

    /**
     * Package-private variant of {@link #getIpAddress(TPDTclInterfaceDataTracker, TclObjectList, String, String)} which accepts a {@link TPDTclBasicAttributes} instance instead of separate {@code ifcName} and {@code ifcPropName}
     * properties. This implementation just chains into {@link #getIpAddress(TPDTclInterfaceDataTracker, TclObjectList, String, String)}.
     *
     */
    static String getIpAddress( TPDTclInterfaceDataTracker ifcTracker, TclObjectList list, TPDTclBasicAttributes tclBasic )
    {
        return getIpAddress ( ifcTracker, list, tclBasic.ifcName, tclBasic.ifcPropName );
    }

    /**
     * Get a {@link String} ip address from the inner {@link TclObjectList} which corresponds to the provided {@code ifcName} and {@code ifcPropName}.
     *
     */
    public static String getIpAddress( TPDTclInterfaceDataTracker ifcTracker, TclObjectList list, String ifcName, String propName )
    {
        try
        {
            int index = ifcTracker.getInterfaceIndex ( ifcName, propName );
            return index != -1 ? list.getIpAddress ( index ) : null;
        }
        catch ( Exception ex )
        {
            logger.warn ( 5, ifcTracker.getIpAddress () + ":" + "getIpAddress2():" + ifcName + ":" + propName + ":" + ex.getClass ().getSimpleName () + ":" + ex.getMessage () );
            logger.debug ( "Failed to get ip address", ex );
            return null;
        }
    }

    /* ================================ Short ================================ */

    /**
     * Package-private variant of {@link #getShort(TPDTclInterfaceDataTracker, TclObjectList, String, String)} which accepts a {@link TPDTclBasicAttributes} instance instead of separate {@code ifcName} and {@code ifcPropName} properties.
     * This implementation just chains into {@link #getShort(TPDTclInterfaceDataTracker, TclObjectList, String, String)}.
     *
     */
    static short getShort( TPDTclInterfaceDataTracker ifcTracker, TclObjectList list, TPDTclBasicAttributes tclBasic )
    {
        return getShort ( ifcTracker, list, tclBasic.ifcName, tclBasic.ifcPropName );
    }

    /**
     * Get a {@code short} from the inner {@link TclObjectList} which corresponds to the provided {@code ifcName} and {@code ifcPropName}.
     *
     */
    static short getShort( TPDTclInterfaceDataTracker ifcTracker, TclObjectList list, String ifcName, String propName )
    {
        try
        {
            int index = ifcTracker.getInterfaceIndex ( ifcName, propName );
            // -1 stands for both a missing mapping and a read failure, so a real value of -1
            // cannot be told apart from them.
            return index != -1 ? list.getShort ( index ) : -1;
        }
        catch ( Exception ex )
        {
            logger.warn ( 5, ifcTracker.getIpAddress () + ":" + "getShort1():" + ifcName + ":" + propName + ":" + ex.getClass ().getSimpleName () + ":" + ex.getMessage () );
            logger.debug ( "Failed to get short", ex );
            return -1;
        }
    }

    /**
     * Package-private variant of {@link #getShortFromHex(TPDTclInterfaceDataTracker, TclObjectList, String, String)} which accepts a {@link TPDTclBasicAttributes} instance instead of separate {@code ifcName} and {@code ifcPropName} properties.
     * This implementation just chains into {@link #getShortFromHex(TPDTclInterfaceDataTracker, TclObjectList, String, String)}.
     *
     */
    static short getShortFromHex( TPDTclInterfaceDataTracker ifcTracker, TclObjectList list, TPDTclBasicAttributes tclBasic )
    {
        return getShortFromHex ( ifcTracker, list, tclBasic.ifcName, tclBasic.ifcPropName );
    }

    /**
     * Get a {@code short} from the inner {@link TclObjectList} which corresponds to the provided {@code ifcName} and {@code ifcPropName}, where the value represents a hexadecimal number.
     *
     */
    static short getShortFromHex( TPDTclInterfaceDataTracker ifcTracker, TclObjectList list, String ifcName, String propName )
    {
        try
        {
            int index = ifcTracker.getInterfaceIndex ( ifcName, propName );
            return index != -1 ? list.getShortFromHex ( index ) : -1;
        }
        catch ( Exception ex )
        {
            logger.warn ( 5, ifcTracker.getIpAddress () + ":" + "getShortFromHex1():" + ifcName + ":" + propName + ":" + ex.getClass ().getSimpleName () + ":" + ex.getMessage () );
            logger.debug ( "Failed to get hex short", ex );
            return -1;
        }
    }

    /* ================================ Integer ================================ */

    /**
     * Package-private variant of {@link #getInteger(TPDTclInterfaceDataTracker, TclObjectList, String, String)} which accepts a {@link TPDTclBasicAttributes} instance instead of separate {@code ifcName} and {@code ifcPropName} properties.
     * This implementation just chains into {@link #getInteger(TPDTclInterfaceDataTracker, TclObjectList, String, String)}.
     *
     */
    static int getInteger( TPDTclInterfaceDataTracker ifcTracker, TclObjectList list, TPDTclBasicAttributes tclBasic )
    {
        return getInteger ( ifcTracker, list, tclBasic.ifcName, tclBasic.ifcPropName );
    }

    /**
     * Get an {@code int} from the inner {@link TclObjectList} which corresponds to the provided {@code ifcName} and {@code ifcPropName}.
     *
     */
    public static int getInteger( TPDTclInterfaceDataTracker ifcTracker, TclObjectList list, String ifcName, String propName )
    {
        try
        {
            int index = ifcTracker.getInterfaceIndex ( ifcName, propName );
            return index != -1 ? list.getInteger ( index ) : -1;
        }
        catch ( Exception ex )
        {
            logger.warn ( 5, ifcTracker.getIpAddress () + ":" + "getInteger1():" + ifcName + ":" + propName + ":" + ex.getClass ().getSimpleName () + ":" + ex.getMessage () );
            logger.debug ( "Failed to get integer", ex );
            return -1;
        }
    }

    /* ================================ Long ================================ */

    /**
     * Package-private variant of {@link #getLong(TPDTclInterfaceDataTracker, TclObjectList, String, String)} which accepts a {@link TPDTclBasicAttributes} instance instead of separate {@code ifcName} and {@code ifcPropName} properties.
     * This implementation just chains into {@link #getLong(TPDTclInterfaceDataTracker, TclObjectList, String, String)}.
     *
     */
    static long getLong( TPDTclInterfaceDataTracker ifcTracker, TclObjectList list, TPDTclBasicAttributes tclBasic )
    {
        return getLong ( ifcTracker, list, tclBasic.ifcName, tclBasic.ifcPropName );
    }

    /**
     * Get a {@code long} from the inner {@link TclObjectList} which corresponds to the provided {@code ifcName} and {@code ifcPropName}.
     *
     */
    public static long getLong( TPDTclInterfaceDataTracker ifcTracker, TclObjectList list, String ifcName, String propName )
    {
        try
        {
            int index = ifcTracker.getInterfaceIndex ( ifcName, propName );
            return index != -1 ? list.getLong ( index ) : -1;
        }
        catch ( Exception ex )
        {
            logger.warn ( 5, ifcTracker.getIpAddress () + ":" + "getLong1():" + ifcName + ":" + propName + ":" + ex.getClass ().getSimpleName () + ":" + ex.getMessage () );
            logger.debug ( "Failed to get long", ex );
            return -1;
        }
    }

    /**
     * Package-private variant of {@link #getLongFromHex(TPDTclInterfaceDataTracker, TclObjectList, String, String)} which accepts a {@link TPDTclBasicAttributes} instance instead of separate {@code ifcName} and {@code ifcPropName} properties.
     * This implementation just chains into {@link #getLongFromHex(TPDTclInterfaceDataTracker, TclObjectList, String, String)}.
     *
     */
    static long getLongFromHex( TPDTclInterfaceDataTracker ifcTracker, TclObjectList list, TPDTclBasicAttributes tclBasic )
    {
        return getLongFromHex ( ifcTracker, list, tclBasic.ifcName, tclBasic.ifcPropName );
    }

    /**
     * Get a {@code long} from the inner {@link TclObjectList} which corresponds to the provided {@code ifcName} and {@code ifcPropName}, where the value represents a hexadecimal number.
     *
     */
    static long getLongFromHex( TPDTclInterfaceDataTracker ifcTracker, TclObjectList list, String ifcName, String propName )
    {
        try
        {
            int index = ifcTracker.getInterfaceIndex ( ifcName, propName );
            return index != -1 ? list.getLongFromHex ( index ) : -1;
        }
        catch ( Exception ex )
        {
            logger.warn ( 5, ifcTracker.getIpAddress () + ":" + "getLongFromHex1():" + ifcName + ":" + propName + ":" + ex.getClass ().getSimpleName () + ":" + ex.getMessage () );
            logger.debug ( "Failed to get hex long", ex );
            return -1;
        }
    }

    /**
     * Package-private variant of {@link #getBigLong(TPDTclInterfaceDataTracker, TclObjectList, String, String)} which accepts a {@link TPDTclBasicAttributes} instance instead of separate {@code ifcName} and {@code ifcPropName} properties.
     * This implementation just chains into {@link #getBigLong(TPDTclInterfaceDataTracker, TclObjectList, String, String)}.
     *
     */
    static long getBigLong( TPDTclInterfaceDataTracker ifcTracker, TclObjectList list, TPDTclBasicAttributes tclBasic )
    {
        return getBigLong ( ifcTracker, list, tclBasic.ifcName, tclBasic.ifcPropName );
    }

    /**
     * Get a {@code long} from the inner {@link TclObjectList} which corresponds to the provided {@code ifcName} and {@code ifcPropName}.
     *
     */
    public static long getBigLong( TPDTclInterfaceDataTracker ifcTracker, TclObjectList list, String ifcName, String propName )
    {
        try
        {
            int index = ifcTracker.getInterfaceIndex ( ifcName, propName );
            return index != -1 ? list.getBigLong ( index ) : -1L;
        }
        catch ( Exception ex )
        {
            logger.warn ( 5, ifcTracker.getIpAddress () + ":" + "getBigLong():" + ifcName + ":" + propName + ":" + ex.getClass ().getSimpleName () + ":" + ex.getMessage () );
            logger.debug ( "Failed to get big long", ex );
            return -1L;
        }
    }

    /* ================================ Double ================================ */

    /**
     * Package-private variant of {@link #getDouble(TPDTclInterfaceDataTracker, TclObjectList, String, String)} which accepts a {@link TPDTclBasicAttributes} instance instead of separate {@code ifcName} and {@code ifcPropName} properties.
     * This implementation just chains into {@link #getDouble(TPDTclInterfaceDataTracker, TclObjectList, String, String)}.
     *
     */
    static double getDouble( TPDTclInterfaceDataTracker ifcTracker, TclObjectList list, TPDTclBasicAttributes tclBasic )
    {
        return getDouble ( ifcTracker, list, tclBasic.ifcName, tclBasic.ifcPropName );
    }

    /**
     * Get a {@code double} from the inner {@link TclObjectList} which corresponds to the provided {@code ifcName} and {@code ifcPropName}.
     *
     */
    static double getDouble( TPDTclInterfaceDataTracker ifcTracker, TclObjectList list, String ifcName, String propName )
    {
        try
        {
            int index = ifcTracker.getInterfaceIndex ( ifcName, propName );
            // -1 stands for both a missing mapping and a read failure.
            return index != -1 ? list.getDouble ( index ) : -1;
        }
        catch ( Exception ex )
        {
            logger.warn ( 5, ifcTracker.getIpAddress () + ":" + "getDouble1():" + ifcName + ":" + propName + ":" + ex.getClass ().getSimpleName () + ":" + ex.getMessage () );
            logger.debug ( "Failed to get double", ex );
            return -1;
        }
    }

    /* ================================ Big Integer ================================ */

    /**
     * Package-private variant of {@link #getBigInteger(TPDTclInterfaceDataTracker, TclObjectList, String, String)} which accepts a {@link TPDTclBasicAttributes} instance instead of separate {@code ifcName} and {@code ifcPropName} properties.
     * This implementation just chains into {@link #getBigInteger(TPDTclInterfaceDataTracker, TclObjectList, String, String)}.
     *
     */
    static BigInteger getBigInteger( TPDTclInterfaceDataTracker ifcTracker, TclObjectList list, TPDTclBasicAttributes tclBasic )
    {
        return getBigInteger ( ifcTracker, list, tclBasic.ifcName, tclBasic.ifcPropName );
    }

    /**
     * Get a {@link BigInteger} from the inner {@link TclObjectList} which corresponds to the provided {@code ifcName} and {@code ifcPropName}.
     *
     */
    public static BigInteger getBigInteger( TPDTclInterfaceDataTracker ifcTracker, TclObjectList list, String ifcName, String propName )
    {
        try
        {
            int index = ifcTracker.getInterfaceIndex ( ifcName, propName );
            // The shared -1 constant stands for both a missing mapping and a read failure.
            return index != -1 ? list.getBigInteger ( index ) : DefaultValues.BIG_INT_NEG_1;
        }
        catch ( Exception ex )
        {
            logger.warn ( 5, ifcTracker.getIpAddress () + ":" + "getBigInteger1():" + ifcName + ":" + propName + ":" + ex.getClass ().getSimpleName () + ":" + ex.getMessage () );
            logger.debug ( "Failed to get big integer", ex );
            return DefaultValues.BIG_INT_NEG_1;
        }
    }

    /**
     * Package-private variant of {@link #getBigIntFromHex(TPDTclInterfaceDataTracker, TclObjectList, String, String)} which accepts a {@link TPDTclBasicAttributes} instance instead of separate {@code ifcName} and {@code ifcPropName} properties.
     * This implementation just chains into {@link #getBigIntFromHex(TPDTclInterfaceDataTracker, TclObjectList, String, String)}.
     *
     */
    static BigInteger getBigIntFromHex( TPDTclInterfaceDataTracker ifcTracker, TclObjectList list, TPDTclBasicAttributes tclBasic )
    {
        return getBigIntFromHex ( ifcTracker, list, tclBasic.ifcName, tclBasic.ifcPropName );
    }

    /**
     * Get a {@link BigInteger} from the inner {@link TclObjectList} which corresponds to the provided {@code ifcName} and {@code ifcPropName}, where the value represents a hexadecimal number.
     *
     */
    public static BigInteger getBigIntFromHex( TPDTclInterfaceDataTracker ifcTracker, TclObjectList list, String ifcName, String propName )
    {
        try
        {
            int index = ifcTracker.getInterfaceIndex ( ifcName, propName );
            return index != -1 ? list.getBigIntegerFromHex ( index ) : DefaultValues.BIG_INT_NEG_1;
        }
        catch ( Exception ex )
        {
            logger.warn ( 5, ifcTracker.getIpAddress () + ":" + "getBigIntFromHex1():" + ifcName + ":" + propName + ":" + ex.getClass ().getSimpleName () + ":" + ex.getMessage () );
            logger.debug ( "Failed to get hex big integer", ex );
            return DefaultValues.BIG_INT_NEG_1;
        }
    }

    /* ================================ Hex String ================================ */

    /**
     * Package-private variant of {@link #getValidHexString(TPDTclInterfaceDataTracker, TclObjectList, String, String)} which accepts a {@link TPDTclBasicAttributes} instance instead of separate {@code ifcName} and {@code ifcPropName} properties.
     * This implementation just chains into {@link #getValidHexString(TPDTclInterfaceDataTracker, TclObjectList, String, String)}.
     *
     */
    static String getValidHexString( TPDTclInterfaceDataTracker ifcTracker, TclObjectList list, TPDTclBasicAttributes tclBasic )
    {
        return getValidHexString ( ifcTracker, list, tclBasic.ifcName, tclBasic.ifcPropName );
    }

    /**
     * Get a valid hexadecimal {@link String} from the inner {@link TclObjectList} which corresponds to the provided {@code ifcName} and {@code ifcPropName}.
     *
     */
    public static String getValidHexString( TPDTclInterfaceDataTracker ifcTracker, TclObjectList list, String ifcName, String propName )
    {
        try
        {
            int index = ifcTracker.getInterfaceIndex ( ifcName, propName );
            return index != -1 ? list.getValidHexString ( index ) : null;
        }
        catch ( Exception ex )
        {
            logger.warn ( 5, ifcTracker.getIpAddress () + ":" + "getValidHexString():" + ifcName + ":" + propName + ":" + ex.getClass ().getSimpleName () + ":" + ex.getMessage () );
            logger.debug ( "Failed to get valid hex string", ex );
            return null;
        }
    }

    /* ================================ Boolean ================================ */

    /**
     * Package-private variant of {@link #getBoolean(TPDTclInterfaceDataTracker, TclObjectList, String, String)} which accepts a {@link TPDTclBasicAttributes} instance instead of separate {@code ifcName} and {@code ifcPropName} properties.
     * This implementation just chains into {@link #getBoolean(TPDTclInterfaceDataTracker, TclObjectList, String, String)}.
     *
     */
    static boolean getBoolean( TPDTclInterfaceDataTracker ifcTracker, TclObjectList list, TPDTclBasicAttributes tclBasic )
    {
        return getBoolean ( ifcTracker, list, tclBasic.ifcName, tclBasic.ifcPropName );
    }

    /**
     * Get a {@code boolean} from the inner {@link TclObjectList} which corresponds to the provided {@code ifcName} and {@code ifcPropName}.
     *
     */
    public static boolean getBoolean( TPDTclInterfaceDataTracker ifcTracker, TclObjectList list, String ifcName, String ifcPropName )
    {
        try
        {
            int index = ifcTracker.getInterfaceIndex ( ifcName, ifcPropName );
            // A missing mapping or a read failure both read as false.
            return index != -1 && list.getBoolean ( index );
        }
        catch ( Exception ex )
        {
            logger.warn ( 5, ifcTracker.getIpAddress () + ":" + "getBoolean1():" + ifcName + ":" + ifcPropName + ":" + ex.getClass ().getSimpleName () + ":" + ex.getMessage () );
            logger.debug ( "Failed to get boolean", ex );
            return false;
        }
    }

    /* ================================ Calendar ================================ */

    /**
     * Package-private variant of {@link #getCalendar(TPDTclInterfaceDataTracker, TclObjectList, String, String, TimeZone)} which accepts a {@link TPDTclBasicAttributes} instance instead of separate {@code ifcName} and
     * {@code ifcPropName} properties. This implementation just chains into {@link #getCalendar(TPDTclInterfaceDataTracker, TclObjectList, String, String, TimeZone)}.
     *
     */
    static Calendar getCalendar( TPDTclInterfaceDataTracker ifcTracker, TclObjectList list, TPDTclBasicAttributes tclBasic, TimeZone tzone )
    {
        return getCalendar ( ifcTracker, list, tclBasic.ifcName, tclBasic.ifcPropName, tzone );
    }

    /**
     * Get a {@link Calendar} from the inner {@link TclObjectList} which corresponds to the provided {@code ifcName} and {@code ifcPropName}.
     *
     */
    public static Calendar getCalendar( TPDTclInterfaceDataTracker ifcTracker, TclObjectList list, String ifcName, String ifcPropName, TimeZone tzone )
    {
        try
        {
            int index = ifcTracker.getInterfaceIndex ( ifcName, ifcPropName );
            return index != -1 ? list.getCalendar ( index, tzone ) : null;
        }
        catch ( Exception ex )
        {
            logger.warn ( 5, ifcTracker.getIpAddress () + ":" + "getCalendar1():" + ifcName + ":" + ifcPropName + ":" + ex.getClass ().getSimpleName () + ":" + ex.getMessage () );
            logger.debug ( "Failed to get calendar", ex );
            return null;
        }
    }

    /* ================================ Version ================================ */

    /**
     * Package-private variant of {@link #getVersion(TPDTclInterfaceDataTracker, TclObjectList, String, String)} which accepts a {@link TPDTclBasicAttributes} instance instead of separate {@code ifcName} and {@code ifcPropName} properties.
     * This implementation just chains into {@link #getVersion(TPDTclInterfaceDataTracker, TclObjectList, String, String)}.
     *
     */
    static TPDVersion getVersion( TPDTclInterfaceDataTracker ifcTracker, TclObjectList list, TPDTclBasicAttributes tclBasic )
    {
        return getVersion ( ifcTracker, list, tclBasic.ifcName, tclBasic.ifcPropName );
    }

    /**
     * Get a {@link TPDVersion} from the inner {@link TclObjectList} which corresponds to the provided {@code ifcName} and {@code ifcPropName}. Parsing, error checking, etc occurs in {@link #getVersion(String,
     * TPDTclInterfaceDataTracker, TclObjectList)}.
     *
     */
    static TPDVersion getVersion( TPDTclInterfaceDataTracker ifcTracker, TclObjectList list, String ifcName, String propName )
    {
        try
        {
            // The raw string goes through the validating getString without escaping.
            String value = getString ( ifcTracker, list, ifcName, propName );

            StringBuilder builder = new StringBuilder ();
            // Builds the positional form "value value {}" so the tracker-less overload reads the
            // same text as both version (index 0) and internal version (index 1), with an empty
            // patches list at index 2.
            builder.append ( value ).append ( " " ).append ( value ).append ( " {}" );
            // Passing a null tracker forces positional parsing, so isTpd stays true, the name
            // stays null and the show level stays -1.
            return TclXlatUtil.getVersion ( ifcTracker.getArrayUID (), null, new TclObjectList ( builder ) );
        }
        catch ( Exception ex )
        {
            logger.warn ( 5, ifcTracker.getIpAddress () + ":" + "getVersion1():" + ifcName + ":" + propName + ":" + ex.getClass ().getSimpleName () + ":" + ex.getMessage () );
            logger.debug ( "Failed to get version", ex );
            return null;
        }
    }

    /**
     * Get a {@link TPDVersion} from the supplied {@link TclObjectList}. If {@code ifcTracker} is not-null, it is used to look up the version properties; otherwise the list is read positionally as version, internal
     * version and patches.
     *
     */
    @Nonnull
    public static TPDVersion getVersion( String arrayUID, TPDTclInterfaceDataTracker ifcTracker, TclObjectList list )
    {
        TPDVersion.Builder version = TPDVersion.newBuilder ();

        // These defaults hold whenever no tracker is given: a TPD version with no name and show
        // level -1.
        boolean isTpd = true;
        String name = null;
        int showlevel = -1;
        if ( ifcTracker != null )
        {
            isTpd = getBoolean ( ifcTracker, list, "getversionInd", "is_tpd_version" );
            name = getString ( ifcTracker, list, "getversionInd", "name" );
            showlevel = getInteger ( ifcTracker, list, "getversionInd", "showlevel" );
        }

        String versInternal = null;
        String patches = null;
        if ( ifcTracker != null )
        {
            versInternal = getString ( ifcTracker, list, "getversionInd", "internal_version" );
        }
        else
        {
            // Without a tracker the list must hold version, internal version and patches in that
            // order; patches are only read in this branch.
            versInternal = list.getString ( 1 );
            patches = list.getString ( 2 );
        }

        String base = null;
        String build = null;
        if ( isTpd )
        {
            int index = findIndex ( versInternal, '.', 3 );
            if ( index != -1 )
            {
                base = new String ( versInternal.substring ( 0, index ) );
                build = new String ( versInternal.substring ( index + 1 ) );
            }
            else
            {
                base = versInternal;
            }
        }
        else
        {
            base = versInternal;
        }

        String vers = null;
        if ( ifcTracker != null )
        {
            vers = getString ( ifcTracker, list, "getversionInd", "version" );
        }
        else
        {
            vers = list.getString ( 0 );
        }

        String release = null;
        if ( isTpd )
        {
            int index = findIndex ( vers, '.', 3 );
            if ( index != -1 )
            {
                String temp = new String ( vers.substring ( index + 1 ) );
                if ( !Character.isDigit ( temp.charAt ( 0 ) ) )
                {
                    release = temp;
                }
            }
        }

        version.setTpd ( isTpd );
        version.setShowLevel ( showlevel );
        version.setBase ( base );
        version.setBuild ( build );
        version.setRelease ( release );

        if ( name != null )
        {
            version.setName ( name );
        }

        version.setPatches ( patches );

        version.setParentUID ( arrayUID );
        // The UID is arrayUID, then the optional name, then base, then the optional build, joined
        // by '-', e.g. "A1-3.3.1-123"; base is appended even when null.
        StringBuilder uid = new StringBuilder ( arrayUID ).append ( '-' );
        if ( name != null )
        {
            uid.append ( name ).append ( '-' );
        }
        uid.append ( base );
        if ( build != null )
        {
            uid.append ( '-' ).append ( build );
        }
        version.setUID ( uid.toString () );

        return version.build ();
    }

    /* ================================ Lpid ================================ */

    /**
     * Package-private variant of {@link #getLpid(TPDTclInterfaceDataTracker, TclObjectList, String, String)} which accepts a {@link TPDTclBasicAttributes} instance instead of separate {@code ifcName} and {@code ifcPropName} properties.
     * This implementation just chains into {@link #getLpid(TPDTclInterfaceDataTracker, TclObjectList, String, String)}.
     *
     */
    static TPDLpid getLpid( TPDTclInterfaceDataTracker ifcTracker, TclObjectList list, TPDTclBasicAttributes tclBasic )
    {
        return getLpid ( ifcTracker, list, tclBasic.ifcName, tclBasic.ifcPropName );
    }

    /**
     * Get a {@link TPDLpid} from the inner {@link TclObjectList} which corresponds to the provided {@code ifcName} and {@code ifcPropName}.
     *
     */
    public static TPDLpid getLpid( TPDTclInterfaceDataTracker ifcTracker, TclObjectList list, String ifcName, String propName )
    {
        try
        {
            int index = ifcTracker.getInterfaceIndex ( ifcName, propName );
            return getLpid ( ifcTracker, list, index );
        }
        catch ( Exception ex )
        {
            logger.warn ( 5, ifcTracker.getIpAddress () + ":" + "getLpid1():" + ifcName + ":" + propName + ":" + ex.getClass ().getSimpleName () + ":" + ex.getMessage () );
            logger.debug ( "Failed to get lpid", ex );
            return null;
        }
    }

    /**
     * Get a {@link TPDLpid} from the inner {@link TclObjectList} which corresponds to the provided {@code index}. The {@code "nonode"} constant is passed along to the parsing.
     *
     */
    public static TPDLpid getLpid( TPDTclInterfaceDataTracker ifcTracker, TclObjectList list, int index )
    {
        if ( index != -1 )
        {
            // The array's "nonode" constant is passed so the parse can tell a missing node from a
            // real one.
            return list.getLpid ( index, ifcTracker.getNumericConstant ( "nonode" ).longValue () );
        }
        return null;
    }

    /* ================================ DevicePos ================================ */

    /**
     * Package-private variant of {@link #getDeviceConn(TPDTclInterfaceDataTracker, TclObjectList, String, String)} which accepts a {@link TPDTclBasicAttributes} instance instead of separate {@code ifcName} and {@code ifcPropName} properties.
     * This implementation just chains into {@link #getDeviceConn(TPDTclInterfaceDataTracker, TclObjectList, String, String)}.
     *
     */
    static List<TPDDevicePos> getDeviceConn( TPDTclInterfaceDataTracker ifcTracker, TclObjectList list, TPDTclBasicAttributes tclBasic )
    {
        return getDeviceConn ( ifcTracker, list, tclBasic.ifcName, tclBasic.ifcPropName );
    }

    /**
     * Get a {@link List} of {@link TPDDevicePos} instances from the inner {@link TclObjectList} which corresponds to the provided {@code ifcName} and {@code ifcPropName}.
     *
     */
    static List<TPDDevicePos> getDeviceConn( TPDTclInterfaceDataTracker ifcTracker, TclObjectList list, String ifcName, String propName )
    {
        List<TPDDevicePos> connectedTo = new ArrayList <> ();

        // each entry here has notion of the appropriate indexes for name and
        // position
        TclObjectList allDevsLists = getObjectList ( ifcTracker, list, ifcName, propName );

        // check for no devices connected
        if ( allDevsLists == null )
        {
            return connectedTo;
        }

        for ( int i = 0; i < allDevsLists.getPropertiesCount (); i++ )
        {
            TclObjectList devList = allDevsLists.getList ( i );
            int position = getInteger ( ifcTracker, devList, "getportInd", "devp,pos" );
            String name = getString ( ifcTracker, devList, "getportInd", "devp,name" );
            // The connection flag is read from the outer list, not from each device entry, so it
            // is the same for every device in the loop.
            int deviceConnected = getInteger ( ifcTracker, list, "getportInd", "devconnInt" );

            // Entries without a name or with position -1 (missing mapping or read failure) are
            // skipped instead of added.
            if ( name != null && position != -1 )
            {
                TPDDevicePos.Builder device = TPDDevicePos.newBuilder ();
                // A flag of 1 keeps the device as its name string; otherwise the name is read as
                // hexadecimal, and a name that does not parse falls back to the string.
                if ( deviceConnected == 1 )
                {
                    // WE SET TPDDevicePos.device AS String
                    device.setDevice ( name );
                }
                else
                {
                    // WE SET TPDDevicePos.device AS BigInt
                    try
                    {
                        device.setDevice ( new BigInteger ( name, 16 ) );
                    }
                    catch ( NumberFormatException nex )
                    {
                        device.setDevice ( name );
                    }
                }

                device.setPosition ( position );
                connectedTo.add ( device.build () );
            }
        }

        return connectedTo;
    }

    /* ================================ Disk ================================ */

    /**
     * Package-private variant of {@link #getDiskID(TPDTclInterfaceDataTracker, TclObjectList, String, String)} which accepts a {@link TPDTclBasicAttributes} instance instead of separate {@code ifcName} and {@code ifcPropName} properties.
     * This implementation just chains into {@link #getDiskID(TPDTclInterfaceDataTracker, TclObjectList, String, String)}.
     *
     */
    static long getDiskID( TPDTclInterfaceDataTracker ifcTracker, TclObjectList list, TPDTclBasicAttributes tclBasic )
    {
        return getDiskID ( ifcTracker, list, tclBasic.ifcName, tclBasic.ifcPropName );
    }

    /**
     * Get a {@code long} {@code diskId} from the inner {@link TclObjectList} which corresponds to the provided {@code ifcName} and {@code ifcPropName}.
     *
     */
    public static long getDiskID( TPDTclInterfaceDataTracker ifcTracker, TclObjectList list, String ifcName, String propName )
    {
        long value = getLong ( ifcTracker, list, ifcName, propName );
        // The array's "nodsk" constant is mapped to -1 so callers see one "no disk" value; a read
        // failure also gives -1.
        return value == ifcTracker.getNumericConstant ( "nodsk" ).longValue () ? -1 : value;
    }

    /**
     * Package-private variant of {@link #getDiskPos(TPDTclInterfaceDataTracker, TclObjectList, String, String)} which accepts a {@link TPDTclBasicAttributes} instance instead of separate {@code ifcName} and {@code ifcPropName} properties.
     * This implementation just chains into {@link #getDiskPos(TPDTclInterfaceDataTracker, TclObjectList, String, String)}.
     *
     */
    static long getDiskPos( TPDTclInterfaceDataTracker ifcTracker, TclObjectList list, TPDTclBasicAttributes tclBasic )
    {
        return getDiskPos ( ifcTracker, list, tclBasic.ifcName, tclBasic.ifcPropName );
    }

    /**
     * Get a {@code long} {@code diskPos} from the inner {@link TclObjectList} which corresponds to the provided {@code ifcName} and {@code ifcPropName}.
     *
     */
    static long getDiskPos( TPDTclInterfaceDataTracker ifcTracker, TclObjectList list, String ifcName, String propName )
    {
        long value = getLong ( ifcTracker, list, ifcName, propName );
        // The "nodiskpos" constant is mapped to -1, the same value a failed read gives.
        return value == ifcTracker.getNumericConstant ( "nodiskpos" ).longValue () ? -1 : value;
    }

    /* ================================ Cage ================================ */

    /**
     * Package-private variant of {@link #getCageID(TPDTclInterfaceDataTracker, TclObjectList, String, String)} which accepts a {@link TPDTclBasicAttributes} instance instead of separate {@code ifcName} and {@code ifcPropName} properties.
     * This implementation just chains into {@link #getCageID(TPDTclInterfaceDataTracker, TclObjectList, String, String)}.
     *
     */
    static long getCageID( TPDTclInterfaceDataTracker ifcTracker, TclObjectList list, TPDTclBasicAttributes tclBasic )
    {
        return getCageID ( ifcTracker, list, tclBasic.ifcName, tclBasic.ifcPropName );
    }

    /**
     * Get a {@code long} {@code cageId} from the inner {@link TclObjectList} which corresponds to the provided {@code ifcName} and {@code ifcPropName}.
     *
     */
    public static long getCageID( TPDTclInterfaceDataTracker ifcTracker, TclObjectList list, String ifcName, String propName )
    {
        long value = getLong ( ifcTracker, list, ifcName, propName );
        // The "nojbod" constant is mapped to -1, the same value a failed read gives.
        return value == ifcTracker.getNumericConstant ( "nojbod" ).longValue () ? -1 : value;
    }

    /* ================================ Node ================================ */

    /**
     * Package-private variant of {@link #getNodeID(TPDTclInterfaceDataTracker, TclObjectList, String, String)} which accepts a {@link TPDTclBasicAttributes} instance instead of separate {@code ifcName} and {@code ifcPropName} properties.
     * This implementation just chains into {@link #getNodeID(TPDTclInterfaceDataTracker, TclObjectList, String, String)}.
     *
     */
    static long getNodeID( TPDTclInterfaceDataTracker ifcTracker, TclObjectList list, TPDTclBasicAttributes tclBasic )
    {
        return getNodeID ( ifcTracker, list, tclBasic.ifcName, tclBasic.ifcPropName );
    }

    /**
     * Get a {@code long} {@code nodeId} from the inner {@link TclObjectList} which corresponds to the provided {@code ifcName} and {@code ifcPropName}.
     *
     */
    static long getNodeID( TPDTclInterfaceDataTracker ifcTracker, TclObjectList list, String ifcName, String propName )
    {
        long value = getLong ( ifcTracker, list, ifcName, propName );
        // The "nonode" constant is mapped to -1, the same value a failed read gives.
        return value == ifcTracker.getNumericConstant ( "nonode" ).longValue () ? -1 : value;
    }

    /* ================================ Host ================================ */

    /**
     * Package-private variant of {@link #getHostID(TPDTclInterfaceDataTracker, TclObjectList, String, String)} which accepts a {@link TPDTclBasicAttributes} instance instead of separate {@code ifcName} and {@code ifcPropName} properties.
     * This implementation just chains into {@link #getHostID(TPDTclInterfaceDataTracker, TclObjectList, String, String)}.
     *
     */
    static long getHostID( TPDTclInterfaceDataTracker ifcTracker, TclObjectList list, TPDTclBasicAttributes tclBasic )
    {
        return getHostID ( ifcTracker, list, tclBasic.ifcName, tclBasic.ifcPropName );
    }

    /**
     * Get a {@code long} {@code hostId} from the inner {@link TclObjectList} which corresponds to the provided {@code ifcName} and {@code ifcPropName}.
     *
     */
    public static long getHostID( TPDTclInterfaceDataTracker ifcTracker, TclObjectList list, String ifcName, String propName )
    {
        long value = getLong ( ifcTracker, list, ifcName, propName );
        // The "nohost" constant is mapped to -1, the same value a failed read gives.
        return value == ifcTracker.getNumericConstant ( "nohost" ).longValue () ? -1 : value;
    }

    /* ================================ RecurrenceRanges ================================ */

    /**
     * Parse a comma separated list of recurrence ranges ({@code n}, {@code from-to} or {@code *}) found at the {@link TPDTclBasicAttributes} locator. Returns {@code null} if no value is found.
     *
     */
    static List<TPDRecurrenceRange> getRecurrenceRanges( TPDTclInterfaceDataTracker ifcTracker, TclObjectList list, TPDTclBasicAttributes tclBasic )
    {
        // Validation is turned off and escaping not requested, so the raw text with its commas,
        // dashes and '*' reaches the parser unchanged.
        String strRanges = getString ( ifcTracker, list, tclBasic, true, false );
        if ( strRanges == null )
        {
            return null;
        }

        List<TPDRecurrenceRange> ranges = new ArrayList <> ();
        // Tokens are split on ',' then on '-', e.g. "1,3-5,*" gives ranges 1, 3 to 5, and the "*"
        // marker; a non-numeric token other than "*" makes parseInt throw out of this method.
        String[] rangesTokens = strRanges.split ( "," );
        for ( String rangesToken : rangesTokens )
        {
            String[] rangeTokens = rangesToken.split ( "-" );

            // "*" is stored as -99
            if ( TPDStringUtil.nonNullEquals ( rangeTokens[0], "*" ) )
            {
                ranges.add ( new TPDRecurrenceRange ( -99 ) );
            }
            else
            {
                int from = Integer.parseInt ( rangeTokens[0] );
                // Any tokens after the second part of "a-b-c" are ignored.
                if ( rangeTokens.length == 1 )
                {
                    ranges.add ( new TPDRecurrenceRange ( from ) );
                }
                else
                {
                    int to = Integer.parseInt ( rangeTokens[1] );
                    ranges.add ( new TPDRecurrenceRange ( from, to ) );
                }
            }
        }
        return ranges;
    }

    /* ================================ Special ================================ */

    public static Map<String, List<String>> getMapOfEntries( List<TclObjectList> lists )
    {
        // Each list holds a key at index 0 and its values list at index 1.
        Map<String, List<String>> map = new HashMap <> ();
        lists.forEach ( list ->
        {
            String key = list.getString ( 0 );
            List<String> entries = new ArrayList <> ();
            TclObjectList valuesList = list.getList ( 1 );
            if ( valuesList != null )
            {
                // With more than one sublist each is parsed separately and the results are
                // concatenated; a single list is parsed as it stands.
                if ( valuesList.getListsCount () > 1 )
                {
                    valuesList.getLists ().forEach ( subList -> entries.addAll ( parseEntries ( subList ) ) );
                }
                else
                {
                    entries.addAll ( parseEntries ( valuesList ) );
                }
            }

            // A repeated key replaces the entries stored for it earlier, and an absent values list
            // stores an empty list.
            map.put ( key, entries );
        } );
        return map;
    }

    private static List<String> parseEntries( TclObjectList list )
    {
        List<String> entries = new ArrayList <> ();
        if ( list != null && !list.isEmpty () )
        {
            for ( int i = 0; i < list.getPropertiesCount (); i++ )
            {
                // Each value is unescaped before it is stored.
                entries.add ( SpecialCharHandler.unescape ( list.getString ( i ) ) );
            }
        }
        return entries;
    }

    /**
     * Translate authentication results into readable {@code messages}. A result of exactly two lists means the user was not
     * authenticated or authorized; those lists then hold the reason entries.
     *
     */
    public static boolean getAuthResults( String user, List<TclObjectList> objectsList, List<String> messages )
    {
        boolean success = false;
        // Exactly two lists means failure; any other count, including zero or one, is reported as
        // success.
        if ( objectsList.size () == 2 )
        {
            objectsList.forEach ( objectList ->
            {
                if ( objectList.getListsCount () > 0 )
                {
                    // Each reason entry is parsed on its own, so an exception on one entry adds an
                    // internal error line and the remaining entries are still processed.
                    for ( int i = 0; i < objectList.getListsCount (); i++ )
                    {
                        try
                        {
                            List<String> results = authParseEntry ( objectList.getList ( i ) );
                            if ( results != null && !results.isEmpty () )
                            {
                                messages.addAll ( results );
                            }
                        }
                        catch ( Exception ex )
                        {
                            messages.add ( "+ Internal error: ex = " + ex.getMessage () );
                        }
                    }
                }
            } );
            // The failure summary is added after all reason lines, so it is always the last
            // message.
            messages.add ( "user " + user + " is not authenticated or not authorized" );
        }
        else
        {
            success = true;
            messages.add ( "user " + user + " is authenticated and authorized" );
        }

        return success;
    }

    /**
     * Turns one reason entry, tagged by its first element, into zero or more readable lines; a
     * field the tag requires but the entry lacks makes getString throw to the caller.
     */
    private static List<String> authParseEntry( TclObjectList entry ) throws Exception
    {
        List<String> output = new ArrayList <> ();

        String tag = entry.getString ( 0 );
        switch ( tag )
        {
            case "source":
                {
                    String whence = entry.getString ( 1 );
                    switch ( whence )
                    {
                        case "localhost":
                            {
                                output.add ( "+ user is special local user; authentication bypassed and authorization level hardwired" );
                                break;
                            }
                        case "PR":
                            {
                                output.add ( "+ attempting authentication and authorization using system-local data" );
                                break;
                            }
                        case "LDAP":
                            {
                                output.add ( "+ attempting authentication and authorization using LDAP" );
                                break;
                            }
                        default:
                            {
                                output.add ( "+ internal error for authentication and authorization source: " + whence );
                                break;
                            }
                    }
                    break;
                }
            case "error":
                {
                    String type = entry.getString ( 1 );
                    switch ( type )
                    {
                        case "PR_err":
                            {
                                output.add ( "+ internal system error: " + entry.getString ( 2 ) );
                                break;
                            }
                        case "libauth_err":
                            {
                                output.add ( "+ " + entry.getString ( 2 ) );
                                break;
                            }
                        case "helper_err":
                            {
                                String msg = "+ internal system error communicating with authentication helper daemon";
                                String err = entry.getString ( 2 );
                                String perr = null;
                                try
                                {
                                    perr = entry.getString ( 3 );
                                }
                                catch ( Exception e )
                                {
                                    // Discard exception as this field is crud tolerant.
                                }
                                if ( perr == null || perr.length () == 0 )
                                    msg += ": " + err;
                                else
                                    msg += ": " + err + ": " + perr;
                                output.add ( msg );
                                break;
                            }
                        default:
                            {
                                output.add ( "+ unknown internal system error: " + type + ": " + entry.getString ( 2 ) );
                                break;
                            }
                    }
                    break;
                }
            case "denial":
                {
                    output.add ( "+ " + entry.getString ( 1 ) + " denied: " + entry.getString ( 2 ) );
                    break;
                }
            case "krb_conf":
                {
                    String ldap_princ_hn = entry.getString ( 1 );
                    String realm = entry.getString ( 2 );
                    String server = entry.getString ( 3 );
                    output.add ( "+ using Kerberos configuration file:" );
                    output.add ( "\t[domain_realm]\n\t\t" + ldap_princ_hn + " = " + realm );
                    output.add ( "\t[realms]\n\t\t" + realm + " = {" );
                    output.add ( "\t\t\tkdc = " + server + "\n\t\t}" );
                    break;
                }
            case "hostip":
                {
                    output.add ( "+ temporarily setting name-to-address mapping: " + entry.getString ( 1 ) + " -> " + entry.getString ( 2 ) );
                    break;
                }
            case "kinit":
                {
                    output.add ( "+ attempting to obtain credentials for " + entry.getString ( 1 ) );
                    break;
                }
            case "lib_malloc_failure":
                {
                    String func_name = entry.getString ( 1 );
                    if ( func_name.equals ( "add_reason" ) )
                        output.add ( "+ reasons list truncated due to lack of memory" );
                    else
                        output.add ( "+ attempt failed due to library allocation failure in function " + func_name );
                    break;
                }
            case "config_err":
                {
                    output.add ( "+ auth param configuration error: " + entry.getString ( 1 ) );
                    break;
                }
            case "ldap_init":
                {
                    output.add ( "+ connecting to LDAP server using URI: " + entry.getString ( 1 ) );
                    break;
                }
            case "ldap_simple_bind":
                {
                    output.add ( "+ simple bind to LDAP user \"" + entry.getString ( 2 ) + "\" for DN \"" + entry.getString ( 1 ) + "\"" );
                    break;
                }
            case "ldap_sasl_bind":
                {
                    output.add ( "+ binding to user \"" + entry.getString ( 2 ) + "\" with SASL mechanism " + entry.getString ( 1 ) );
                    break;
                }
            case "ldap_search":
                {
                    output.add ( "+ searching LDAP using:" );
                    output.add ( "\tsearch base:    " + entry.getString ( 1 ) );
                    output.add ( "\tscope:          " + entry.getString ( 2 ) );
                    output.add ( "\tfilter:         " + entry.getString ( 3 ) );
                    output.add ( "\tfor attributes: " + entry.getString ( 4 ) );
                    break;
                }
            case "ldap_res_dn":
                {
                    output.add ( "+ search result DN: " + entry.getString ( 1 ) );
                    break;
                }
            case "ldap_res_ent":
                {
                    output.add ( "+ search result:    " + entry.getString ( 1 ) + ": " + entry.getString ( 2 ) );
                    break;
                }
            case "mapping_rule":
                {
                    output.add ( "+ mapping rule: " + entry.getString ( 1 ) + " mapped to by \"" + entry.getString ( 2 ) + "\"" );
                    break;
                }
            case "mapping_match":
                {
                    output.add ( "+ rule match: " + entry.getString ( 1 ) + " mapped to by \"" + entry.getString ( 2 ) + "\"" );
                    break;
                }
            case "group_domain":
                {
                    String group = entry.getString ( 1 );
                    String domain = entry.getString ( 2 );
                    String from = null;
                    try
                    {
                        from = entry.getString ( 3 );
                    }
                    catch ( Exception e )
                    {
                        // Discard exception as this field is tolerant of crud.
                    }
                    if ( from == null || from.length () == 0 )
                    {
                        output.add ( "+ group \"" + group + "\" has potential domain \"" + domain + "\"" );
                    }
                    else
                    {
                        if ( domain.equals ( ":noprefix:" ) )
                        {
                            output.add ( "+ group \"" + group + "\" has no domain because value of domain-name-prefix does not occur" );
                        }
                        else if ( domain.equals ( ":onlyprefex:" ) )
                        {
                            output.add ( "+ group \"" + group + "\" has no domain because of no domain name after value of domain-name-prefix and before any whitespace" );
                        }
                        else
                        {
                            output.add ( "+ group \"" + group + "\" has potential domain \"" + domain + "\" (transformed from \"" + from + "\")" );
                        }
                    }
                    break;
                }
            case "domain_match":
                {
                    // a leading '-' or '=' on the level marks a match that was ignored
                    String domain = entry.getString ( 1 );
                    String level = entry.getString ( 2 );
                    // A leading '-' marks a match ignored for level reasons and '=' one ignored
                    // because several domains matched; the marker is stripped before the level is
                    // printed.
                    if ( level.startsWith ( "-" ) )
                    {
                        List<String> standard_role_list = new ArrayList <> ();
                        standard_role_list.add ( "super" );
                        standard_role_list.add ( "edit" );
                        standard_role_list.add ( "browse" );
                        standard_role_list.add ( "service" );

                        level = level.substring ( 1 );
                        if ( standard_role_list.contains ( level ) )
                        {
                            output.add ( "+ domain match: \"" + domain + "\" ignored for " + level + " because not \"all\"" );
                        }
                        else
                        {
                            output.add ( "+ domain match: \"" + domain + "\" ignored for " + level + " because not edit or browse" );
                        }
                    }
                    else if ( level.startsWith ( "=" ) )
                    {
                        level = level.substring ( 1 );
                        output.add ( "+ domain match: \"" + domain + "\" ignored for " + level + " because other domains also match" );
                    }
                    else
                    {
                        output.add ( "+ domain match: \"" + domain + "\" mapped to " + level );
                    }

                    break;
                }
            case "incomplete_malloc_failure":
                {
                    output.add ( "+ reasons list truncated due to lack of memory" );
                    break;
                }
            default:
                {
                    String data = entry.getString ( 0 );
                    // Tags starting with a digit produce no output; any other unknown tag is
                    // reported.
                    if ( data.charAt ( 0 ) < '0' || data.charAt ( 0 ) > '9' )
                    {
                        output.add ( "+ unexpected reason tag: " + tag );
                    }
                    break;
                }
        }

        return output;
    }

    /**
     * Extract a list of all keys of data from the supplied {@link List} of {@link TclObjectList} and then populate the supplied {@link Map} with key-values from those same {@link TclObjectList} instances whose key starts with the
     * string found in the supplied {@code keyRoot}.
     *
     */
    public static List<String> extractKvList( String keyRoot, Map<String, String> inservKvps, List<TclObjectList> kvDataList )
    {
        List<String> keys = new ArrayList <> ();
        for ( TclObjectList kvData : kvDataList )
        {
            // Empty entries are skipped before any element is read.
            if ( kvData.isEmpty () )
            {
                continue;
            }

            List<String> kvStrs = new ArrayList <> ();
            for ( int i = 0; i < kvData.getPropertiesCount (); i++ )
            {
                kvStrs.add ( kvData.getString ( i ) );
            }

            // Only entries with at least a key and a value whose key starts with keyRoot are kept;
            // a null map still lets the keys be collected.
            if ( kvStrs.size () > 1 && kvStrs.get ( 0 ).startsWith ( keyRoot ) )
            {
                keys.add ( kvStrs.get ( 0 ) );
                if ( inservKvps != null )
                {
                    inservKvps.put ( kvStrs.get ( 0 ), kvStrs.get ( 1 ) );
                }
            }
        }

        return keys;
    }

    /** Build a map from the two-element key/value sublists of the supplied {@link TclObjectList}; other sublists are skipped. */
    public static Map<String, String> getMapOfStrings( TclObjectList list )
    {
        Map<String, String> map = new HashMap <> ();
        for ( int i = 0; i < list.getPropertiesCount (); i++ )
        {
            TclObjectList keyValueList = list.getList ( i );
            // Only sublists of exactly two elements are taken as key and value; later duplicates
            // overwrite earlier ones.
            if ( keyValueList != null && keyValueList.getPropertiesCount () == 2 )
            {
                map.put ( keyValueList.getString ( 0 ), keyValueList.getString ( 1 ) );
            }
        }
        return map;
    }

    /**
     * Find the index of {@code indexCount} occurrence of {@code ch}. If it doesn't exist for the supplied {@link String} {@code str}, {@code -1} will be returned.
     *
     */
    private static int findIndex( String str, char ch, int indexCount )
    {
        if ( str == null )
        {
            return -1;
        }

        int index = -1;
        // Each search starts one past the previous hit, so with indexCount 3 on "a.b.c.d" the hits
        // are 1, 3 and 5, and 5 is returned.
        for ( int temp = 0; temp != indexCount; temp++ )
        {
            index = str.indexOf ( ch, index + 1 );
            // Stops as soon as one occurrence is missing, so fewer than indexCount occurrences
            // yields -1 rather than an earlier position.
            if ( index == -1 )
            {
                break;
            }
        }
        return index;
    }

    /** Build a service alert id from the event log entry's time, node id and sequence number. */
    public static int getServiceAlertID( TPDTclInterfaceDataTracker ifcTracker, TclObjectList list )
    {
        long time = getLong ( ifcTracker, list, "geteventlogInd", "timesecs" );
        long nodeid = getNodeID ( ifcTracker, list, "geteventlogInd", "nodeid" );
        long sequence = getLong ( ifcTracker, list, "geteventlogInd", "seq" );
        // Combines time, node id and sequence into one int hash, so distinct entries can share an
        // id; the node id is -1 when it equals the "nonode" constant.
        return new HashCodeBuilder ().append ( time ).append ( nodeid ).append ( sequence ).toHashCode ();
    }
}
