package com.zennoro.inform.comm.tcl.translator;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Stopwatch;
import com.google.common.base.Throwables;
import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.comm.mimicker.Recorder;
import com.zennoro.inform.comm.tcl.processor.xml.TPDClassMethodTracker;
import com.zennoro.inform.comm.tcl.processor.xml.TPDTclMappingXMLReader;
import com.zennoro.inform.comm.tcl.processor.xml.TPDXmlBaseAttributes;
import com.zennoro.inform.comm.tcl.processor.xml.TPDXmlComplexAttributes;
import com.zennoro.inform.comm.tcl.processor.xml.TPDXmlListAttributes;
import com.zennoro.inform.comm.tcl.processor.xml.TPDXmlListSimpleAttributes;
import com.zennoro.inform.comm.tcl.processor.xml.TPDXmlParamAttributes;
import com.zennoro.inform.comm.tcl.processor.xml.TPDXmlSimpleAttributes;
import com.zennoro.inform.comm.tcl.processor.xml.TPDXmlXlatAttributes;
import com.zennoro.inform.comm.tcl.tracker.TPDTclXlatDataTracker;
import com.zennoro.inform.comm.tcl.util.TPDTclBasicAttributes;
import com.zennoro.inform.data.Immutable;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDLpid;
import com.zennoro.inform.data.base.TPDVersion;
import com.zennoro.inform.data.base.TPDXlatType;
import com.zennoro.inform.data.util.TPDCompareUtil;
import com.zennoro.inform.util.TPDCapacityUnit;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.dom4j.Attribute;
import org.dom4j.Element;

/**
 * The class used to generate data for objects via an XML data definition.
 * @see TPDTclMappingXMLReader
 */
public abstract class XmlObjectTranslator
{
	private static Logger logger = Logger.getLogger( XmlObjectTranslator.class );

	/**
	 * Generates a data object based on an XML data definition.
	 * @param <T> Type of object to be generated.
	 * @param arrayUID ID of the array the data is associated with.
	 * @param type Type of object to be generated.
	 * @param objectList Data to be used to generate the object.
	 * @param tmd Translation meta data.
	 * @return Requested object or null if failed.
	 */
	public static <T> T makeObject( String arrayUID, Class<T> type, TclObjectList objectList, TranslationMetaData tmd )
	{
		// If this is a multi-class object then figure out whice derived class should be created.
		Element multiClassElem = getXMLReader().getMultiClassElement( type.getName(), true );
		if ( multiClassElem != null ) { return makeObjectMultiClass( arrayUID, type, objectList, multiClassElem, tmd ); }

		// The non-multi-class path; a missing class element makes the called overload return null.
		Element element = getXMLReader().getClassElement( type.getName(), false );
		return makeObject( arrayUID, type, objectList, element, tmd );
	}

	/**
	 * Generates a data object for a object that may support more than one class using an XML data definition.
	 * @param <T> Type of object to be generated.
	 * @param arrayUID ID of the array the data is associated with.
	 * @param type Type of object to be generated.
	 * @param objectList Data to be used to generate the object.
	 * @param multiClassElem Multi-class XML data definition.
	 * @param tmd Translation meta data.
	 * @return Requested object or null if failed.
	 */
	private static <T> T makeObjectMultiClass( String arrayUID, Class<T> type, TclObjectList objectList, Element multiClassElem, TranslationMetaData tmd )
	{
		// Step through the "super-classes" elements looking for one that matches.
		Iterator<Element> superClassesIt = multiClassElem.elementIterator( "super-classes" );
		while ( superClassesIt.hasNext() )
		{
			Element superClassesElement = superClassesIt.next();
			// Check for valid version.
			if ( !isValidVersion( superClassesElement, tmd ) )
			{
				continue;
			}
			String superIfcName = superClassesElement.attributeValue( "ifc-name" );
			String superIfcProperty = superClassesElement.attributeValue( "ifc-property" );
			String superPropertyValue = TclXlatUtil.getString( tmd.ifcTracker(), objectList, superIfcName, superIfcProperty );

			// Now look for the super-class element with a matching value.
			Iterator<Element> superClassIt = superClassesElement.elementIterator( "super-class" );
			while ( superClassIt.hasNext() )
			{
				Element superClassElement = superClassIt.next();
				String compareValue = superClassElement.attributeValue( "value" );
				// Matching ignores case; a null attribute and a null data value compare equal, so
				// an entry without a value matches data that lacks the property.
				if ( !StringUtils.equalsIgnoreCase( compareValue, superPropertyValue ) )
				{
					continue;
				}
				// If there is a conditional property specified, check it too.
				String conditionalIfcProperty = superClassElement.attributeValue( "conditional-ifc-property" );
				// The conditional property is read through the same interface as the selector
				// property, and both values must match for this entry to be chosen.
				if ( conditionalIfcProperty != null )
				{
					String superCompareValue = TclXlatUtil.getString( tmd.ifcTracker(), objectList, superIfcName, conditionalIfcProperty );
					String conditionalValue = superClassElement.attributeValue( "conditional-value" );
					if ( !StringUtils.equalsIgnoreCase( superCompareValue, conditionalValue ) )
					{
						continue;
					}
				}
				String superClassName = superClassElement.attributeValue( "class-name" );
				try
				{
					// Start filling in the data for the requested type using the derived class XML definition.
					Class<T> derivedType = getClassMethodTracker().findClass( superClassName );
					Element derivedElem = getXMLReader().getClassElement( superClassName, false );
					// The base class element is fetched with the second argument true, unlike the
					// derived lookup; when it exists the object is built in two passes, first the
					// base-class properties and then the derived ones.
					Element baseClassElem = TPDTclMappingXMLReader.getInstance().getClassElement( type.getName(), true );
					if ( baseClassElem == null )
					{ // If no fields from base class did not require the conditional logic just set it the easy way.
						return makeObject( arrayUID, derivedType, objectList, derivedElem, tmd );
					}

					// The derived type is instantiated but filled from the base-class definition;
					// if this first pass fails, the next matching super-class entry is tried.
					Object object = makeUnbuiltObject( arrayUID, derivedType, objectList, baseClassElem, tmd );
					if ( object == null )
					{
						continue;
					}
					if ( derivedElem == null )
					{
						logger.error( 5, "Invalid XML: Failed to find class element for " + superClassName );
						continue;
					}
					// Lets get the main ifc name and main list name.
					String mainIfcName = null;
					Attribute ifcNameAttr = derivedElem.attribute( "main-ifc-name" );
					if ( ifcNameAttr != null )
					{
						mainIfcName = ifcNameAttr.getValue();
					}
					TclObjectList classList = null;

					Attribute listAttr = derivedElem.attribute( "list-name" );
					if ( listAttr != null )
					{ // If there is a list name attribute use it for get the object list.
						String listName = listAttr.getValue();
						classList = TclXlatUtil.getObjectList( tmd.ifcTracker(), objectList, mainIfcName, listName );
					}
					else
					{
						classList = objectList;
					}
					// Now set the properties for the derived class.
					setProperties( arrayUID, object, classList, mainIfcName, derivedElem, false, false, tmd );
					// The object is built only after both passes, because a built immutable object
					// can no longer take the derived-class setters.
					return (T) buildIfBuilder( object );
				}
				catch ( Exception ex )
				{
					// Any failure while resolving or filling the derived class ends the whole
					// search with null; later super-class entries are not tried.
					logger.warn( 5, arrayUID + ": " + ex.getMessage(), ex );
					return null;
				}
			}
		}
		// Null when no super-classes group is valid for this version, or no super-class value (and
		// optional conditional value) matches the data.
		return null;
	}

	/**
	 * Creates an object of the requested type and fills it from an XML data definition without building it.
	 * @param arrayUID ID of the array the data is associated with.
	 * @param type Type of object to be created.
	 * @param objectList Data to be used to fill in the object.
	 * @param element XML data definition.
	 * @param tmd Translation meta data.
	 * @return The object, or its builder for immutable types, or null if failed.
	 */
	private static Object makeUnbuiltObject( String arrayUID, Class type, TclObjectList objectList, Element element, TranslationMetaData tmd )
	{
		if ( element == null || !isValidVersion( element, tmd ) )
		{
			return null;
		}
		try
		{
			Object object = newInstance( type );
			// The array ID is set before any properties, so setters run later can already see it;
			// builders get it on the builder and carry it into the built object.
			if (TPDBaseObject.class.isInstance(object))
			{
				((TPDBaseObject)object).setArrayUID(arrayUID);
			}
			else if (TPDBaseObject.Builder.class.isInstance(object))
			{
				((TPDBaseObject.Builder)object).setArrayUID(arrayUID);
			}
			setProperties( arrayUID, object, objectList, null, element, false, false, tmd );
			return object;
		}
		catch ( Exception ex )
		{
			logger.warn( 5, arrayUID + ": " + ex.getMessage(), ex );
			return null;
		}
	}

	/**
	 * Generates a data object using an XML data definition.
	 * @param <T> Type of object to be generated.
	 * @param arrayUID ID of the array the data is associated with.
	 * @param type Type of object to be generated.
	 * @param objectList Data to be used to generate the object.
	 * @param element XML data definition.
	 * @param tmd Translation meta data.
	 * @return Requested object or null if failed.
	 */
	private static <T> T makeObject( String arrayUID, Class<T> type, TclObjectList objectList, Element element, TranslationMetaData tmd )
	{
		Object object = makeUnbuiltObject( arrayUID, type, objectList, element, tmd );
		if ( object == null )
		{
			return null;
		}

		try
		{
			// The cast is unchecked: for immutable types the builder's build result is returned as
			// T.
			return (T) buildIfBuilder( object );
		}
		catch ( Exception ex )
		{
			logger.warn( 5, arrayUID + ": " + ex.getMessage(), ex );
			return null;
		}
	}

	/**
	 * Generates a list of data objects using an XML data definition.
	 * @param <T> Type of object to be generated.
	 * @param arrayUID ID of the array the data is associated with.
	 * @param type Type of object to be generated.
	 * @param objectsLists List of data lists to be used to generate the objects.
	 * @param tmd Translation meta data.
	 * @return List of the requested objects or an empty list if failed.
	 */

	public static <T> List<T> makeObjects( String arrayUID, Class<T> type, List<TclObjectList> objectsLists, TranslationMetaData tmd )
	{
		Stopwatch stopwatch = Stopwatch.createStarted();

		List<T> objects = new ArrayList<T>();
		if ( objectsLists == null || objectsLists.isEmpty() )
		{
			return objects;
		}
		// If this is a multi-class object then figure out whice derived class should be created.
		Element multiClassElem = getXMLReader().getMultiClassElement( type.getName(), true );
		// The multi-class lookup is done once for the whole batch; empty data lists are skipped
		// and failed objects are dropped, so the result can be shorter than the input.
		if ( multiClassElem != null )
		{
			objectsLists.forEach( objectList ->
			{
				if ( !objectList.isEmpty() )
				{
					T object = makeObjectMultiClass( arrayUID, type, objectList, multiClassElem, tmd );
					if ( object != null )
					{
						objects.add( object );
					}
				}
			});
		}
		else
		{
			Element element = getXMLReader().getClassElement( type.getName(), false );
			objectsLists.forEach( objectList ->
			{
				if ( !objectList.isEmpty() )
				{
					T object = makeObject( arrayUID, type, objectList, element, tmd );
					if ( object != null )
					{
						objects.add( object );
					}
				}
			} );
		}

		stopwatch.stop();
		// Only batches taking more than five seconds are logged, with the array name, type and
		// input count, for spotting slow translations.
		if ( stopwatch.elapsed( TimeUnit.MILLISECONDS ) > 5000 )
		{
			String logString = String.format( "\n\tARRAY = %s\n\tOBJECT TYPE = %s\n\tCOUNT: %d\n\tTIME (ms): %d",
											  tmd.identifiers().getName(), type.getSimpleName(), objectsLists.size(), stopwatch.elapsed( TimeUnit.MILLISECONDS ) );
			logger.info( logString );
		}

		return objects;
	}

	/**
	 * Generates a list of data objects using an XML data definition that does not support more that one class.
	 * @param <T> Type of object to be generated.
	 * @param arrayUID ID of the array the data is associated with.
	 * @param type Type of object to be generated.
	 * @param objectsLists List of data lists to be used to generate the objects.
	 * @param tmd Translation meta data.
	 * @return List of the requested objects or an empty list if failed.
	 */
	public static <T> List<T> makeObjectsNoMultiClass( String arrayUID, Class<T> type, List<TclObjectList> objectsLists, TranslationMetaData tmd )
	{
		List<T> objects = new ArrayList<T>();
		if ( objectsLists == null || objectsLists.isEmpty() )
		{
			return objects;
		}

		Element element = getXMLReader().getClassElement( type.getName(), false );
		objectsLists.forEach( objectList ->
		{
			if ( !objectList.isEmpty() )
			{
				T object = makeObject( arrayUID, type, objectList, element, tmd );
				if ( object != null )
				{
					objects.add( object );
				}
			}
		} );

		return objects;
	}

	/**
	 * Generates a list of data objects using an XML data definition.
	 * @param <T> Type of object to be generated.
	 * @param arrayUID ID of the array the data is associated with.
	 * @param type Type of object to be generated.
	 * @param objectList Data to be used to generate the objects.
	 * @param tmd Translation meta data.
	 * @return List of the requested objects or an empty list if failed.
	 */
	public static <T> List<T> makeObjects( String arrayUID, Class<T> type, TclObjectList objectList, TranslationMetaData tmd )
	{
		// A multi-class element takes priority only to read list-name and main-ifc-name; the lists
		// are then handed to the batch overload, which does its own multi-class check. If neither
		// element exists this throws on element.
		Element element = getXMLReader().getMultiClassElement( type.getName(), true );
		if ( element == null )
		{
			element = getXMLReader().getClassElement( type.getName(), false );
		}
		List<T> objects = new ArrayList<T>();

		List<TclObjectList> objectsLists = null;
		String listName = element.attributeValue( "list-name" );
		if ( listName != null )
		{
			objectsLists = TclXlatUtil.getObjectLists( tmd.ifcTracker(), objectList, element.attributeValue( "main-ifc-name" ), listName );
		}
		else
		{
			// Without a list-name attribute the sub-lists of the given data list are used as one
			// object each.
			objectsLists = objectList.getLists();
		}

		if ( objectsLists == null || objectsLists.isEmpty() )
		{
			return objects;
		}
		return makeObjects( arrayUID, type, objectsLists, tmd );
	}

	/**
	 * Create a new instance of the requested type.
	 * @param type Type to create.
	 * @return Created object.
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 */
	private static Object newInstance( Class type ) throws InstantiationException, IllegalAccessException
	{
		// Immutable types are never instantiated directly: their builder is returned instead, and
		// callers must pass the result through buildIfBuilder before handing it out.
		if ( isImmutable( type ) )
		{
			Class builderType = getBuilder( type );
			Object builder = builderType.newInstance();
			return builder;
		}
		// With the recorder on, a proxy is created instead of a plain instance; a proxy's class
		// name is what findMethod and the builder check later see.
		if (!Recorder.isEnabled())
		{
			return type.newInstance();
		}
		else
		{
			return Recorder.newProxyInstance( type );
		}
	}

	/**
	 * Creates a new instance of the requested type using the class name.
	 * @param className Name of the type to create.
	 * @return Created object.
	 * @throws ClassNotFoundException
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 */
	private static Object makeInstance( String className ) throws ClassNotFoundException, InstantiationException, IllegalAccessException
	{
		Class type = getClassMethodTracker().findClass( className );
		return newInstance( type );
	}

	/**
	 * Fill in the properties for an object using the supplied data and XML data definition.
	 * @param arrayUID ID of the array the object is on.
	 * @param object Object to set the properties for.
	 * @param objectList Data to be used to fill in the properties.
	 * @param mainIfcName Name of the interface used to decide which data list to use.
	 * @param classElement XML data definition.
	 * @param noClass If set will not call set properties for complex classes.
	 * @param noList If set will not call set properties for and list properties.
	 * @param tmd Translation meta data.
	 */
	private static void setProperties( String arrayUID, Object object, TclObjectList objectList, String mainIfcName, Element classElement, boolean noClass,
			boolean noList, TranslationMetaData tmd )
	{
		// Order matters: simple, xlat and complex values are set before class, param and list
		// values, so a later setter can overwrite an earlier one for the same field.
		setSimple( arrayUID, object, objectList, mainIfcName, classElement, tmd );
		setTypeXlat( arrayUID, object, objectList, mainIfcName, classElement, tmd );
		setComplex( arrayUID, object, objectList, classElement, tmd );
		if ( !noClass )
		{
			setClass( arrayUID, object, objectList, classElement, tmd );
		}
		setParam( arrayUID, object, objectList, mainIfcName, classElement, tmd );
		if ( !noList )
		{
			setList( arrayUID, object, objectList, classElement, tmd );
			setListSimple( arrayUID, object, objectList, classElement, tmd );
		}
	}

	/**
	 * Sets the simple property type data for an object.
	 * @param arrayUID ID of the array the object is on.
	 * @param object Object to set the simple typed properties for.
	 * @param list Data to be used to fill in the properties.
	 * @param mainIfcName Name of the interface used to decide which data list to use.
	 * @param classElement XML data definition.
	 * @param tmd Translation meta data.
	 */
	private static void setSimple( String arrayUID, Object object, TclObjectList list, String mainIfcName, Element classElement, TranslationMetaData tmd )
	{
		Iterator<?> simpleProps = classElement.elementIterator( "property-simple" );
		if ( simpleProps != null )
		{
			while ( simpleProps.hasNext() )
			{
				Element element = (Element) simpleProps.next();
				// Check for valid version.
				if ( !isValidVersion( element, tmd ) )
				{
					continue;
				}
				setSimpleProperty( arrayUID, object, list, mainIfcName, TPDXmlSimpleAttributes.make( element ), tmd );
			}
		}
	}

	/**
	 * Sets the specific simple property type data for an object.
	 * @param arrayUID ID of the array the object is on.
	 * @param object Object to set the simple typed properties for.
	 * @param objectList Data to be used to fill in the properties.
	 * @param mainIfcName Name of the interface used to decide which data list to use.
	 * @param simpleAttributes Simple property XML data definition.
	 * @param tmd Translation meta data.
	 */
	private static void setSimpleProperty( String arrayUID, Object object, TclObjectList objectList, String mainIfcName, TPDXmlSimpleAttributes simpleAttributes,
			TranslationMetaData tmd )
	{
		if ( logger.isDebugEnabled() )
		{
			logger.debug( arrayUID + ": " + simpleAttributes.toString() );
		}
		// Get the list the data will be pulled from.
		TclObjectList dataList = getMainList( arrayUID, objectList, simpleAttributes, mainIfcName, tmd );
		if ( dataList == null )
		{
			logger.warn( 5, arrayUID + ": setSimpleProperty : Failed to get data list " + simpleAttributes.listName );
			return;
		}
		if ( dataList.isEmpty() )
		{
			if ( logger.isDebugEnabled() )
			{
				logger.debug( 5, arrayUID + ": setSimpleProperty : data list is empty " + simpleAttributes.listName );
			}
			return;
		}

		// Find the method to be invoke on the object.
		Class objClass = object.getClass();
		Method method = getClassMethodTracker().findMethod( objClass, simpleAttributes.methodName );
		if ( method == null )
		{
			if ( !simpleAttributes.optional )
			{
				logger.warn( 5,
						arrayUID + ": setSimpleProperty : Failed to find " + objClass.getName() + "." + simpleAttributes.methodName );
			}
			return;
		}
		// Get the parameter that will be passed to the method.
		Object[] methodParam = getParameter( arrayUID, method, objectList, dataList, simpleAttributes, tmd );
		if ( methodParam != null )
		{
			invokeMethodMultipleParams( arrayUID, object, methodParam, method );
		}
	}

	/**
	 * Pulls the data from the data list and does any required transformation on the data.
	 * @param arrayUID ID of the array the object is on.
	 * @param method Method being invoked.
	 * @param mainList Main authority data list.
	 * @param dataList Data list to pull the information from.
	 * @param simpleAttributes XML data definition for the property.
	 * @param tmd Translation meta data.
	 * @return the requested data or null.
	 */
	private static Object[] getParameter( String arrayUID, Method method, TclObjectList mainList, TclObjectList dataList, TPDXmlSimpleAttributes simpleAttributes,
			TranslationMetaData tmd )
	{
		Object paramValue = null;
		// Different logic is applied depending on the type specified.
		if ( simpleAttributes.isType( "Default" ) )
		{ // Provides default logic based on the method parameter.
			Class paramClass = getClassMethodTracker().findMethodParamClass( method );
			if ( paramClass == null )
			{
				logger.warn( 5, arrayUID + ": Only 1 param is expected for " + method.getName() );
				return null;
			}
			paramValue = getDefaultValue( arrayUID, paramClass, dataList, simpleAttributes, tmd );
		}
		else if ( simpleAttributes.isType( "TPDIpAddress" ) )
		{
			paramValue = TclXlatUtil.getIpAddress( tmd.ifcTracker(), dataList, simpleAttributes );
		}
		else if ( simpleAttributes.isType( "TPDName" ) )
		{
			paramValue = TclXlatUtil.getName( tmd.ifcTracker(), dataList, simpleAttributes );
		}
		else if ( simpleAttributes.isType( "TPDHexToLong" ) )
		{
			paramValue = TclXlatUtil.getLongFromHex( tmd.ifcTracker(), dataList, simpleAttributes );
		}
		else if ( simpleAttributes.isType( "TPDHexToBigInt" ) )
		{
			paramValue = TclXlatUtil.getBigIntFromHex( tmd.ifcTracker(), dataList, simpleAttributes );
		}
		else if ( simpleAttributes.isType( "TPDValidHexString" ) )
		{
			paramValue = TclXlatUtil.getValidHexString( tmd.ifcTracker(), dataList, simpleAttributes );
		}
		else if ( simpleAttributes.isType( "TPDHexToShort" ) )
		{
			paramValue = TclXlatUtil.getShortFromHex( tmd.ifcTracker(), dataList, simpleAttributes );
		}
		else if ( simpleAttributes.isType( "TPDDoubleToLong" ) )
		{
			paramValue = TclXlatUtil.getLong( tmd.ifcTracker(), dataList, simpleAttributes );
		}
		else if ( simpleAttributes.isType( "TPDMBytesToBytes" ) )
		{
			// -1 is the value used for "not available" and is passed through unconverted rather
			// than scaled.
			long mbytes = TclXlatUtil.getLong( tmd.ifcTracker(), dataList, simpleAttributes );
			if ( mbytes != -1 )
			{
				// Megabytes to bytes, e.g. 5 MB becomes 5 times the MB factor of TPDCapacityUnit.
				paramValue = TPDCapacityUnit.B.valueOf( mbytes, TPDCapacityUnit.MB );
			}
			else
			{
				paramValue = mbytes;
			}
		}
		else if ( simpleAttributes.isType( "TPDGBytesToBytes" ) )
		{
			long gbytes = TclXlatUtil.getLong( tmd.ifcTracker(), dataList, simpleAttributes );
			if ( gbytes != -1 )
			{
				paramValue = TPDCapacityUnit.B.valueOf( gbytes, TPDCapacityUnit.GB );
			}
			else
			{
				paramValue = gbytes;
			}
		}
		else if ( simpleAttributes.isType( "TPDDoubleGBytesToBytes" ) )
		{
			double gbytes = TclXlatUtil.getDouble( tmd.ifcTracker(), dataList, simpleAttributes );
			if ( gbytes != -1 )
			{
				paramValue = TPDCapacityUnit.B.valueOf( gbytes, TPDCapacityUnit.GB );
			}
			else
			{
				// This branch passes an Integer -1 while the convertible branches pass the
				// converted value, so the setter must accept a boxed int here.
				paramValue = -1;
			}
		}
		else if ( simpleAttributes.isType( "TPDDoubleMBytesToBytes" ) )
		{
			// Despite the name the value is read as a long, so any fraction in the data is lost
			// before conversion.
			long mbytes = TclXlatUtil.getLong( tmd.ifcTracker(), dataList, simpleAttributes );
			if ( mbytes != -1 )
			{
				paramValue = TPDCapacityUnit.B.valueOf( mbytes, TPDCapacityUnit.MB );
			}
			else
			{
				paramValue = -1;
			}
		}

		else if ( simpleAttributes.isType( "TPDDoubleKBytesToBytes" ) )
		{
			long kbytes = TclXlatUtil.getLong( tmd.ifcTracker(), dataList, simpleAttributes );
			if ( kbytes != -1 )
			{
				paramValue = TPDCapacityUnit.B.valueOf( kbytes, TPDCapacityUnit.KB );
			}
			else
			{
				paramValue = -1;
			}
		}
		else if ( simpleAttributes.isType( "TPDSnapSpaceToBytes" ) )
		{
			long space = TclXlatUtil.getLong( tmd.ifcTracker(), dataList, simpleAttributes );
			if ( space != -1 )
			{
				// The raw value is halved and then treated as KB, e.g. 10 becomes 5 KB in bytes;
				// integer division drops the remainder, so 11 also gives 5 KB.
				paramValue = TPDCapacityUnit.B.valueOf( space / 2, TPDCapacityUnit.KB );
			}
			else
			{
				paramValue = -1;
			}
		}
		else if ( simpleAttributes.isType( "TPDNodeIdToLong" ) )
		{
			paramValue = TclXlatUtil.getNodeID( tmd.ifcTracker(), dataList, simpleAttributes );
		}
		else if ( simpleAttributes.isType( "TPDTempToShort" ) )
		{
			short s = TclXlatUtil.getShort( tmd.ifcTracker(), dataList, simpleAttributes );
			long unknTemp = tmd.ifcTracker().getNumericConstant( "unknown_temp" ).longValue();
			// The array's unknown-temperature constant is mapped to -1 so callers see one fixed
			// marker.
			if ( unknTemp == s )
			{
				paramValue = (short) -1;
			}
			else
			{
				paramValue = s;
			}
		}
		else if ( simpleAttributes.isType( "TPDBlocksToBytes" ) )
		{
			long blockSize = tmd.ifcTracker().getNumericConstant( "dblk_sz" ).longValue();
			// Without the block size no value is produced and the setter is skipped.
			if ( blockSize == -1 )
			{
				logger.warn( 5,
						arrayUID + ": " + simpleAttributes.ifcName + ":" + simpleAttributes.ifcPropName + " Failed to get blocksize" );
			}
			else
			{
				double blocks = TclXlatUtil.getDouble( tmd.ifcTracker(), dataList, simpleAttributes );
				// Blocks are multiplied as a double and truncated, e.g. 2.5 blocks at 512 bytes
				// gives 1280.
				paramValue = (long) (blocks * blockSize);
			}
		}
		else if ( simpleAttributes.isType( "TPDChunksToBytes" ) )
		{
			long chunks = TclXlatUtil.getLong( tmd.ifcTracker(), dataList, simpleAttributes );
			long chSize = tmd.ifcTracker().getNumericConstant( "chsize_mb" ).longValue();
			// Long.MAX_VALUE from the tracker means the constant was not found, so the storage
			// array default (taken to be in bytes) is used as is; otherwise the MB value is scaled
			// to bytes.
			if ( chSize == Long.MAX_VALUE )
			{
				chSize = TPDStorageArray.DEFAULT_CHSIZE;
			}
			else
			{ // megabaytes to bytes
				chSize = TPDCapacityUnit.B.valueOf( chSize, TPDCapacityUnit.MB );
			}
			// The product is not checked for overflow of the long.
			paramValue = chunks * chSize;
		}
		else if ( simpleAttributes.isType( "TPDDiskIdToInt" ) )
		{
			paramValue = TclXlatUtil.getDiskID( tmd.ifcTracker(), dataList, simpleAttributes );
		}
		else if ( simpleAttributes.isType( "TPDDiskPosToInt" ) )
		{
			paramValue = TclXlatUtil.getDiskPos( tmd.ifcTracker(), dataList, simpleAttributes );
		}
		else if ( simpleAttributes.isType( "TPDCageIdToLong" ) )
		{
			paramValue = TclXlatUtil.getCageID( tmd.ifcTracker(), dataList, simpleAttributes );
		}
		else if ( simpleAttributes.isType( "TPDConnectedToArray" ) )
		{
			paramValue = TclXlatUtil.getDeviceConn( tmd.ifcTracker(), dataList, simpleAttributes );
		}
		else if ( simpleAttributes.isType( "TPDLpidToString" ) )
		{
			TPDLpid lpid = TclXlatUtil.getLpid( tmd.ifcTracker(), dataList, simpleAttributes );
			if ( lpid != null )
			{
				paramValue = lpid.toString();
			}
		}
		else if ( simpleAttributes.isType( "TPDReverseBoolean" ) )
		{
			paramValue = !TclXlatUtil.getBoolean( tmd.ifcTracker(), dataList, simpleAttributes );
		}
		else if ( simpleAttributes.isType( "TPDDiskLoopFlagToDisabled" ) )
		{
			String flag = TclXlatUtil.getString( tmd.ifcTracker(), dataList, simpleAttributes, true, false );
			// Read as-is without escaping; only a flag of exactly "-" means disabled, and a
			// missing flag means enabled.
			if ( flag != null && flag.equals( "-" ) )
			{
				paramValue = true;
			}
			else
			{
				paramValue = false;
			}
		}
		else if ( simpleAttributes.isType( "TPDDiskLoopFlagToPrimary" ) )
		{
			String flag = TclXlatUtil.getString( tmd.ifcTracker(), dataList, simpleAttributes );
			// Only exactly "*" marks the primary loop; null or any other text gives false.
			if ( flag != null && flag.equals( "*" ) )
			{
				paramValue = true;
			}
			else
			{
				paramValue = false;
			}
		}
		else if ( simpleAttributes.isType( "TPDHostIdToInt" ) )
		{
			paramValue = TclXlatUtil.getHostID( tmd.ifcTracker(), dataList, simpleAttributes );
		}
		else if ( simpleAttributes.isType( "TPDRecurrenceStringToRangeList" ) )
		{
			paramValue = TclXlatUtil.getRecurrenceRanges( tmd.ifcTracker(), dataList, simpleAttributes );
		}
		else
		{
			logger.error( 5,
					arrayUID + ": " + simpleAttributes.ifcName + ":" + simpleAttributes.ifcPropName + " Unsupported Type " + simpleAttributes.type );
		}

		// A null value from any branch, including an unsupported type, means the setter is not
		// called at all.
		if ( paramValue != null )
		{
			return new Object[]
			{ paramValue };
		}
		return null;
	}

	/**
	 * Get the default value based on parameter type.
	 * @param arrayUID ID of the array the object is on.
	 * @param param The type that must be contructed.
	 * @param dataList Data list to pull field from.
	 * @param simpleAttributes XML data definition for the property.
	 * @param tmd Translation meta data.
	 * @return default based on parameter type.
	 */
	private static Object getDefaultValue( String arrayUID, Class param, TclObjectList dataList, TPDXmlSimpleAttributes simpleAttributes, TranslationMetaData tmd )
	{
		if ( param.equals( String.class ) )
		{
			return TclXlatUtil.getString( tmd.ifcTracker(), dataList, simpleAttributes, simpleAttributes.stringAsIs, simpleAttributes.escape );
		}
		else if ( param.equals( boolean.class ) || param.equals( Boolean.class ) )
		{
			return TclXlatUtil.getBoolean( tmd.ifcTracker(), dataList, simpleAttributes );
		}
		else if ( param.equals( long.class ) || param.equals( Long.class ) )
		{
			return TclXlatUtil.getLong( tmd.ifcTracker(), dataList, simpleAttributes );
		}
		else if ( param.equals( int.class ) || param.equals( Integer.class ) )
		{
			return TclXlatUtil.getInteger( tmd.ifcTracker(), dataList, simpleAttributes );
		}
		else if ( param.equals( short.class ) || param.equals( Short.class ) )
		{
			return TclXlatUtil.getShort( tmd.ifcTracker(), dataList, simpleAttributes );
		}
		else if ( param.equals( double.class ) || param.equals( Double.class ) )
		{
			return TclXlatUtil.getDouble( tmd.ifcTracker(), dataList, simpleAttributes );
		}
		else if ( param.equals( Calendar.class ) )
		{
			return TclXlatUtil.getCalendar( tmd.ifcTracker(), dataList, simpleAttributes, tmd.identifiers().getTimeZone() );
		}
		else if ( param.equals( TPDVersion.class ) )
		{
			return TclXlatUtil.getVersion( tmd.ifcTracker(), dataList, simpleAttributes );
		}
		else if ( param.equals( TPDLpid.class ) )
		{
			return TclXlatUtil.getLpid( tmd.ifcTracker(), dataList, simpleAttributes );
		}
		else if ( param.equals( BigInteger.class ) )
		{
			return TclXlatUtil.getBigInteger( tmd.ifcTracker(), dataList, simpleAttributes );
		}
		else if ( param.isEnum() )
		{
			int enumValue = TclXlatUtil.getInteger( tmd.ifcTracker(), dataList, simpleAttributes );
			// -1 is treated as no value, so the enum setter is not called.
			if ( enumValue == -1 )
			{
				return null;
			}

			try
			{
				if ( simpleAttributes.mapListName != null )
				{
					TPDTclXlatDataTracker xlatTracker = tmd.xlatTracker();

					// With a map list, a value missing from the map is passed on unchanged; an
					// empty map means no value at all.
					Map<Integer, Integer> sys2ui = xlatTracker.getSys2uiTypes( simpleAttributes.mapListName );
					if ( sys2ui.isEmpty() )
					{
						return null;
					}
					else if ( sys2ui.containsKey( enumValue ) )
					{
						enumValue = sys2ui.get( enumValue );
					}
				}

				// The getState(int) lookup is cached per enum class, including a null result for
				// enums without it.
				Method enumMethod = enumGetStateInteger.computeIfAbsent( param, XmlObjectTranslator::getStateEnumMethod );
				if ( enumMethod == null )
				{ // Not a enum that contains a state based on integer.
					return null;
				}
				return enumMethod.invoke( null, enumValue );
			}
			catch ( Exception ex )
			{
				logger.warn( 5,
						arrayUID + ": " + simpleAttributes.ifcName + ":" + simpleAttributes.ifcPropName + " Failed to create enum.", ex );
			}
		}
		return null;
	}

	/**
	 * Shared across threads; keyed by enum class.
	 */
	private static ConcurrentHashMap<Class, Method> enumGetStateInteger = new ConcurrentHashMap<>();

	/**
	 * Attempts to find an enum method.
	 * @param param Enum type to search.
	 * @return The getState(int) method of the enum or null if it has none.
	 */
	private static Method getStateEnumMethod( Class param )
	{
		try
		{
			return param.getMethod( "getState", int.class );
		}
		catch ( NoSuchMethodException e )
		{
			return null;
		}
	}

	/**
	 * Sets the type xlat based fields of an object based on an XML data defintion.
	 * @param arrayUID ID of the array the object is on.
	 * @param object Object to be modified.
	 * @param list Data to used when the setting the values.
	 * @param mainIfcName Name of the interface used to decide which data list to use.
	 * @param classElement XML data defintion.
	 * @param tmd Translation meta data.
	 */
	private static void setTypeXlat( String arrayUID, Object object, TclObjectList list, String mainIfcName, Element classElement, TranslationMetaData tmd )
	{
		Iterator<?> xlatProps = classElement.elementIterator( "property-typexlat" );
		if ( xlatProps != null )
		{
			while ( xlatProps.hasNext() )
			{
				Element element = (Element) xlatProps.next();
				// Check for valid version.
				if ( !isValidVersion( element, tmd ) )
				{
					continue;
				}
				setTypeXlatProperty( arrayUID, object, list, mainIfcName, element, tmd );
			}
		}
	}

	/**
	 * Set the type xlat properties based on the XML data definition.
	 * @param arrayUID ID of the array the object is on.
	 * @param object Object to be updated.
	 * @param list Data list to used to fill in the values.
	 * @param mainIfcName Name of the interface used to decide which data list to use.
	 * @param propElem XML data definition.
	 * @param tmd Translation meta data.
	 */
	private static void setTypeXlatProperty( String arrayUID, Object object, TclObjectList list, String mainIfcName, Element propElem, TranslationMetaData tmd )
	{
		TPDXmlXlatAttributes xlatAttrib = TPDXmlXlatAttributes.make( propElem );

		if ( logger.isDebugEnabled() )
		{
			logger.debug( arrayUID + ": " + xlatAttrib.toString() );
		}

		TclObjectList dataList = getMainList( arrayUID, list, xlatAttrib, mainIfcName, tmd );
		if ( dataList == null )
		{
			logger.warn( 5, arrayUID + ": setTypeXlatProperty : Failed to get data list " + xlatAttrib.listName );
			return;
		}
		if ( dataList.isEmpty() )
		{
			if ( logger.isDebugEnabled() )
			{
				logger.debug( 5, arrayUID + ": setTypeXlatProperty : data list is empty " + xlatAttrib.listName );
			}
			return;
		}
		TPDTclXlatDataTracker xlatTracker = tmd.xlatTracker();

		// The second argument is the inverse of the as-is flag for this property.
		List<TPDXlatType> availXlats = xlatTracker.getXlats( xlatAttrib.xlatListName, !xlatAttrib.stringAsIs );
		if ( availXlats == null )
		{
			logger.error( 5,
					arrayUID + ": setTypeXlatProperty : Failed to get xlat map for a " + xlatAttrib.xlatListName );
			return;
		}
		// The data value is read as a BigInteger so bitmaps wider than a long can be tested.
		BigInteger intType = TclXlatUtil.getBigInteger( tmd.ifcTracker(), dataList, xlatAttrib );

		ArrayList<TPDXlatType> types = new ArrayList<TPDXlatType>();
		Iterator<?> it = availXlats.iterator();
		while ( it.hasNext() )
		{
			TPDXlatType xlat = (TPDXlatType) it.next();
			// In bitmap mode every xlat whose ID shares a bit with the value is collected;
			// otherwise only the first exact ID match is taken.
			if ( xlatAttrib.bitmap )
			{
				if ( !intType.and( xlat.getID() ).equals( BigInteger.ZERO ) )
				{
					types.add( xlat );
				}
			}
			else
			{
				if ( intType.equals( xlat.getID() ) )
				{
					types.add( xlat );
					break;
				}
			}
		}

		Object[] methodParam = null;
		if ( types.size() != 0 )
		{
			methodParam = new Object[1];
			// Array mode passes all matches as one array; otherwise only the first match is passed
			// even if several bits were set.
			if ( xlatAttrib.array )
			{
				TPDXlatType[] temp = new TPDXlatType[types.size()];
				types.toArray( temp );
				methodParam[0] = temp;
			}
			else
			{
				methodParam[0] = types.get( 0 );
			}
		}

		if ( methodParam != null )
		{
			invokeMethodMultipleParams( arrayUID, object, methodParam, xlatAttrib.methodName );
		}
	}

	/**
	 * Sets the complex properties.
	 * @param arrayUID ID of the array the object is on.
	 * @param object Object to be updated.
	 * @param list Data list to used to fill in the values.
	 * @param classElement XML data defintion.
	 * @param tmd Translation meta data.
	 */
	private static void setComplex( String arrayUID, Object object, TclObjectList list, Element classElement, TranslationMetaData tmd )
	{
		Iterator<?> complexProps = classElement.elementIterator( "property-complex" );
		if ( complexProps != null )
		{
			while ( complexProps.hasNext() )
			{
				Element element = (Element) complexProps.next();
				// Check for valid version.
				if ( !isValidVersion( element, tmd ) )
				{
					continue;
				}
				setComplexProperty( arrayUID, object, list, element, tmd );
			}
		}
	}

	/**
	 * Set the complex properties based on the XML data definition.
	 * @param arrayUID ID of the array the object is on.
	 * @param topObject Object to be updated.
	 * @param list Data list to used to fill in the values.
	 * @param propElem XML data definition.
	 * @param tmd Translation meta data.
	 */
	private static void setComplexProperty( String arrayUID, Object topObject, TclObjectList list, Element propElem, TranslationMetaData tmd )
	{
		TPDXmlComplexAttributes complexAttrib = TPDXmlComplexAttributes.make( propElem );
		// A condition that does not match skips the property silently; a null condition list value
		// only matches a null expected value.
		if ( complexAttrib.condition != null )
		{
			TclObjectList condList = getMainList( arrayUID, list, complexAttrib.condition, tmd );
			String temp = TclXlatUtil.getString( tmd.ifcTracker(), condList, complexAttrib.condition );
			if ( !StringUtils.equalsIgnoreCase( temp, complexAttrib.condition.value ) )
			{
				return;
			}
		}

		TclObjectList dataList = null;
		// Both list-name and main-ifc-name are needed to switch lists; with either missing the
		// parent's data list is used unchanged.
		if ( complexAttrib.listName == null || complexAttrib.mainIfcName == null )
		{
			dataList = list;
		}
		else
		{
			dataList = TclXlatUtil.getObjectList( tmd.ifcTracker(), list, complexAttrib.mainIfcName, complexAttrib.listName );
			if ( dataList == null )
			{
				logger.warn( 5,
						arrayUID + ": setComplexProperty : Failed to get data list " + complexAttrib.mainIfcName + "." + complexAttrib.listName );
				return;
			}
			if ( dataList.isEmpty() )
			{
				if ( logger.isDebugEnabled() )
				{
					logger.debug( 5,
							arrayUID + ": setParamProperty : data list is empty " + complexAttrib.mainIfcName + "." + complexAttrib.listName );
				}
				return;
			}
		}

		// Find the object and method to use on that object.
		Class topObjectClass = topObject.getClass();
		Method method = getClassMethodTracker().findMethod( topObjectClass, complexAttrib.methodName );
		if ( method == null )
		{
			logger.warn( 5,
					arrayUID + ": Failed to find " + topObjectClass.getName() + "." + complexAttrib.methodName );
			return;
		}

		Class paramClass = getClassMethodTracker().findMethodParamClass( method );
		if ( paramClass == null )
		{
			logger.warn( 5, arrayUID + ": Only 1 param is expected for " + method.getName() );
			return;
		}

		Object methodParam = null;
		try
		{ // Create an object to pass into the method.
			methodParam = newInstance( paramClass );
		}
		catch ( Exception ex )
		{
			logger.warn( 5, arrayUID + ": " + ex.getMessage(), ex );
			return;
		}
		// Set the object's properties.
		setProperties( arrayUID, methodParam, dataList, complexAttrib.mainIfcName, propElem, true, false, tmd );
		// The nested object is built before it is passed, so the parent receives the finished
		// object, not a builder.
		methodParam = buildIfBuilder( methodParam );
		invokeMethodSingleParam( arrayUID, topObject, methodParam, method );
	}

	/**
	 * Set property objects of type class for an object using the supplied data and XML data definition.
	 * @param arrayUID ID of the array the object is on.
	 * @param object Object to set the class properties for.
	 * @param list Data to be used to fill in the properties.
	 * @param classElem XML data definition.
	 * @param tmd Translation meta data.
	 */
	private static void setClass( String arrayUID, Object object, TclObjectList list, Element classElem, TranslationMetaData tmd )
	{
		Iterator<?> classProps = classElem.elementIterator( "property-class" );
		if ( classProps != null )
		{
			while ( classProps.hasNext() )
			{
				Element element = (Element) classProps.next();
				// Check for valid version.
				if ( !isValidVersion( element, tmd ) )
				{
					continue;
				}
				setClassProperty( arrayUID, object, list, element, tmd );
			}
		}
	}

	/**
	 * Set property object of type class for an object using the supplied data and XML data definition.
	 * @param arrayUID ID of the array the object is on.
	 * @param topObject Object to set the class properties for.
	 * @param list Data to be used to fill in the properties.
	 * @param propElem XML data definition.
	 * @param tmd Translation meta data.
	 */
	private static void setClassProperty( String arrayUID, Object topObject, TclObjectList list, Element propElem, TranslationMetaData tmd )
	{
		TPDXmlBaseAttributes classAttrib = TPDXmlBaseAttributes.make( propElem );
		if ( logger.isDebugEnabled() )
		{
			logger.debug( arrayUID + ": " + classAttrib.toString() );
		}

		TclObjectList classList = getMainList( arrayUID, list, classAttrib, tmd );
		if ( classList == null || classList.isEmpty() )
		{
			return;
		}

		// Get the approporiate list the data will be passed from.
		TclObjectList dataList = null;
		// The literal "NONE" as the interface property means the class data is the located list
		// itself and not a sub-list of it.
		if ( StringUtils.equals( classAttrib.ifcPropName, "NONE" ) )
		{
			dataList = classList;
		}
		else
		{
			dataList = TclXlatUtil.getObjectList( tmd.ifcTracker(), classList, classAttrib );
			if ( dataList == null )
			{
				logger.warn( 5,
						arrayUID + ": setClassProperty : Failed to get data list " + classAttrib.ifcName + "." + classAttrib.ifcPropName );
				return;
			}
			if ( dataList.isEmpty() )
			{
				if ( logger.isDebugEnabled() )
				{
					logger.debug( 5,
							arrayUID + ": setClassProperty : data list is empty " + classAttrib.ifcName + "." + classAttrib.ifcPropName );
				}
				return;
			}
		}
		// Find the method on the object to call.
		Class topObjClass = topObject.getClass();
		Method method = getClassMethodTracker().findMethod( topObjClass, classAttrib.methodName );
		if ( method == null )
		{
			logger.warn( 5, arrayUID + ": Failed to find " + topObjClass.getName() + "." + classAttrib.methodName );
			return;
		}
		Class paramClass = getClassMethodTracker().findMethodParamClass( method );
		if ( paramClass == null )
		{
			logger.warn( 5, arrayUID + ": Only 1 param is expected for " + method.getName() );
			return;
		}

		// A missing class element for the parameter type makes makeObject return null, so the
		// setter is not called.
		Element classElem = getXMLReader().getClassElement( paramClass.getName(), false );
		// Create the parameter and use it.
		Object methodParam = makeObject( arrayUID, paramClass, dataList, classElem, tmd );
		if ( methodParam != null )
		{
			invokeMethodSingleParam( arrayUID, topObject, methodParam, method );
		}
	}

	/**
	 * Sets the property param fields for an object using the supplied data and XML data definition.
	 * @param arrayUID ID of the array the object is on.
	 * @param object Object to set the property param for.
	 * @param list Data to be used to fill in the properties.
	 * @param mainIfcName Interface to find the correct object list to pass into.
	 * @param classElem XML data definition.
	 * @param tmd Translation meta data.
	 */
	private static void setParam( String arrayUID, Object object, TclObjectList list, String mainIfcName, Element classElem, TranslationMetaData tmd )
	{
		Iterator<?> simpleProps = classElem.elementIterator( "property-param" );
		if ( simpleProps != null )
		{
			while ( simpleProps.hasNext() )
			{
				Element element = (Element) simpleProps.next();
				// Check for valid version.
				if ( !isValidVersion( element, tmd ) )
				{
					continue;
				}
				setParamProperty( arrayUID, object, list, mainIfcName, element, tmd );
			}
		}
	}

	/**
	 * Sets a property param fields for an object using the supplied data and XML data definition.
	 * @param arrayUID ID of the array the object is on.
	 * @param object Object to set the property param for.
	 * @param list Data to be used to fill in the properties.
	 * @param mainIfcName Interface to find the correct object list to pass into.
	 * @param propElem XML data definition.
	 * @param tmd Translation meta data.
	 */
	private static void setParamProperty( String arrayUID, Object object, TclObjectList list, String mainIfcName, Element propElem, TranslationMetaData tmd )
	{
		TPDXmlParamAttributes paramAttrib = TPDXmlParamAttributes.make( propElem );
		if ( logger.isDebugEnabled() )
		{
			logger.debug( arrayUID + ": " + paramAttrib.toString() );
		}

		TclObjectList dataList = getMainList( arrayUID, list, paramAttrib, mainIfcName, tmd );
		if ( dataList == null )
		{
			logger.warn( 5, arrayUID + ": setParamProperty : Failed to get data list " + paramAttrib.listName );
			return;
		}
		if ( dataList.isEmpty() )
		{
			if ( logger.isDebugEnabled() )
			{
				logger.debug( 5, arrayUID + ": setParamProperty : data list is empty " + paramAttrib.listName );
			}
			return;
		}

		// Find the method to call on the object
		Method method = getClassMethodTracker().findMethod( object.getClass(), paramAttrib.methodName );
		if ( method == null )
		{
			logger.warn( 5,
					arrayUID + ": setParamProperty: Failed to find " + object.getClass().getName() + "." + paramAttrib.methodName );
			return;
		}

		Object[] methodParam = getParameter( arrayUID, method, dataList, mainIfcName, paramAttrib, tmd );
		if ( methodParam != null )
		{
			invokeMethodMultipleParams( arrayUID, object, methodParam, method );
		}
	}

	/**
	 * Returns the parameter values for a property param.
	 * @param arrayUID ID of the array the object is on.
	 * @param method Method that will be called.
	 * @param dataList Data list to get the values from.
	 * @param mainIfcName Interface to find the correct object list to pass into.
	 * @param paramAttrib XML data definition.
	 * @param tmd Translation meta data.
	 * @return The parameters to be passed into the function call.
	 */
	private static Object[] getParameter( String arrayUID, Method method, TclObjectList dataList, String mainIfcName, TPDXmlParamAttributes paramAttrib,
			TranslationMetaData tmd )
	{
		List<TclObjectList> paramsLists = null;
		if ( mainIfcName != null )
		{ // Find the proper parameters
			// With a main interface, the property name is looked up through that interface instead
			// of the attribute's own.
			paramsLists = TclXlatUtil.getObjectLists( tmd.ifcTracker(), dataList, mainIfcName, paramAttrib.ifcPropName );
		}
		else
		{
			paramsLists = TclXlatUtil.getObjectLists( tmd.ifcTracker(), dataList, paramAttrib );
		}
		if ( paramsLists == null || paramsLists.isEmpty() )
		{
			return null;
		}

		Class paramClass = getClassMethodTracker().findMethodParamClass( method );
		if ( paramClass == null )
		{
			logger.warn( 5, arrayUID + ": Only 1 param is expected for " + method.getName() );
			return null;
		}
		Object temp = null;
		Iterator<TclObjectList> paramsListsIt = paramsLists.iterator();
		while ( paramsListsIt.hasNext() )
		{
			// Each parameter list is a name followed by its value: index 0 is the name, index 1
			// the value.
			int propIdx = 0;
			TclObjectList paramList = paramsListsIt.next();
			// The first property in the list is the name of the parameter.
			String name = paramList.getString( propIdx );
			// Check if this the parameter we are looking for.
			if ( !StringUtils.equals( name, paramAttrib.paramName ) )
			{
				continue;
			}
			// Get the parameter value to be passed.
			try
			{
				// Only long, String, boolean and float parameters are supported; for other types
				// nothing is passed and the setter is skipped.
				if ( paramClass.equals( long.class ) )
				{
					temp = paramList.getLong( 1 );
				}
				else if ( paramClass.equals( String.class ) )
				{
					temp = paramList.getString( 1 );
				}
				else if ( paramClass.equals( boolean.class ) )
				{
					temp = paramList.getBoolean( 1 );
				}
				else if ( paramClass.equals( float.class ) )
				{
					temp = paramList.getFloat( 1 );
				}
			}
			catch ( NumberFormatException ex )
			{
				logger.error( 5,
						arrayUID + " : getParameter: Error parsing data for field " + paramAttrib.toString() );
				// A bad number is logged and rethrown, which aborts the whole object being built.
				throw ex;
			}
			// Only the first list whose name matches is used.
			break;
		}
		if ( temp != null )
		{
			return new Object[]
			{ temp };
		}
		return null;
	}

	/**
	 * Sets the list fields for an object using the supplied data and XML data definition.
	 * @param arrayUID ID of the array the object is on.
	 * @param object Object to set the property list for.
	 * @param list Data to be used to fill in the properties.
	 * @param classElem XML data definition.
	 * @param tmd Translation meta data.
	 */
	private static void setList( String arrayUID, Object object, TclObjectList list, Element classElem, TranslationMetaData tmd )
	{
		Iterator<?> listProps = classElem.elementIterator( "property-list" );
		if ( listProps != null )
		{
			while ( listProps.hasNext() )
			{
				Element element = (Element) listProps.next();
				// Check for valid version.
				if ( !isValidVersion( element, tmd ) )
				{
					continue;
				}
				setListProperty( arrayUID, object, list, element, tmd );
			}
		}
	}

	/**
	 * Sets a property list field for an object using the supplied data and XML data definition.
	 * @param arrayUID ID of the array the object is on.
	 * @param object Object to set the property list for.
	 * @param list Data to be used to fill in the properties.
	 * @param propElem XML data definition.
	 * @param tmd Translation meta data.
	 */
	private static void setListProperty( String arrayUID, Object object, TclObjectList list, Element propElem, TranslationMetaData tmd )
	{
		TPDXmlListAttributes listAttrib = TPDXmlListAttributes.make( propElem );

		if ( logger.isDebugEnabled() )
		{
			logger.debug( arrayUID + ": " + listAttrib.toString() );
		}

		// Get the object so the correct parameter can be supplied to the method being called.
		Element listClassElem = getXMLReader().getClassElement( listAttrib.className, false );
		if ( listClassElem == null )
		{
			return;
		}
		Class listClass = null;
		try
		{
			listClass = getClassMethodTracker().findClass( listAttrib.className );
		}
		catch ( Exception ex )
		{
			logger.error( 5, arrayUID + ": Failed to find class " + listAttrib.className );
		}

		if ( listClass == null )
		{
			return;
		}

		List<Object> methodParam = new ArrayList<Object>();
		if ( listAttrib.multLists )
		{ // Multi list support uses the first index of the interface as the index for the first list.
			// Multi-list data keeps one list per index from the interface's start index to the
			// end, and the absolute index becomes the auto index.
			int startIndex = tmd.ifcTracker().getInterfaceIndex( listAttrib.ifcName, listAttrib.listName );
			// Step through all the data lists.
			for ( int index = startIndex; index < list.getPropertiesCount(); ++index )
			{
				TclObjectList objectList = list.getList( index );
				if ( objectList != null )
				{
					Object listObj = makeObject( arrayUID, listClass, objectList, listClassElem, tmd );
					if ( listObj != null )
					{
						setAutoIndex( arrayUID, listObj, listClassElem, index, tmd );
						methodParam.add( listObj );
					}
				}
			}
		}
		else
		{
			List<TclObjectList> objectsLists = TclXlatUtil.getObjectLists( tmd.ifcTracker(), list,
					new TPDTclBasicAttributes( listAttrib.ifcName, listAttrib.listName ) );
			if ( objectsLists != null )
			{
				for ( int i = 0; i < objectsLists.size(); ++i )
				{
					Object listObj = makeObject( arrayUID, listClass, objectsLists.get( i ), listClassElem, tmd );
					if ( listObj != null )
					{
						// The position in the found lists is the auto index here, so objects that
						// fail to build leave gaps in the index sequence.
						setAutoIndex( arrayUID, listObj, listClassElem, i, tmd );
						methodParam.add( listObj );
					}
				}
			}
		}
		if ( methodParam.size() != 0 )
		{
			invokeMethodSingleParam( arrayUID, object, methodParam, listAttrib.methodName );
		}
	}

	/**
	 * Sets the auto index fields of an object based on the index value.
	 * @param arrayUID ID of the array the object is on.
	 * @param object Object to set the autoindex field for.
	 * @param element Object 'class' definition.
	 * @param index Value to invoked on the autoindex.
	 * @param tmd Translation meta data.
	 */
	private static void setAutoIndex( String arrayUID, Object object, Element element, int index, TranslationMetaData tmd )
	{
		// Only the first autoindex child is used; its method receives the index as an int.
		Element indexElem = element.element( "property-autoindex" );
		if ( indexElem != null )
		{
			// Check for valid version.
			if ( !isValidVersion( indexElem, tmd ) )
			{
				return;
			}
			// Invoke the method.
			invokeMethodSingleParam( arrayUID, object, index, indexElem );
		}
	}

	/**
	 * Sets the simple list fields for an object using the supplied data and XML data definition.
	 * @param arrayUID ID of the array the object is on.
	 * @param object Object to set the property simple list for.
	 * @param list Data to be used to fill in the properties.
	 * @param classElem XML data definition.
	 * @param tmd Translation meta data.
	 */
	private static void setListSimple( String arrayUID, Object object, TclObjectList list, Element classElem, TranslationMetaData tmd )
	{
		Iterator<?> listProps = classElem.elementIterator( "property-list-simple" );
		if ( listProps != null )
		{
			while ( listProps.hasNext() )
			{
				Element element = (Element) listProps.next();
				// Check for valid version.
				if ( !isValidVersion( element, tmd ) )
				{
					continue;
				}
				setListSimpleProperty( arrayUID, object, list, element, tmd );
			}
		}
	}

	/**
	 * Sets a property simple list field for an object using the supplied data and XML data definition.
	 * @param arrayUID ID of the array the object is on.
	 * @param object Object to set the property simple list for.
	 * @param list Data to be used to fill in the properties.
	 * @param propElem XML data definition.
	 * @param tmd Translation meta data.
	 */
	private static void setListSimpleProperty( String arrayUID, Object object, TclObjectList list, Element propElem, TranslationMetaData tmd )
	{
		TPDXmlListSimpleAttributes listAttrib = TPDXmlListSimpleAttributes.make( propElem );
		if ( logger.isDebugEnabled() )
		{
			logger.debug( arrayUID + ": " + listAttrib.toString() );
		}

		// Get the list that contains the data.
		TclObjectList dataList = getMainList( arrayUID, list, listAttrib, tmd );
		if ( dataList == null )
		{
			logger.warn( 5,
					arrayUID + ": setListSimpleProperty : Failed to get data list " + listAttrib.ifcName + "." + listAttrib.listName );
			return;
		}
		if ( dataList.isEmpty() )
		{
			if ( logger.isDebugEnabled() )
			{
				logger.debug( 5,
						arrayUID + ": setListSimpleProperty : data list is empty " + listAttrib.ifcName + "." + listAttrib.listName );
			}
			return;
		}

		List<Object> methodParam = new ArrayList<Object>();
		// A positive list size reads that many separate string values; otherwise the values are
		// split out of one string.
		if ( listAttrib.listSize > 0 )
		{
			List<String> values = TclXlatUtil.getStringListStartingAt( tmd.ifcTracker(), dataList, listAttrib.ifcName, listAttrib.ifcPropName, false,
					listAttrib.listSize );
			if ( values == null )
			{
				logger.debug( arrayUID + ": Failed to get list values " + listAttrib.ifcName + "." + listAttrib.listName + "." + listAttrib.ifcPropName );
				return;
			}
			Iterator<String> valuesIt = values.iterator();
			while ( valuesIt.hasNext() )
			{
				String value = valuesIt.next();
				if ( !value.isEmpty() )
				{
					Object listObj = getSimpleValue( listAttrib.memberType, value );
					methodParam.add( listObj );
				}
			}

		}
		else
		{
			// All the data is in one string. Parse it into seperate values.
			String values = TclXlatUtil.getString( tmd.ifcTracker(), dataList, listAttrib, listAttrib.stringAsIs, false );
			if ( values == null )
			{
				logger.debug( arrayUID + ": Failed to get list values " + listAttrib.ifcName + "." + listAttrib.listName + "." + listAttrib.ifcPropName );
				return;
			}
			String separator = " "; // Default seperator is a single space.
			if ( listAttrib.separator != null )
			{
				separator = listAttrib.separator;
			}
			// The separator is treated as a regular expression by String.split, so characters such
			// as "|" or "." need escaping in the definition.
			String[] separated = values.split( separator );
			for ( String value : separated )
			{
				if ( !value.isEmpty() )
				{
					// Empty pieces, e.g. from repeated spaces, are skipped; values are trimmed
					// before conversion.
					Object listObj = getSimpleValue( listAttrib.memberType, value.trim() );
					methodParam.add( listObj );
				}
			}
		}
		// Call the method with the parameter value.
		if ( methodParam.size() != 0 )
		{
			invokeMethodSingleParam( arrayUID, object, methodParam, listAttrib.methodName );
		}
	}

	/**
	 * Pulls the correct data froma a value object.
	 * @param param Type to get.
	 * @param value Data to pull the info from.
	 * @return Requested data.
	 */
	private static Object getSimpleValue( String param, String value )
	{
		if ( StringUtils.equalsIgnoreCase( param, "Long" ) )
		{
			return TclObjectList.parseLong( value );
		}
		else if ( StringUtils.equalsIgnoreCase( param, "Integer" ) )
		{
			return TclObjectList.parseInteger( value );
		}
		else if ( StringUtils.equalsIgnoreCase( param, "Short" ) )
		{
			return TclObjectList.parseShort( value );
		}
		else if ( StringUtils.equalsIgnoreCase( param, "DoubleToLong" ) )
		{
			return TclObjectList.parseLong( value );
		}
		else if ( StringUtils.equalsIgnoreCase( param, "Double" ) )
		{
			return TclObjectList.parseDouble( value );
		}
		else
		{
			// Unrecognised member types are kept as the raw string.
			return value;
		}
	}

	/**
	 * Returns the correct data list for a getting data from.
	 * @param arrayUID ID of the array the object is on.
	 * @param list List to modified.
	 * @param baseAttr Base XML data definition.
	 * @param tmd Translation meta data.
	 * @return Requested list.
	 */
	private static TclObjectList getMainList( String arrayUID, TclObjectList list, TPDXmlBaseAttributes baseAttr, TranslationMetaData tmd )
	{
		return getMainList( arrayUID, list, baseAttr, null, tmd );
	}

	/**
	 * Returns the correct data list for a getting data from.
	 * @param arrayUID ID of the array the object is on.
	 * @param list List to modified.
	 * @param baseAttr Base XML data definition.
	 * @param mainIfcName Name of the interface used to decide which data list to use.
	 * @param tmd Translation meta data.
	 * @return Requested list.
	 */
	private static TclObjectList getMainList( String arrayUID, TclObjectList list, TPDXmlBaseAttributes baseAttr, String mainIfcName, TranslationMetaData tmd )
	{
		// The list name "MAIN" means the current data list itself.
		if ( StringUtils.equals( baseAttr.listName, "MAIN" ) )
		{
			return list;
		}
		// A main interface name overrides the attribute's own interface when locating the list.
		if ( mainIfcName != null )
		{
			return TclXlatUtil.getObjectList( tmd.ifcTracker(), list, mainIfcName, baseAttr.listName );
		}
		else
		{
			return TclXlatUtil.getObjectList( tmd.ifcTracker(), list, baseAttr.ifcName, baseAttr.listName );
		}
	}

	/**
	 * Returns the instance of the class/method tracker.
	 * @return The class/method tracker.
	 */
	private static TPDClassMethodTracker getClassMethodTracker()
	{
		return TPDClassMethodTracker.getInstance();
	}

	/**
	 * Returns the instance of the XML reader.
	 * @return The XML reader.
	 */
	private static TPDTclMappingXMLReader getXMLReader()
	{
		return TPDTclMappingXMLReader.getInstance();
	}

	/**
	 * Invokes a method on an object using a supplied parameter value from an XML element.
	 * @param arrayUID ID of the array the object is on.
	 * @param object Object to call the method on.
	 * @param methodParam Parameter value.
	 * @param element Element containing the name of the method.
	 */
	private static void invokeMethodSingleParam( String arrayUID, Object object, Object methodParam, Element element )
	{
		Object[] methodParams = new Object[1];
		methodParams[0] = methodParam;
		String methodName = element.attributeValue( "method-name" );
		invokeMethodMultipleParams( arrayUID, object, methodParams, methodName );
	}

	/**
	 * Invokes a method on an object using a supplied parameter value.
	 * @param arrayUID ID of the array the object is on.
	 * @param object Object to call the method on.
	 * @param methodParam Parameter value.
	 * @param methodName Name of the method to invoke.
	 */
	private static void invokeMethodSingleParam( String arrayUID, Object object, Object methodParam, String methodName )
	{
		Object[] methodParams = new Object[1];
		methodParams[0] = methodParam;
		invokeMethodMultipleParams( arrayUID, object, methodParams, methodName );
	}

	/**
	 * Invokes the named method on the object using the supplied parameters.
	 * @param arrayUID ID of the array the object is on.
	 * @param object Object to modify.
	 * @param methodParam Array of parameters.
	 * @param methodName Name of the method
	 */
	private static void invokeMethodMultipleParams( String arrayUID, Object object, Object[] methodParam, String methodName )
	{
		Class objectClass = object.getClass();
		Method method = getClassMethodTracker().findMethod( objectClass, methodName );
		if ( method == null )
		{
			logger.warn( 5, arrayUID + ": Failed to find " + objectClass.getName() + "." + methodName );
			return;
		}

		invokeMethodMultipleParams( arrayUID, object, methodParam, method );
	}

	private static void invokeMethodSingleParam( String arrayUID, Object object, Object methodParam, Method method )
	{
		Object[] methodParams = new Object[1];
		methodParams[0] = methodParam;
		invokeMethodMultipleParams( arrayUID, object, methodParams, method );
	}

	/**
	 * Invokes the method defined object using the supplied parameters.
	 * @param arrayUID ID of the array the object is on.
	 * @param object Object to modify.
	 * @param methodParam Array of parameters.
	 * @param method Method to invoked.
	 */
	private static void invokeMethodMultipleParams( String arrayUID, Object object, Object[] methodParam, Method method )
	{
		String className = object.getClass().getName();
		try
		{
			// Invocation failures are logged and swallowed, so one bad setter does not stop the
			// rest of the object being filled.
			method.invoke( object, methodParam );
		}
		catch ( Exception ex )
		{
			logger.warn( 5, arrayUID + ": Failed to invoke " + className + "." + method.getName(), ex );
		}
	}

	private static ConcurrentHashMap<Class, Boolean> mutableCache = new ConcurrentHashMap<>();
	private static ConcurrentHashMap<Class, Boolean> builderCache = new ConcurrentHashMap<>();
	private static ConcurrentHashMap<Class, Class> builderClass = new ConcurrentHashMap<>();

	public static Class getBuilder( Class c )
	{
		// Cached per class so the annotation is read once; the map is concurrent because
		// translations may run for several arrays at the same time.
		return builderClass.computeIfAbsent( c, cls ->
		{
			JsonDeserialize annotation = (JsonDeserialize) cls.getAnnotation( JsonDeserialize.class );
			// Only reached for classes that isImmutable accepted; the class must carry a
			// JsonDeserialize annotation naming its builder, otherwise annotation is null and the
			// lookup throws instead of caching.
			return annotation.builder();
		} );
	}

	private static final Object[] EMPTY_ARGS = new Object[0];

	public static Object buildIfBuilder( Object o )
	{
		if ( isBuilder( o.getClass() ) )
		{
			Method build = TPDClassMethodTracker.getInstance().findMethod( o.getClass(), "build" );
			try
			{
				return build.invoke( o, EMPTY_ARGS );
			}
			catch ( IllegalAccessException e )
			{
				Throwables.propagate( e );
			}
			catch ( InvocationTargetException e )
			{
				Throwables.propagate( e.getCause() );
			}
			// Throwables.propagate always throws, so this line is reached only if that contract
			// changes; it also satisfies the compiler's need for a return or throw on every path.
			throw new IllegalStateException( "Should not be reachable!" );
		}
		return o;
	}

	private static boolean isBuilder( Class c )
	{

		// Builder detection goes only by the nested-class name containing "$Builder", so any class
		// whose binary name contains that text is treated as a builder and must expose a
		// no-argument build method, or build.invoke fails on a null method.
		return builderCache.computeIfAbsent( c, cls -> cls.getName().contains( "$Builder" ) ).booleanValue();
	}

	public static boolean isImmutable( Class c )
	{
		// Only interfaces declared directly on the class are checked, so a class that inherits
		// Immutable through a superclass or a super-interface is treated as mutable and created
		// with newInstance.
		return mutableCache.computeIfAbsent( c, cls ->
		{
			Class[] interfaces = cls.getInterfaces();
			for ( Class anInterface : interfaces )
			{
				if ( anInterface.equals( Immutable.class ) )
				{
					return true;
				}
			}
			return false;
		} ).booleanValue();
	}

	/**
	 * Determines if all the attributes of the element are valid using the supplied version of the array.
	 * @param element Element to be checked.
	 * @param tmd Translation meta data holding the version of the array.
	 * @return true if the attributes are valid otherwise false.
	 */
	private static boolean isValidVersion( Element element, TranslationMetaData tmd )
	{
		String minVersion = element.attributeValue( "version-min" );
		String maxVersion = element.attributeValue( "version-max" );

		// Elements without either bound apply to every array version.
		if ( minVersion == null && maxVersion == null )
		{ // If there is no specified version it is implied that the version does not matter.
			return true;
		}

		TPDVersion version = tmd.identifiers().getVersion();

		// One bound may be null, leaving that side open.
		return TPDCompareUtil.isValidVersion( version, minVersion, maxVersion );
	}
}
