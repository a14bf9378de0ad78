/*
 * Converts Tcl value lists, one per record, into typed domain objects for one storage array. The
 * constructor first loads array constants, the field-position maps for each interface and the
 * translation (xlat) tables from the TranslationMetaData. makeObjects then calls the subclass hook
 * makeObject once per list, and that hook finds positions with getIndex and reads them through the
 * typed getters here. Those getters pull values from the top-level list or from a nested list,
 * then convert sentinels, units and codes. The nested-list cache, the xlat bitmap cache and the ld
 * data and calendar builders are instance state reused from one record to the next, so an instance
 * translates one record at a time.
 */
package com.zennoro.inform.comm.tcl.translator.creators;

import com.google.common.base.Stopwatch;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.comm.tcl.TPDArrayTrackerLoader;
import com.zennoro.inform.comm.tcl.translator.TclObjectList;
import com.zennoro.inform.comm.tcl.translator.TranslationMetaData;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.base.DefaultValues;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDCalendar;
import com.zennoro.inform.data.base.TPDDevSpeed;
import com.zennoro.inform.data.base.TPDDevType;
import com.zennoro.inform.data.base.TPDLpid;
import com.zennoro.inform.data.base.TPDOverallState;
import com.zennoro.inform.data.base.TPDXlatType;
import com.zennoro.inform.data.port.TPDPortType;
import com.zennoro.inform.data.provisioning.TPDLdData;
import com.zennoro.inform.data.provisioning.TPDRaid;
import com.zennoro.inform.data.util.TPDCompareUtil;

import java.math.BigInteger;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.collections.keyvalue.MultiKey;

public abstract class ObjectsCreator<T extends TPDBaseObject> {
  protected Logger logger = Logger.getLogger(getClass());

  protected TranslationMetaData tmd;

  /**
   * Stamped on every object that makeObjects returns.
   */
  private String arrayUID;

  protected String mainIfcMap;

  /**
   * Key under which the full interface map is kept, even after slicing replaces the entry stored
   * under mainIfcMap.
   */
  protected String originalMainIfcMap;

  /**
   * Maps an interface name to its field-name-to-position map, and getIndex reads it; the main map,
   * the -COPY map, lddataInd and any extra maps are registered.
   */
  private Map<String, ImmutableMap<String, Integer>> localIfcMaps = new HashMap<>();

  /**
   * Xlats whose IDs are not read as long, keyed by list name and then by BigInteger ID; getXlat
   * reads from here when the list is not in NO_BIGINT_XLATS.
   */
  private Map<String, Map<BigInteger, TPDXlatType>> bigintIdXlatsMap = new HashMap<>();

  /**
   * Xlats keyed by list name and then by long ID; "hajbod" is always present because the ld data
   * mappers read it.
   */
  private Map<String, Map<Long, TPDXlatType>> longIdXlatsMap = new HashMap<>();

  /**
   * Full xlat lists per bitmap list name, scanned by getXlats to decode bit masks.
   */
  private Map<String, List<TPDXlatType>> cachedBitmapXlats = new HashMap<>();

  /**
   * Sentinel read from the array constant "nodsk"; getLongFromDiskID turns it into -1.
   */
  private long NO_DISK;

  /**
   * Sentinel read from "nonode"; getLongFromNodeID turns it into -1, and getLpid receives it.
   */
  private long NO_NODE;

  /**
   * Bytes per block; a value of -1 makes getBytesFromBlocks warn and return -1 without reading the
   * row.
   */
  private long BLOCK_SIZE;

  /**
   * Bytes per chunk, already converted from megabytes in initConstants.
   */
  private long CHUNK_SIZE;

  /**
   * Reset to an empty list when slicing is not used, so hasSlicingFields reflects whether slicing
   * is actually in effect.
   */
  private ImmutableList<String> slicingFields;

  /**
   * Per-record cache of nested lists keyed by their position in the top-level list; makeObjects
   * clears it before each record.
   */
  private Map<Integer, TclObjectList>
      tclSubLists = new HashMap<>();

  /**
   * Ld data mappers, rebuilt on each makeObjects call and kept sorted by field index.
   */
  private List<StreamedFunctionMapper> ldDataFunctions;

  /**
   * Property names that addIdAndSuch adds and resolves against the main interface map.
   */
  protected static final String PROP_ID = "id";

  protected static final String PROP_NAME = "name";

  protected static final String PROP_DOMAIN = "domain";

  protected static final String PROP_OVERALL_STATE = "overallStateInt";

  private static final long MB_IN_BYTES = 1024L * 1024L;

  private static final long KB_IN_BYTES = 1024L;

  protected ObjectsCreator(String arrayUID, String mainIfcMap, ImmutableList<String> extraIfcMaps,
      ImmutableList<String> singleXlats, ImmutableList<String> bitmapXlats,
      TranslationMetaData tmd) {
    // Delegates with doNotUseSlicing set to false, so slicing is used whenever the version and the
    // subclass allow it.
    this(arrayUID, mainIfcMap, extraIfcMaps, singleXlats, bitmapXlats, tmd, false);

  }

  protected ObjectsCreator(String arrayUID, String mainIfcMap, ImmutableList<String> extraIfcMaps,
      ImmutableList<String> singleXlats, ImmutableList<String> bitmapXlats,
      TranslationMetaData tmd, boolean doNotUseSlicing) {
    this.arrayUID = arrayUID;
    this.mainIfcMap = mainIfcMap;
    this.originalMainIfcMap = mainIfcMap + "-COPY";
    this.tmd = tmd;

    // Subclass hooks run here before the subclass constructor body and its field initializers, so
    // they must not depend on subclass fields. initVersionProperties runs before initIfcMaps,
    // which calls buildSlicingFields, so anything it sets is visible there.
    initVersionProperties();
    initConstants();
    initIfcMaps(extraIfcMaps, doNotUseSlicing);
    initXlats(singleXlats, bitmapXlats);
  }

  private void initConstants() {
    // Each constant is fetched from the interface tracker and narrowed to long.
    NO_DISK = tmd.ifcTracker().getNumericConstant("nodsk").longValue();
    NO_NODE = tmd.ifcTracker().getNumericConstant("nonode").longValue();
    BLOCK_SIZE = tmd.ifcTracker().getNumericConstant("dblk_sz")
        .longValue();

    long chSizeMB = tmd.ifcTracker().getNumericConstant("chsize_mb")
        .longValue();
    // Long.MAX_VALUE is treated as "constant not provided" and falls back to the default;
    // otherwise, for example, chsize_mb 1024 gives 1024 * 1048576 = 1073741824 bytes.
    CHUNK_SIZE =
        (chSizeMB == Long.MAX_VALUE) ? TPDStorageArray.DEFAULT_CHSIZE : (chSizeMB * MB_IN_BYTES);

  }

  /**
   * Fills localIfcMaps, choosing between the sliced main map and the full one.
   */
  private void initIfcMaps(ImmutableList<String> extraIfcMaps, boolean doNotUseSlicing) {
    // keep the full interface map under a separate key before it may be replaced by the sliced one
    localIfcMaps.put(originalMainIfcMap, tmd.ifcTracker().getInterface(mainIfcMap));

    slicingFields = buildSlicingFields();
    boolean slicingSupported =
        TPDCompareUtil.isValidVersion(tmd.identifiers().getVersion(), "3.1.3.60", null);

    // When slicing applies, each field's position is its order in slicingFields; for example [id,
    // name, domain] maps id to 0, name to 1 and domain to 2. Rows must then arrive in that order.
    if (!doNotUseSlicing && slicingSupported && !slicingFields.isEmpty()) {
      ImmutableMap.Builder<String, Integer> mapBuilder = ImmutableMap.builder();
      for (int i = 0; i < slicingFields.size(); i++) {
        mapBuilder.put(slicingFields.get(i), i);
      }

      localIfcMaps.put(mainIfcMap, mapBuilder.build());
    } else {
      // Clears any fields the subclass returned, so callers see no slicing.
      slicingFields = ImmutableList.of();
      localIfcMaps.put(mainIfcMap, tmd.ifcTracker().getInterface(mainIfcMap));
    }

    // Always registered, because initLdDataFunctions resolves its indices against this map.
    localIfcMaps.put("lddataInd",
        tmd.ifcTracker().getInterface("lddataInd"));

    // A null list simply means no extra interfaces.
    if (extraIfcMaps != null) {
      extraIfcMaps.forEach(ifc -> {
        localIfcMaps.put(ifc, tmd.ifcTracker().getInterface(ifc));
      });
    }
  }

  /**
   * singleXlats and bitmapXlats must be non-null, since forEach is called on both.
   */
  private void initXlats(ImmutableList<String> singleXlats, ImmutableList<String> bitmapXlats) {
    tmd.xlatTracker().getXlats("hajbod", true).forEach(x -> {
      longIdXlatsMap.computeIfAbsent("hajbod", n -> new HashMap<>())
          .put(x.getLongID(), x);
    });

    singleXlats.forEach(n -> {
      ImmutableList<TPDXlatType> xlats = tmd.xlatTracker().getXlats(n, true);

      xlats.forEach(x -> {
        // The key type is chosen per xlat; a later xlat with the same ID in the same list replaces
        // the earlier one.
        if (x.useLongID()) {
          longIdXlatsMap.computeIfAbsent(n, m -> new HashMap<>()).put(x.getLongID(), x);
        } else {
          bigintIdXlatsMap.computeIfAbsent(n, m -> new HashMap<>()).put(x.getID(), x);
        }
      });
    });

    bitmapXlats.forEach(n -> {
      cachedBitmapXlats.put(n, tmd.xlatTracker().getXlats(n, true));
    });
  }

  /**
   * Called first in the constructor, before constants and maps exist.
   */
  protected abstract void initVersionProperties();

  public List<String> getSlicingFields() {
    return slicingFields;
  }

  public boolean hasSlicingFields() {
    return !slicingFields.isEmpty();
  }

  /**
   * The returned names set the row layout when slicing is used; an empty list turns slicing off.
   */
  protected abstract ImmutableList<String> buildSlicingFields();

  /**
   * Called at the start of every makeObjects, after all maps are built, so indices resolve against
   * the final maps.
   */
  protected abstract void initFunctionMappers();

  /**
   * Builds one object from one record list; the array UID is set afterwards by makeObjects.
   */
  protected abstract T makeObject(TclObjectList tclObjectList);

  /**
   * Null or empty input returns an empty list without running the mapper hooks.
   */
  public List<T> makeObjects(List<TclObjectList> tclObjectLists) {
    List<T> objects = new ArrayList<>();

    if ((tclObjectLists == null) || tclObjectLists.isEmpty()) {
      return objects;
    }

    Stopwatch stopwatch = Stopwatch.createStarted();

    try {
      initFunctionMappers();
      initLdDataFunctions();

      tclObjectLists.forEach(tclObjectList -> {
        // Without this clear, a nested list cached for the previous record would be read again for
        // this one.
        tclSubLists.clear();

        T object = makeObject(tclObjectList);
        object.setArrayUID(arrayUID);

        objects.add(object);
      });

    } finally {
      // Runs even if makeObject throws; the logged count is then the number of objects built
      // before the failure.
      stopwatch.stop();
      logger.debug(String.format("Time to translate %d objects - %d ms", objects.size(),
          stopwatch.elapsed(TimeUnit.MILLISECONDS)));
    }

    return objects;
  }

  /**
   * Returns -1 when the property is not in the map; an interface name that was never registered
   * gives a null map and a NullPointerException.
   */
  protected int getIndex(String property, String ifcName) {

    Map<String, Integer> ifcMap = localIfcMaps.get(ifcName);
    Integer index = ifcMap.get(property);

    return (index == null) ? -1 : index;
  }

  /**
   * In this and every getter below, a subListIndex of -1 reads from the top-level list; any other
   * value reads from the nested list at that position, through the per-record cache.
   */
  protected int getInteger(TclObjectList tclObjectList, int index, int subListIndex) {
    return (subListIndex == -1) ? tclObjectList.getInteger(index)
        : getTclObjectSubList(tclObjectList, subListIndex).getInteger(index);
  }

  protected double getDouble(TclObjectList tclObjectList, int index, int subListIndex) {
    return (subListIndex == -1) ? tclObjectList.getDouble(index)
        : getTclObjectSubList(tclObjectList, subListIndex).getDouble(index);
  }

  protected long getLong(TclObjectList tclObjectList, int index, int subListIndex) {
    return (subListIndex == -1) ? tclObjectList.getLong(index)
        : getTclObjectSubList(tclObjectList, subListIndex).getLong(index);
  }

  protected long getLongFromHex(TclObjectList tclObjectList, int index, int subListIndex) {
    return (subListIndex == -1) ? tclObjectList.getLongFromHex(index)
        : getTclObjectSubList(tclObjectList, subListIndex).getLongFromHex(index);
  }

  protected long getLongFromDiskID(TclObjectList tclObjectList, int index, int subListIndex) {
    long value = (subListIndex == -1) ? tclObjectList.getLong(index)
        : getTclObjectSubList(tclObjectList, subListIndex).getLong(index);

    // The disk sentinel NO_DISK is mapped to -1; other values pass through unchanged.
    return (value == NO_DISK) ? -1 : value;
  }

  protected long getLongFromNodeID(TclObjectList tclObjectList, int index, int subListIndex) {
    long value = (subListIndex == -1) ? tclObjectList.getLong(index)
        : getTclObjectSubList(tclObjectList, subListIndex).getLong(index);

    return (value == NO_NODE) ? -1 : value;
  }

  protected BigInteger getBigInteger(TclObjectList tclObjectList, int index, int subListIndex) {
    return (subListIndex == -1) ? tclObjectList.getBigInteger(index)
        : getTclObjectSubList(tclObjectList, subListIndex).getBigInteger(index);
  }

  protected BigInteger getBigIntegerFromHex(TclObjectList tclObjectList, int index,
      int subListIndex) {
    return (subListIndex == -1) ? tclObjectList.getBigIntegerFromHex(index)
        : getTclObjectSubList(tclObjectList, subListIndex).getBigIntegerFromHex(index);
  }

  protected long getBytesFromMBytes(TclObjectList tclObjectList, int index, int subListIndex) {
    long mbytes = (subListIndex == -1) ? tclObjectList.getLong(index)
        : getTclObjectSubList(tclObjectList, subListIndex).getLong(index);
    // -1 passes through unchanged; for example 3 MB becomes 3 * 1048576 = 3145728 bytes.
    return (mbytes != -1) ? (mbytes * MB_IN_BYTES) : mbytes;
  }

  protected long getBytesFromBlocks(TclObjectList tclObjectList, int index, int subListIndex) {
    if (BLOCK_SIZE == -1) {
      logger.warn(5,
          tmd.ifcTracker().getIpAddress() + ":getBytesFromBlocks(): unknown blocksize");
      return -1;
    }

    long blocks = (subListIndex == -1) ? tclObjectList.getLong(index)
        : getTclObjectSubList(tclObjectList, subListIndex).getLong(index);

    // For example 10 blocks with a BLOCK_SIZE of 512 gives 5120 bytes; -1 passes through.
    return (blocks != -1) ? (blocks * BLOCK_SIZE) : blocks;
  }

  protected long getBytesFromChunks(TclObjectList tclObjectList, int index, int subListIndex) {
    long chunks = (subListIndex == -1) ? tclObjectList.getLong(index)
        : getTclObjectSubList(tclObjectList, subListIndex).getLong(index);
    // Multiplies by the CHUNK_SIZE computed in initConstants; -1 passes through.
    return (chunks != -1) ? (chunks * CHUNK_SIZE) : chunks;
  }

  protected long getBytesFromSnapSpace(TclObjectList tclObjectList, int index, int subListIndex) {
    long snapSpace = (subListIndex == -1) ? tclObjectList.getLong(index)
        : getTclObjectSubList(tclObjectList, subListIndex).getLong(index);
    // The value is halved with integer division before the KB scaling, so 7 gives 3 * 1024 = 3072
    // and an odd value loses its remainder.
    return (snapSpace != -1) ? ((snapSpace / 2) * KB_IN_BYTES) : snapSpace;
  }

  protected float getFloat(TclObjectList tclObjectList, int index, int subListIndex) {
    return (subListIndex == -1) ? tclObjectList.getFloat(index)
        : getTclObjectSubList(tclObjectList, subListIndex).getFloat(index);
  }

  protected boolean getBoolean(TclObjectList tclObjectList, int index, int subListIndex) {
    return (subListIndex == -1) ? tclObjectList.getBoolean(index)
        : getTclObjectSubList(tclObjectList, subListIndex).getBoolean(index);
  }

  protected String getValidString(TclObjectList tclObjectList, int index, int subListIndex) {
    // The three string getters differ only in the two flags passed to getString: (true, false)
    // here, (true, true) for escaped and (false, false) for unvalidated.
    return (subListIndex == -1) ? tclObjectList.getString(index, true, false)
        : getTclObjectSubList(tclObjectList, subListIndex).getString(index, true, false);
  }

  protected String getEscapedString(TclObjectList tclObjectList, int index, int subListIndex) {
    return (subListIndex == -1) ? tclObjectList.getString(index, true, true)
        : getTclObjectSubList(tclObjectList, subListIndex).getString(index, true, true);
  }

  protected String getUnvalidatedString(TclObjectList tclObjectList, int index, int subListIndex) {
    return (subListIndex == -1) ? tclObjectList.getString(index, false, false)
        : getTclObjectSubList(tclObjectList, subListIndex).getString(index, false, false);
  }

  protected String getName(TclObjectList tclObjectList, int index, int subListIndex) {
    return (subListIndex == -1) ? tclObjectList.getName(index)
        : getTclObjectSubList(tclObjectList, subListIndex).getName(index);
  }

  protected String getValidHexString(TclObjectList tclObjectList, int index, int subListIndex) {
    return (subListIndex == -1) ? tclObjectList.getValidHexString(index)
        : getTclObjectSubList(tclObjectList, subListIndex).getValidHexString(index);
  }

  protected TPDOverallState getOverallState(TclObjectList tclObjectList, int index,
      int subListIndex) {
    int stateInt = (subListIndex == -1) ? tclObjectList.getInteger(index)
        : getTclObjectSubList(tclObjectList, subListIndex).getInteger(index);

    // The integer code is turned into the enum by TPDOverallState.getState; getPortType, getRaid
    // and getDevType follow the same pattern.
    return TPDOverallState.getState(stateInt);
  }

  protected TPDPortType getPortType(TclObjectList tclObjectList, int index, int subListIndex) {
    int stateInt = (subListIndex == -1) ? tclObjectList.getInteger(index)
        : getTclObjectSubList(tclObjectList, subListIndex).getInteger(index);

    return TPDPortType.getState(stateInt);
  }


  /**
   * The list name decides whether the ID is read as long or BigInteger, matching how initXlats
   * stored that list. An unknown ID returns null from the inner map.
   */
  protected TPDXlatType getXlat(TclObjectList tclObjectList, int index, int subListIndex,
      String xlatList) {
    if (TPDArrayTrackerLoader.NO_BIGINT_XLATS.contains(xlatList)) {
      long xlatInt = (subListIndex == -1) ? tclObjectList.getLong(index)
          : getTclObjectSubList(tclObjectList, subListIndex).getLong(index);

      // -1 means no value, so null is returned without a lookup.
      if (xlatInt == -1) {
        return null;
      }

      return longIdXlatsMap.get(xlatList).get(xlatInt);

    } else {
      BigInteger xlatInt = (subListIndex == -1) ? tclObjectList.getBigInteger(index)
          : getTclObjectSubList(tclObjectList, subListIndex).getBigInteger(index);

      if (xlatInt == DefaultValues.BIG_INT_NEG_1) {
        return null;
      }

      return bigintIdXlatsMap.get(xlatList).get(xlatInt);
    }
  }

  /**
   * Decoded bitmap results keyed by list name and mask value; it is never cleared, so results
   * carry across records and makeObjects calls.
   */
  private Map<MultiKey, List<TPDXlatType>> cachedMultipleXlats = new HashMap<>();

  /**
   * Decodes a bit mask into every xlat of the list whose ID shares at least one set bit with it.
   * For example, a mask of 5 (binary 101) against IDs 1, 2 and 4 yields the xlats with IDs 1 and
   * 4.
   */
  protected TPDXlatType[] getXlats(TclObjectList tclObjectList, int index, int subListIndex,
      String xlatList) {
    BigInteger xlatInt = (subListIndex == -1) ? tclObjectList.getBigInteger(index)
        : getTclObjectSubList(tclObjectList, subListIndex).getBigInteger(index);

    // A zero mask has no set bits, so it returns null just like the -1 sentinel.
    if ((xlatInt == DefaultValues.BIG_INT_NEG_1) || xlatInt.equals(BigInteger.ZERO)) {
      return null;
    }

    MultiKey key = new MultiKey(xlatList, xlatInt);
    List<TPDXlatType> xlats = cachedMultipleXlats.computeIfAbsent(key, k -> {
      List<TPDXlatType> filtered = new ArrayList<TPDXlatType>();
      List<TPDXlatType> availXlats = cachedBitmapXlats.get(xlatList);

      availXlats.forEach(x -> {
        if (!xlatInt.and(x.getID()).equals(BigInteger.ZERO)) {
          filtered.add(x);
        }
      });

      return filtered;
    });

    // An empty match returns null rather than an empty array; otherwise a new array is built from
    // the cached list.
    return (xlats.size() == 0) ? null : xlats.toArray(new TPDXlatType[xlats.size()]);
  }

  protected TPDLpid getLpid(TclObjectList tclObjectList, int index, int subListIndex) {
    // NO_NODE is passed along so the Lpid parsing can recognise the missing-node sentinel.
    return (subListIndex == -1) ? tclObjectList.getLpid(index, NO_NODE)
        : getTclObjectSubList(tclObjectList, subListIndex).getLpid(index, NO_NODE);
  }

  /**
   * A single builder that every getTpdCalendar call hands to the list parser.
   */
  private TPDCalendar.Builder calendarBuilder = TPDCalendar.newBuilder();

  protected TPDCalendar getTpdCalendar(TclObjectList tclObjectList, int index, int subListIndex) {
    try {
      // Values are parsed in the array's time zone from the identifiers.
      return (subListIndex == -1)
          ? tclObjectList.getTpdCalendar(index, tmd.identifiers().getTimeZone(), calendarBuilder)
          : getTclObjectSubList(tclObjectList, subListIndex).getTpdCalendar(index,
              tmd.identifiers().getTimeZone(), calendarBuilder);

    } catch (ParseException ex) {
      // A parse failure is logged and gives null instead of propagating.
      logger.warn(5, tmd.ifcTracker().getIpAddress() + ":getTpdCalendar():" + ex.getMessage());
      logger.debug("Failed to get tpd calendar", ex);
      return null;
    }
  }

  protected TPDRaid getRaid(TclObjectList tclObjectList, int index, int subListIndex) {
    int stateInt = (subListIndex == -1) ? tclObjectList.getInteger(index)
        : getTclObjectSubList(tclObjectList, subListIndex).getInteger(index);

    return TPDRaid.getState(stateInt);
  }

  protected TPDDevType getDevType(TclObjectList tclObjectList, int index, int subListIndex) {
    int stateInt = (subListIndex == -1) ? tclObjectList.getInteger(index)
        : getTclObjectSubList(tclObjectList, subListIndex).getInteger(index);

    return TPDDevType.getState(stateInt);
  }

  protected TPDDevSpeed getDevSpeed(TclObjectList tclObjectList, int index, int subListIndex) {
    int stateInt = (subListIndex == -1) ? tclObjectList.getInteger(index)
        : getTclObjectSubList(tclObjectList, subListIndex).getInteger(index);
    // Wraps the raw integer code rather than looking it up.
    return new TPDDevSpeed(stateInt);
  }

  protected TclObjectList getTclObjectSubList(TclObjectList tclObjectList, int subListIndex) {
    TclObjectList tclSubList =
        tclSubLists.computeIfAbsent(subListIndex, s -> tclObjectList.getList(subListIndex));

    if (tclSubList == null) {
      throw new RuntimeException(String.format(
          "List at index %d not found.  CHECK YOUR CODE FOOL!!! :)", subListIndex));
    }

    return tclSubList;
  }

  /**
   * Appends id, name, domain and overallStateInt in that fixed order.
   */
  protected void addIdAndSuch(ImmutableList.Builder<String> fields) {
    fields.add(PROP_ID).add(PROP_NAME).add(PROP_DOMAIN).add(PROP_OVERALL_STATE);
  }

  /**
   * Maps the four common properties onto the TPDBaseObject setters, with indices taken from the
   * main interface map; an absent property yields index -1.
   */
  protected void addIdAndSuch(List<ModeledFunctionMapper> functions) {
    functions.add(ModeledFunctionMapper.MapGeneric(TPDBaseObject::setID, this::getLong,
        getIndex(PROP_ID, mainIfcMap)));
    functions.add(ModeledFunctionMapper.MapGeneric(TPDBaseObject::setName, this::getName,
        getIndex(PROP_NAME, mainIfcMap)));
    functions.add(ModeledFunctionMapper.MapGeneric(TPDBaseObject::setDomain, this::getValidString,
        getIndex(PROP_DOMAIN, mainIfcMap)));
    functions.add(ModeledFunctionMapper.MapGeneric(TPDBaseObject::setOverallState,
        this::getOverallState, getIndex(PROP_OVERALL_STATE, mainIfcMap)));
  }

  /**
   * Binds each ld data field in the lddataInd interface to a builder setter and a parser that
   * takes text.
   */
  private void initLdDataFunctions() {
    List<StreamedFunctionMapper> temp = new ArrayList<StreamedFunctionMapper>();

    temp.add(StreamedFunctionMapper.MapGeneric(TPDLdData.Builder::setRaid, this::getRaid,
        getIndex("raid", "lddataInd")));

    // Availability and configured availability are both decoded through the "hajbod" list loaded
    // in initXlats.
    temp.add(StreamedFunctionMapper.MapXlat(TPDLdData.Builder::setAvailability, this::getXlat,
        getIndex("avail", "lddataInd"),
        "hajbod"));

    temp.add(StreamedFunctionMapper.MapXlat(TPDLdData.Builder::setConfigAvailability, this::getXlat,
        getIndex("cfgavail", "lddataInd"),
        "hajbod"));

    temp.add(StreamedFunctionMapper.MapGeneric(TPDLdData.Builder::setSetSize,
        TclObjectList::parseInteger,
        getIndex("setsize", "lddataInd")));

    temp.add(StreamedFunctionMapper.MapGeneric(TPDLdData.Builder::setRowSize,
        TclObjectList::parseInteger,
        getIndex("rowsize", "lddataInd")));

    temp.add(StreamedFunctionMapper.MapGeneric(TPDLdData.Builder::setStepSize,
        TclObjectList::parseLong,
        getIndex("stepsize", "lddataInd")));

    temp.add(StreamedFunctionMapper.MapGeneric(TPDLdData.Builder::setDevType, this::getDevType,
        getIndex("devtypeInt", "lddataInd")));

    temp.add(StreamedFunctionMapper.MapGeneric(TPDLdData.Builder::setSpeed, this::getDevSpeed,
        getIndex("devspeed", "lddataInd")));

    // the ld data fields are read in stream order, so sort the mappers by their index
    ldDataFunctions = temp.stream()
        .sorted(Comparator.comparingInt(StreamedFunctionMapper::getIndex)).collect(Collectors.toList());

  }

  /**
   * Shared builder reused by every makeLdData call.
   */
  protected TPDLdData.Builder ldData = TPDLdData.newBuilder();

  /**
   * Reads the ld data string at ldDataListIndex from the top-level list only, then lets each
   * sorted mapper consume its field from the stream; an empty string yields null.
   */
  protected TPDLdData makeLdData(TclObjectList tclObjectList, int ldDataListIndex) {
    CharSequenceStream charSequenceStream = getCharSequenceStream(tclObjectList, ldDataListIndex);

    if (charSequenceStream.isEmpty()) {
      return null;
    }

    // Clearing drops fields set for the previous record's ld data before the new values are
    // applied.
    ldData.clear();

    ldDataFunctions.forEach(f -> f.getAndSet(charSequenceStream, ldData));

    return ldData.build();
  }

  private CharSequenceStream getCharSequenceStream(TclObjectList tclObjectList,
      int ldDataListIndex) {
    return new CharSequenceStream(getValidString(tclObjectList, ldDataListIndex, -1));
  }

  protected TPDRaid getRaid(String charSequence) {
    int stateInt = TclObjectList.parseInteger(charSequence);
    return TPDRaid.getState(stateInt);
  }

  /**
   * Text variant of getXlat used by the streamed mappers; the -1 and lookup rules are the same.
   */
  protected TPDXlatType getXlat(String charStream, String xlatList) {
    if (TPDArrayTrackerLoader.NO_BIGINT_XLATS.contains(xlatList)) {
      long xlatInt = TclObjectList.parseLong(charStream);

      if (xlatInt == -1) {
        return null;
      }

      return longIdXlatsMap.get(xlatList).get(xlatInt);

    } else {
      BigInteger xlatInt = TclObjectList.parseBigInteger(charStream);

      if (xlatInt == DefaultValues.BIG_INT_NEG_1) {
        return null;
      }

      return bigintIdXlatsMap.get(xlatList).get(xlatInt);
    }
  }

  protected TPDDevType getDevType(String charStream) {
    int stateInt = TclObjectList.parseInteger(charStream);
    return TPDDevType.getState(stateInt);
  }

  /**
   * Parses the token as an integer and wraps it, as the list-based getDevSpeed does.
   */
  protected TPDDevSpeed getDevSpeed(String charStream) {
    int stateInt = TclObjectList.parseInteger(charStream);
    return new TPDDevSpeed(stateInt);
  }
}
