package com.zennoro.inform.comm.tcl.tracker;

import com.google.common.base.Preconditions;
import com.google.common.hash.HashFunction;
import com.google.common.hash.Hashing;
import com.zennoro.inform.data.ao.TPDAOConfiguration;
import com.zennoro.inform.data.base.Shadowable;
import com.zennoro.inform.data.base.TPDLpid;
import com.zennoro.inform.data.host.TPDHost;
import com.zennoro.inform.data.objset.TPDObjectSet;
import com.zennoro.inform.data.provisioning.TPDCpg;
import com.zennoro.inform.data.provisioning.TPDQos;
import com.zennoro.inform.data.provisioning.TPDVolume;
import com.zennoro.inform.data.rc.TPDRemoteCopyGroup;
import com.zennoro.inform.data.sysreporter.alerts.TPDThresholdAlert;
import com.zennoro.inform.data.user.TPDDomain;
import com.zennoro.inform.data.vvol.TPDStorageContainer;

import java.nio.charset.Charset;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.collections.keyvalue.MultiKey;
import org.apache.commons.lang3.StringUtils;

/**
 * Singleton to track the use of UUIDs for InForm data objects and maintain a correlation between unique strings and
 * UUIDs
 *
 */
public final class TPDUuidTracker {

    /**
     * Class to group a set of data structures for correlating UUID's and logical names
     *
     */
    private class Maps {
        // map from a UUID to the lookup key of its object
        private Map<String, String> UUIDtoObjectID = new HashMap<>();
        // map from an object's lookup key to its UUID
        private Map<String, String> objectIDs2UUID = new HashMap<>();
    }

    // the data structure holding all the maps for tracking the correlation for UUIDs
    private ConcurrentHashMap<String, Map<Class, Maps>> data = new ConcurrentHashMap<>();

    // constants for when object name or id are absent
    public static final String NO_NAME = "**NO_NAME##";
    /**
     * Paired with NO_NAME, this means "no data"; a call with both is rejected because the key
     * would have nothing unique in it.
     */
    public static final long NO_ID = -1L;

    /**
     * MD5 gives a fixed 32 hex character UUID for any key length; it is used here for spreading
     * keys, and collisions are handled by the tracking maps.
     */
    private HashFunction hashFunction = Hashing.md5();
    private Charset charset = Charset.forName("UTF-8");

    private TPDUuidTracker() {
        super();
    }

    private String hash(String input) {
        return this.hashFunction.hashString(input, this.charset).toString();
    }

    /**
     * The holder idiom creates the instance on first use of getInstance, and class loading makes
     * that creation thread safe without locks.
     */
    private static class SingletonHolder {
        private static final TPDUuidTracker INSTANCE = new TPDUuidTracker();
    }

    /**
     * Factory method for the singleton
     * 
     * @return the current singleton instance for this tracker
     */
    public static TPDUuidTracker getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Get a UUID for an object in this parent to uniquely identify it
     * 
     * @param cls
     *            the datatype class of the object
     * @param parentUID
     *            UID of the object's containing array
     * @param objectID
     *            the ID of the object
     * @return string representing the UUID
     */
    public String getUUID(Class cls, String parentUID, long objectID) {
        return getUUID(cls, parentUID, NO_NAME, objectID);
    }

    /**
     * Get a UUID for an object in this parent to uniquely identify it
     * 
     * @param cls
     *            the datatype class of the object
     * @param parentUID
     *            UID of the object's containing array
     * @param objectName
     *            the logical name of the object for display to the user
     * @return string representing the UUID
     */
    public String getUUID(Class cls, String parentUID, String objectName) {
        return getUUID(cls, parentUID, objectName, NO_ID);
    }

    /**
     * Get a UUID for an object in this parent, keyed by its logical persistent ID
     * 
     * @param cls
     *            the datatype class of the object, or null if not known
     * @param parentUID
     *            UID of the object's containing array
     * @param lpid
     *            logical persistent ID of the object
     * @return string representing the UUID, or null if lpid is null
     */
    public String getUUID(Class cls, String parentUID, TPDLpid lpid) {
        if (lpid == null) {
            // no lpid, no UUID
            return null;
        }

        // A null class is tracked under NULLCLASS and goes through the untyped overload, which has
        // no Shadowable check, so it is always registered.
        if (cls == null) {
            // convert the LPID to a UUID when the matching class is not known
            return getUUID(parentUID, lpid.toStringNoColon(), NO_ID, null, cls);
        } else {
            return getUUID(cls, parentUID, lpid.toStringNoColon(), NO_ID);
        }
    }

    /**
     * Get a UUID for an object in this parent to uniquely identify it
     * 
     * @param cls
     *            the datatype class of the object
     * @param parentUID
     *            UID of the object's containing array
     * @param objectName
     *            the logical name of the object for display to the user
     * @param objectID
     *            the ID of the object
     * @return string representing the UUID
     */
    public String getUUID(Class cls, String parentUID, String objectName, long objectID) {
        return getUUID(cls, parentUID, objectName, objectID, null);
    }

    public String getUUID(String parentUID, String objectName, long objectID, String suffix, Class objectClass) {
        if (objectName == null) {
            objectName = NO_NAME;
        }

        // The maps are fetched before the null checks, so a null parentUID reaches the
        // ConcurrentHashMap key lookup and fails there before Preconditions runs.
        Maps maps = data(objectClass, parentUID);
        synchronized (maps) {

            String msgAugend = String.format(
                    " Arguments: (parentUid, objectName, objectID, extra) --> (%s, %s, %d, %s)",
                    parentUID, objectName, objectID, suffix);

            Preconditions.checkNotNull(parentUID, "parentUID can not be null" + msgAugend);
            Preconditions.checkNotNull(objectName, "objectName can not be null" + msgAugend);

            if (objectID == NO_ID) {
                Preconditions.checkArgument(!objectName.equals(NO_NAME), "Can not create a unique ID for an item with no name and an id of -1 -- not enough unique data" + msgAugend);
            }

            // look to see if the object already exists and return its UUID
            String key = makeKey(null, parentUID, objectName, objectID, suffix);
            String objectUUID = maps.objectIDs2UUID.get(key);
            if (objectUUID == null) {

                int index = 0;
                while (true) {

                    // generate the UUID from the key and register it if it is not yet in use
                    objectUUID = hash(key);
                    if (!maps.UUIDtoObjectID.containsKey(objectUUID)) {

                        maps.UUIDtoObjectID.put(objectUUID, key);
                        maps.objectIDs2UUID.put(key, objectUUID);
                        break;
                    }

                    index++;
                    if (index > 100) {
                        throw new RuntimeException(
                                "Somehow UUID " + objectUUID + "is already in UUIDs with a key of"
                                        + key + "\n" + msgAugend);
                    }
                }
            }
            return objectUUID;
        }
    }

    /**
     * Get a UUID for an object in this array to uniquely identify it
     *
     * @param cls
     *            the datatype class of the object
     * @param parentUID
     *            UID of the object's containing array
     * @param objectName
     *            the logical name of the object for display to the user
     * @param objectID
     *            the ID of the object
     * @param extraData
     *            additional data for the key, may be null
     * @return string representing the UUID
     */
    public String getUUID(Class cls, String parentUID, String objectName, long objectID, String extraData) {
        if (objectName == null) {
            objectName = NO_NAME;
        }

        if (cls == null) {
            String msgAugend = String.format(
                    " Arguments: (class, parentUid, objectName, objectID, extra) --> (%s, %s, %s, %d, %s)",
                    cls, parentUID, objectName, objectID, extraData);
            throw new IllegalArgumentException("objectClass can not be null" + msgAugend);
        }

        if (parentUID == null) {
            String msgAugend = String.format(
                    " Arguments: (class, parentUid, objectName, objectID, extra) --> (%s, %s, %s, %d, %s)",
                    cls, parentUID, objectName, objectID, extraData);
            throw new IllegalArgumentException("parentUID can not be null" + msgAugend);
        }

        if (objectID == NO_ID && objectName.equals(NO_NAME)) {

            String msgAugend = String.format(
                    " Arguments: (class, parentUid, objectName, objectID, extra) --> (%s, %s, %s, %d, %s)",
                    cls, parentUID, objectName, objectID, extraData);

            throw new IllegalArgumentException("Can not create a unique ID for an item with no name and an id of -1 -- not enough unique data" + msgAugend);
        }

        // The Shadowable check runs before any map access, so these UUIDs are stable and
        // stateless, and removeUUIDs has no effect on them.
        if (!Shadowable.class.isAssignableFrom(cls)) {
            // non-shadowable objects are not tracked, the UUID is just the hash of the key
            String key = hash(makeKey(cls, parentUID, objectName, objectID, extraData));
            return key;
        }

        Maps maps = data(cls, parentUID);
        synchronized (maps) {
            String key = null;

            // objects of these classes may be registered by name before their ID is known
            if (NO_ID_INITIALLY.containsKey(cls)) {
                // This key is built with ID -1, which is the same as NO_ID, so a later lookup by
                // name alone finds the entry registered before the ID was known.
                String noIDkey = makeNoIdKey(cls, parentUID, objectName, extraData);
                // the object was registered without an ID
                if (maps.objectIDs2UUID.containsKey(noIDkey)) {
                    // if our ID is NO_ID, then we are LOOKING UP the item, not REGISTERING it, so just return the UUID
                    if (objectID == NO_ID) {
                        // This is a lookup only, so the entry keeps its no-id key.
                        return maps.objectIDs2UUID.get(noIDkey);
                    }

                    // if we are updating the id, then replace the no-id key with an id-key associated with the object's
                    // UUID
                    if (NO_ID_INITIALLY.get(cls)) {
                        key = makeKey(cls, parentUID, null, objectID, extraData);
                    } else {
                        key = makeKey(cls, parentUID, objectName, objectID, extraData);
                    }

                    // remove the no-id entry and use the UUID in the new entry with the ID
                    String objectUUID = maps.objectIDs2UUID.remove(noIDkey);
                    maps.objectIDs2UUID.put(key, objectUUID);
                    maps.UUIDtoObjectID.put(objectUUID, key);
                    return objectUUID;
                }

                // register the object under its no-id key
                if (objectID == NO_ID) {
                    // When the ID is NO_ID, noIDkey equals the ordinary key, so registering under
                    // it also serves later name-only lookups.
                    return makeSureUUIDUnique(cls, parentUID, objectName, objectID, noIDkey);
                }

                if (NO_ID_INITIALLY.get(cls)) {
                    // Leaving the name out means a later rename with the same ID still maps to the
                    // same UUID.
                    key = makeKey(cls, parentUID, null, objectID, extraData);
                } else {
                    key = makeKey(cls, parentUID, objectName, objectID, extraData);
                }
                String objectUUID = maps.objectIDs2UUID.get(key);
                if (objectUUID == null) {
                    objectUUID = makeSureUUIDUnique(cls, parentUID, objectName, objectID, key);
                }

                return objectUUID;
            }

            // Look up the key for this name and ID
            key = makeKey(cls, parentUID, objectName, objectID, extraData);
            String objectUUID = maps.objectIDs2UUID.get(key);
            if (objectUUID == null) {
                objectUUID = makeSureUUIDUnique(cls, parentUID, objectName, objectID, key);
            }

            return objectUUID;
        }
    }

    private static final class NULLCLASS {
        // stands in for a null class in the tracking maps
    }

    /**
     * In computeIfAbsent the new inner map is already seeded with cls, so the second
     * computeIfAbsent only creates Maps for classes seen later on that array.
     */
    private Maps data( Class cp, String arrayuid ) {
        Class cls = cp == null ? NULLCLASS.class : cp;

        Map<Class, Maps> data2 = this.data.computeIfAbsent( arrayuid, auid -> {
            ConcurrentHashMap<Class, Maps> class2maps = new ConcurrentHashMap<>();
            class2maps.put( cls, new Maps() );
            return class2maps;
        } );

        Maps map = data2.computeIfAbsent( cls, c -> new Maps() );

        return map;
    }

    /**
     * Calls from getUUID already hold this lock, so taking it again here is a reentrant no-op.
     * Java monitors allow this.
     */
    private String makeSureUUIDUnique( Class cls, String parentUID, String objectName, long objectID, String key ) {
        int index = 0;
        Maps maps = data( cls, parentUID );
        synchronized (maps) {
            while (true) {

                // hash the key with a counter until the UUID is not yet in use
                String objectUUID = hash( key + index );
                if (!maps.UUIDtoObjectID.containsKey( objectUUID )) {

                    maps.UUIDtoObjectID.put( objectUUID, key );
                    maps.objectIDs2UUID.put( key, objectUUID );
                    return objectUUID;
                }

                index++;
                if (index > 100) {
                    String msgAugend = String.format(
                            " Arguments: (class, parentUid, objectName, objectID) --> (%s, %s, %s, %d)",
                            cls, parentUID, objectName, objectID);
                    throw new RuntimeException(
                            "Somehow UUID " + objectUUID + "is already in UUIDs with a key of"
                                    + key + "\n" + msgAugend);
                }
            }
        }
    }

    /**
     * This drops every class partition for the array, so UUIDs issued later for the same objects
     * will be new only if a hash collision occurs; otherwise they are the same hashes.
     */
    public void removeAllOn( String arrayUID ) {
        this.data.remove( arrayUID );
    }

    public void removeUUIDs( Collection<String> argUUIDs, String arrayUID ) {
        Map<Class, Maps> classMapsMap = this.data.get( arrayUID );

        if (classMapsMap == null) {
            classMapsMap = Collections.emptyMap();
        }

        Collection<Maps> values = classMapsMap.values();

        // The copy can be changed here, so the caller's collection is left untouched. A UUID is
        // removed from it once matched, which stops the search in later partitions.
        HashSet<String> UUIDs = new HashSet<>( argUUIDs );

        for (Maps maps : values) {
            synchronized (maps) {
                Iterator<String> i = UUIDs.iterator();

                while (i.hasNext()) {
                    String UUID = i.next();

                    String key = maps.UUIDtoObjectID.remove( UUID );

                    if (key != null) {

                        // The reverse entry is removed only if it still points at this UUID, so a
                        // key re-registered under another UUID keeps that mapping.
                        if (StringUtils.equals( maps.objectIDs2UUID.get( key ), UUID )) {
                            maps.objectIDs2UUID.remove( key );
                            i.remove();
                        }
                    }
                }
            }
        }
    }

    private String makeNoIdKey( Class objectClass, String parentUID, String objectName, String suffix ) {
        return makeKey( objectClass, parentUID, objectName, NO_ID, suffix );
    }

    private String makeKey( Class objectClass, String parentUID, String objectName, long objectID, String suffix ) {
        String name = objectName == null ? NO_NAME : objectName;

        String key = null;
        if (suffix == null) {
            // The key is the MultiKey string form, so its text depends on each part's toString;
            // for a class this includes the "class " prefix.
            key = new MultiKey( objectClass, parentUID, name, objectID ).toString();
        } else {
            key = new MultiKey( objectClass, parentUID, name, objectID, suffix ).toString();
        }
        return key;
    }

    // classes whose objects may first be registered without an ID; their no-id entries are re-keyed once the ID is
    // known, and a value of true drops the name from the key with the ID
    private static final Map<Class, Boolean> NO_ID_INITIALLY = new HashMap<Class, Boolean>() {
        // This is an anonymous subclass, so it holds a serialVersionUID. Every value is true, so
        // the name-keeping branch in getUUID is never taken.
        private static final long serialVersionUID = -6239284300545122114L;

        {
            put( TPDCpg.class, true );
            put( TPDHost.class, true );
            put( TPDObjectSet.class, true );
            put( TPDVolume.class, true );
            put( TPDStorageContainer.class, true );
            put( TPDRemoteCopyGroup.class, true );
            put( TPDDomain.class, true );
            put( TPDThresholdAlert.class, true );
            put( TPDAOConfiguration.class, true );
            put( TPDQos.class, true );
        }
    };
}
