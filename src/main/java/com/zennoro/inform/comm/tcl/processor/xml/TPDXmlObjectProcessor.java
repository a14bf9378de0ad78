package com.zennoro.inform.comm.tcl.processor.xml;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.comm.tcl.processor.TPDObjectProcessor;
import com.zennoro.inform.comm.tcl.util.TPDTclXlatUtil;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDNoIdBaseObject;
import com.zennoro.inform.data.base.TPDNoStateNoIdBaseObject;
import com.zennoro.inform.data.base.TPDVersion;
import com.zennoro.inform.data.node.TPDPCICard;
import com.zennoro.inform.data.node.TPDPhysicalMemory;
import com.zennoro.inform.data.port.TPDFCPortSFP;
import com.zennoro.inform.data.rc.TPDRemoteCopyGroupTarget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;

import org.dom4j.Element;

/**
 * 
 * Parses TCL script data returned from the Array and builds the Inform Data
 * Objects from it
 * 
 * 1. The TCL script response is retrieved 2. Response parsed into parameter
 * sets per Data Object type using appropriate logic designed for the type 3.
 * Data Objects created from the associated parameter set and type
 * 
 */
public class TPDXmlObjectProcessor implements TPDObjectProcessor {

	private Logger logger = Logger.getLogger(TPDXmlObjectProcessor.class);

	private String arrayUID;

	private String ipAddress;

	private TPDVersion version;

	private TimeZone timeZone;

	private boolean busy = false;

	private Class processingClass;

	private boolean forceSingleThread;

	private TPDXmlObjectTranslator objectTranslator;

	private TPDTclMappingXMLReader xmlDataReader;

	public TPDXmlObjectProcessor(String arrayUID, String ipAddress, TPDVersion version, TimeZone timeZone) {
		this.arrayUID = arrayUID;
		this.ipAddress = ipAddress;
		this.version = version;
		this.timeZone = timeZone;
		this.objectTranslator = new TPDXmlObjectTranslator(this.arrayUID, this.ipAddress, this.version, this.timeZone);
		this.xmlDataReader = TPDTclMappingXMLReader.getInstance();
		// The constructor ends with the default thread policy, so a new processor always starts
		// forced to single-threaded creation.
		this.setDefaultThreadPolicy();
	}
	
	/**
	 * Only the ipAddress field and the translator are refreshed; the version and timeZone fields
	 * keep their constructor values, and threaded runs still pass those older values on.
	 */
	public void updateIdentifiers(String ipAddress, TPDVersion version, TimeZone timeZone) {
		this.ipAddress = ipAddress;
		this.objectTranslator.updateIdentifiers(ipAddress, version, timeZone);
	}

	public boolean isBusy() {
		return busy;
	}

	/**
	 * Marks the processor busy for cls; every public create method clears busy again in its
	 * finally block, even when creation throws.
	 */
	public void setBusy(Class cls) {
		busy = true;
		processingClass = cls;
	}

	public Class getProcessingClass() {
		return processingClass;
	}

	/**
	 * Force object creation to occur single-threaded.
	 */
	public void forceSingleThread() {
		forceSingleThread = true;
	}
	/**
	 * The default policy is single-threaded, so multi-threaded creation needs forceSingleThread to
	 * be false, which no shown method does.
	 */
	private void setDefaultThreadPolicy() {
		forceSingleThread = true;
	}

	/**
	 * Create a java List of TPDBaseObject objects which matches the desired
	 * class given the Queue entry produced by the TclRequest The steps are:
	 * 
	 * 1. Retrieve all of the data from the Queue 2. Parse out the Array Data
	 * associated with the desired class 3. Create TPDBaseObject objects using
	 * the data and element in the TCL-Java Mapping for the desired object
	 */
	@SuppressWarnings("unchecked")
	public List<TPDBaseObject> createTPDObjects(Class cls, ArrayList allList) {
		return createTPDObjects(cls, allList, this.arrayUID);
	}

	/**
	 * Create a java List of TPDBaseObject objects which matches the desired
	 * class given the Queue entry produced by the TclRequest The steps are:
	 * 
	 * 1. Retrieve all of the data from the Queue 2. Parse out the Array Data
	 * associated with the desired class 3. Create TPDBaseObject objects using
	 * the data and element in the TCL-Java Mapping for the desired object
	 */
	@SuppressWarnings("unchecked")
	public List<TPDBaseObject> createTPDObjects(Class cls, ArrayList allList, boolean multi) {
		return createTPDObjects(cls, allList, this.arrayUID, multi);
	}

	/**
	 * Create a java List of TPDBaseObject objects which matches the desired
	 * class given the Queue entry produced by the TclRequest and the parent
	 * Array UID. The steps are:
	 * 
	 * 1. Retrieve all of the data from the Queue 2. Parse out the Array Data
	 * associated with the desired class 3. Create TPDBaseObject objects using
	 * the data and element in the TCL-Java Mapping for the desired object
	 */
	public List<TPDBaseObject> createTPDObjects(Class cls, ArrayList allList, String parentUID) {
		// The finally block clears busy and resets the thread policy on both normal return and
		// exception.
		try {
			return _createTPDObjects(cls, allList, parentUID);
		} finally {
			this.busy = false;
			this.setDefaultThreadPolicy();
		}
	}

	/**
	 * Create a java List of TPDBaseObject objects which matches the desired
	 * class given the Queue entry produced by the TclRequest and the parent
	 * Array UID. The steps are:
	 * 
	 * 1. Retrieve all of the data from the Queue 2. Parse out the Array Data
	 * associated with the desired class 3. Create TPDBaseObject objects using
	 * the data and element in the TCL-Java Mapping for the desired object
	 */
	@SuppressWarnings("unchecked")
	public List<TPDBaseObject> createTPDObjects(Class cls, ArrayList allList, String parentUID, boolean multi) {
		try {
			Element elem = null;
			// With multi set, the multi-class mapping is used and no fallback to the single-class
			// mapping is tried.
			if (multi) {
				elem = this.xmlDataReader.getMultiClassElement(cls.getName(), false);
			} else {
				elem = this.xmlDataReader.getClassElement(cls.getName(), false);
			}
	
			if (allList == null || elem == null) {
				return new ArrayList<TPDBaseObject>();
			}
	
			ArrayList objsList = getObjsList(this.arrayUID, elem, cls, allList);
	
			// -- Unified exit for no data
			if ((objsList == null) || objsList.isEmpty()) {
				return new ArrayList<TPDBaseObject>();
			}
	
			// The threaded path is chosen only for more than one entry, and only while
			// single-thread is not forced.
			if (objsList.size() > 1 && !forceSingleThread) {
				return _createTPDObjects_threaded(cls, objsList, parentUID, elem, multi);
			} else {
				return _createTPDObjects(cls, objsList, parentUID, elem, multi);
			}
	
		} finally {
			this.busy = false;
			this.setDefaultThreadPolicy();
		}
	}

	/**
	 * Create a java TPDBaseObject which matches the desired class from the TCL
	 * script internal Array's UID with the passed in class and attribute
	 * mapping
	 * 
	 * @param cls
	 *            Is the type of Java class that's being requested
	 * 
	 * @param allList
	 *            Is the script data of a single object
	 * 
	 * @return object Returns the created instance of cls, or null
	 */
	public TPDBaseObject createTPDObject(Class cls, ArrayList allList) {
		return createTPDObject(cls, allList, this.arrayUID);
	}

	/**
	 * Create a java TPDBaseObject which matches the desired class from the TCL
	 * script internal Array's UID with the passed in class and attribute
	 * mapping
	 * 
	 * @param cls
	 *            Is the type of Java class that's being requested
	 * 
	 * @param allList
	 *            Is the script data of a single object
	 * 
	 * @return object Returns the created instance of cls, or null
	 */
	public TPDBaseObject createTPDObject(Class cls, ArrayList allList, boolean multi) {
		return createTPDObject(cls, allList, this.arrayUID, multi);
	}

	/**
	 * Create a java TPDBaseObject which matches the desired class from the TCL
	 * script internal Array's UID with the passed in class and attribute
	 * mapping
	 * 
	 * @param cls
	 *            Is the type of Java class that's being requested
	 * 
	 * @param allList
	 *            Is the script data of a single object
	 * 
	 * @param parentUID
	 *            Is the UID of the preceding script call parent object
	 * 
	 * @return object Returns the created instance of cls, or null
	 */
	public TPDBaseObject createTPDObject(Class cls, ArrayList allList, String parentUID) {
		try {
			// The single object's data is wrapped as a one-entry list so the list-based path can
			// be reused; only the first created object is returned.
			ArrayList<Object> temp = new ArrayList<Object>();
			temp.add(allList);
			List<TPDBaseObject> objects = createTPDObjects(cls, temp, parentUID);
			if ((objects == null) || objects.isEmpty()) {
				return null;
			}
			return objects.get(0);
		} finally {
			this.busy = false;
			this.setDefaultThreadPolicy();
		}
	}

	/**
	 * Create a java TPDBaseObject which matches the desired class from the TCL
	 * script internal Array's UID with the passed in class and attribute
	 * mapping
	 * 
	 * @param cls
	 *            Is the type of Java class that's being requested
	 * 
	 * @param allList
	 *            Is the script data of a single object
	 * 
	 * @param parentUID
	 *            Is the UID of the preceding script call parent object
	 * 
	 * @return object Returns the created instance of cls, or null
	 */
	public TPDBaseObject createTPDObject(Class cls, ArrayList allList, String parentUID, boolean multi) {
		try {
			ArrayList<Object> temp = new ArrayList<Object>();
			temp.add(allList);
			List<TPDBaseObject> objects = createTPDObjects(cls, temp, parentUID, multi);
			if ((objects == null) || objects.isEmpty()) {
				return null;
			}
			return objects.get(0);
		} finally {
			this.busy = false;
			this.setDefaultThreadPolicy();
		}
	}

	/**
	 * The multi-class mapping is looked up first, and the single-class mapping only if none
	 * exists. The multi flag follows whichever mapping was found.
	 */
	@SuppressWarnings("unchecked")
	private List<TPDBaseObject> _createTPDObjects(Class cls, ArrayList allList, String parentUID) {
		boolean multi = true;
		Element elem = this.xmlDataReader.getMultiClassElement(cls.getName(), true);
		if (elem == null) {
			multi = false;
			elem = this.xmlDataReader.getClassElement(cls.getName(), false);
		}

		if (allList == null || elem == null) {
			return new ArrayList<TPDBaseObject>();
		}

		ArrayList objsList = getObjsList(this.arrayUID, elem, cls, allList);

		// -- Unified exit for no data
		if ((objsList == null) || objsList.isEmpty()) {
			return new ArrayList<TPDBaseObject>();
		}

		if (objsList.size() > 1 && !forceSingleThread) {
			return _createTPDObjects_threaded(cls, objsList, parentUID, elem, multi);
		} else {
			return _createTPDObjects(cls, objsList, parentUID, elem, multi);
		}

	}

	private List<TPDBaseObject> _createTPDObjects(Class cls, ArrayList objectsList, String parentUID, Element elem,
			boolean multi) {
		ArrayList<TPDBaseObject> objects = new ArrayList<TPDBaseObject>();
		// Empty or null entries are skipped, and a null result from makeObject is dropped, so the
		// output can be shorter than the input.
		for (int i = 0; i < objectsList.size(); ++i) {
			ArrayList objList = TPDTclXlatUtil.getArray(objectsList, i);

			if (objList == null || objList.size() == 0) {
				continue;
			}

			TPDBaseObject object = makeObject(parentUID, objList, elem, cls, multi);
			if (object != null) {
				objects.add(object);
			}
		}
		// Both the single and threaded paths sort, so callers get the same order whichever path
		// ran.
		sort(cls, objects);
		return objects;
	}

	private List<TPDBaseObject> _createTPDObjects_threaded(Class cls, ArrayList objectsList, String parentUID,
			Element elem, boolean multi) {
		// A latch of one makes this call block until the executor counts it down after translation
		// finishes.
		CountDownLatch translatorDoneSignal = new CountDownLatch(1);
		ObjectTranslatorExecutor executor = new ObjectTranslatorExecutor(translatorDoneSignal, this.arrayUID,
				this.ipAddress, this.version, this.timeZone);
		executor.startTranslation(objectsList, parentUID, elem, cls, multi);
		try {
			// If the wait is interrupted, the exception is swallowed, the interrupt flag is not
			// restored, and whatever objects the executor already holds are returned.
			translatorDoneSignal.await();
		} catch (InterruptedException e) {
		}

		// This is read only after the latch is released.
		List<TPDBaseObject> objects = executor.getObjects();
		sort(cls, objects);
		return objects;
	}

	/**
	 * Orders objects by numeric ID in ascending order, for example IDs 10, 2, 7 become 2, 7, 10.
	 */
	private static Comparator<TPDBaseObject> ID_COMPARATOR = new Comparator<TPDBaseObject>() {
		public int compare(TPDBaseObject o1, TPDBaseObject o2) {
			return Long.valueOf(o1.getID()).compareTo(Long.valueOf(o2.getID()));
		}
	};

	/**
	 * Names are compared first, then UIDs when both names are null, and otherwise objects count as
	 * equal. A null name or UID sorts before a non-null one.
	 */
	private static Comparator<TPDBaseObject> NO_ID_COMPARATOR = new Comparator<TPDBaseObject>() {
		public int compare(TPDBaseObject o1, TPDBaseObject o2) {
			if (o1.getName() != null && o2.getName() != null) {
				return o1.getName().compareTo(o2.getName());
			}
			if (o1.getName() != null || o2.getName() != null) {
				return o1.getName() == null ? -1 : 1;
			}
			if (o1.getUID() != null && o2.getUID() != null) {
				return o1.getUID().compareTo(o2.getUID());
			}
			if (o1.getUID() != null || o2.getUID() != null) {
				return o1.getUID() == null ? -1 : 1;
			}
			return 0;
		}
	};

	/**
	 * Sorts the list in place; an empty list is returned untouched.
	 */
	private void sort(Class cls, List<TPDBaseObject> objects) {
		if (objects.size() == 0) {
			return;
		}

		// These types, and subclasses of the no-ID bases, are sorted by name or UID instead of by
		// ID.
		if (TPDNoIdBaseObject.class.isAssignableFrom(cls)
				|| TPDNoStateNoIdBaseObject.class.isAssignableFrom(cls)
				|| TPDPCICard.class.isAssignableFrom(cls)
				|| TPDFCPortSFP.class.isAssignableFrom(cls)
				|| TPDPhysicalMemory.class.isAssignableFrom(cls)
				|| TPDRemoteCopyGroupTarget.class.isAssignableFrom(cls)) {
			Collections.sort(objects, NO_ID_COMPARATOR);
		} else {
			Collections.sort(objects, ID_COMPARATOR);
		}
	}



	/**
	 * This method does the following:
	 * 
	 * 1. Retrieve the <list-name> out of the <class> elem passed in. If the
	 * <list-name> is NULL then just return the passed in allList because we
	 * don't need to worry about nested brackets
	 * 
	 * 2. Otherwise, retrieve the Collection object which matches the
	 * <main-ifc-name> for the <list-name> which was retrieved above. This is
	 * done by going to the interface data for the <main-ifc-name> in the
	 * passed-in allList and pulling the <list-name> object out
	 */
	private ArrayList getObjsList(String arrayUID, Element elem, Class cls, ArrayList allList) {
		ArrayList objsList = null;

		// -- Obtain the list-name for arrayData collections first
		String listName = elem.attributeValue("list-name");
		// Without list-name the whole allList is used as the object list; with it, the objects are
		// taken from a nested collection.
		if (listName != null) {
			// -- If list-name is not-null then we must have a main-ifc-name
			String ifcName = elem.attributeValue("main-ifc-name");
			// A missing main-ifc-name is only logged, and the lookup still runs with a null
			// interface name.
			if (ifcName == null) {
				logger.error(5, ipAddress + ": Invalid XML: " + "Unable to find main-ifc-name attribute "
						+ "for class element " + cls.getName());
			}

			// -- Now retrieve the nested collection
			objsList = TPDTclXlatUtil.getInstance(arrayUID).getArray(allList, ifcName, listName);
		} else {
			// -- If list-name is NULL then no other work is required
			objsList = allList;
		}

		return objsList;
	}

	/**
	 * The translator builds the object; it is then squeezed and tagged with this processor's array
	 * UID. The parent UID is set only when non-null, so an existing value is otherwise kept.
	 */
	private TPDBaseObject makeObject(String parentUID, ArrayList objList, Element elem, Class csl, boolean multi) {
		TPDBaseObject object = null;
		if (multi) {
			object = (TPDBaseObject) this.objectTranslator.makeMultiObject(objList, elem);
		} else {
			object = (TPDBaseObject) this.objectTranslator.makeObject(csl, objList, elem);
		}
		if (object != null) {
			object.squeeze();
			if (parentUID != null) {
				object.setParentUID(parentUID);
			}
			object.setArrayUID(this.arrayUID);
		}
		return object;
	}
}
