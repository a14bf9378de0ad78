package com.zennoro.inform.datastore.immutable;

import com.github.krukow.clj_ds.PersistentMap;
import com.github.krukow.clj_ds.PersistentSet;
import com.github.krukow.clj_lang.PersistentHashMap;
import com.github.krukow.clj_lang.PersistentHashSet;
import com.google.common.base.Preconditions;
import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.datastore.HasUID;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This class holds changes to a datastore. We hold a copy of the original
 * data and the new data. The new data is held in two forms.... a single map oI
 * uid -> single object. It also holds the data in two other maps that group
 * items into buckets (groupByCreate / groupByUpdate) The concept is that if we
 * query the datastore for all objects in a particular bucket, we will avoid a
 * number of database lookups. When we iterate through a bucket, we will also
 * apply any changes that have been made.... as such (this is important) we need
 * to assure that when the items change, their key does not change!! TODO: a
 * warning against too many delete operations (as it will grow and grow and grow
 * and grow and GROW!!!)... maybe call a "maintenance" operation if the puppy
 * gets big...
 */
public class Changes {
	/**
	 * Shared by every instance for avoided-write reporting.
	 */
	private static Logger logger = Logger.getLogger(Changes.class);

	/**
	 * Latest pending version per uid; a null value records a delete, so containsKey and get differ
	 * for deleted uids.
	 */
	PersistentMap<String, TPDBaseObject> changedItems = PersistentHashMap.EMPTY;


	/**
	 * Objects created in or moved into a bucket; FancyCollection appends these after the base
	 * data.
	 */
	PersistentMap<Key, PersistentSet<HasUID>> groupByCreates = PersistentHashMap.EMPTY;
	/**
	 * Per bucket, uid to replacement object for items that stay in the same bucket but changed.
	 */
	PersistentMap<Key, PersistentMap<String, HasUID>> groupByUpdates = PersistentHashMap.EMPTY;
	/**
	 * Per bucket, uids to hide from the base data because they were deleted or moved out.
	 */
	PersistentMap<Key, PersistentSet<String>> groupByDeletes = PersistentHashMap.EMPTY;

	/**
	 * Snapshot these changes are applied on top of; bucket changes are always computed against it,
	 * not against earlier pending versions.
	 */
	ImmutableData base;

	/**
	 * Actions the owner runs after a commit succeeds.
	 */
	List<Runnable> runAfterCommits = new ArrayList<>();

	/**
	 * Process-wide counters shared by all Changes instances, used only for logging.
	 */
	static ConcurrentMap<Class, AtomicInteger> avoidedWrites = new ConcurrentHashMap<>();
	static ConcurrentMap<Class, AtomicInteger> writes = new ConcurrentHashMap<>();

	public Changes(ImmutableData base) {
		this.base = base;

	}

	/**
	 * So... you have a new copy (possibly) of uids info. (Basically, if a further query to the db would return a different version or not at all)
	 * We can:
	 * - update / add a uid if the new version is non-null data
	 * - remove a uid if the new version is null
	 *
	 * @param uid        uid of the data to add/update or remove
	 * @param newVersion new version of that is not in the data store (yet)
	 */
	public void changeThis(@Nonnull String uid, @Nullable TPDBaseObject newVersion) {

		// A null uid would corrupt every map keyed by uid, so fail fast.
		Preconditions.checkNotNull(uid);

		// if changing uid more than once ... make sure changedItems is accurate (i.e. you want to see what the code thinks is the object version, not just what is in the database)
		if (changedItems.containsKey(uid)) {
			// May be null when the earlier change was a delete; then there are no bucket entries
			// to undo.
			TPDBaseObject previousDirtyVersion = changedItems.get(uid);

			if (previousDirtyVersion != null) {
				// Undoes the previous pending change in every index before the new one is
				// recorded, so a second change to the same uid does not leave the first one's
				// bucket entries behind.
				for (Indexes indexes : Indexes.values()) {
					Key ka = indexes.key(previousDirtyVersion);
					clear(ka, previousDirtyVersion);
				}
			}

		}

		// if the UID is currently changed to something... let's remember that for life of this method....
		TPDBaseObject oldItem = changedItems.get(uid);

		// otherwise... if it has not been changed.... maybe the base has an objet
		// associated with it... (note: a delete will set this this particular
		// objeect... and that is OK)
		if (oldItem == null) {
			// Falls back to the committed object so the class check below also covers first-time
			// changes.
			oldItem = (TPDBaseObject) base.uid2object.get(uid);
		}

		// Recorded before the class check, so a rejected change still stays in changedItems.
		changedItems = changedItems.plus(uid, newVersion);

		// Can't switch from one class to another????????
		if (oldItem != null && newVersion != null && !oldItem.getClass().equals(newVersion.getClass())) {
			// A uid keeps its class for life; buckets keyed by class would otherwise hold stale
			// entries.
			throw new IllegalStateException(
					"The UID " + uid + " is being changed from " + oldItem.getClass().getSimpleName() + " to a " + newVersion.getClass().getSimpleName()
							+ " this... seems like a bad idea");
		}

		/*
		Here we need to decide how to store this
		If it exists isn the base and the new version is the same as the old version
		then we can just update with the new version
		If it is exists and the previous version is a change then we can just update with the new version
		but if we have a modify on a new or updated instance we need to handle that accordingly
		and record the update in the changes object for each of the appropriate Index types
		If the key has changed we need to remove from the old and create new changes entry for new key
		 */
		// So we need  to remove the old and add the new
		TPDBaseObject realityVersion = (TPDBaseObject) base.uid2object.get(uid);


		// Deleting something that never existed in the base needs no bucket change.
		if (realityVersion == null && newVersion == null) {
			return;
		} else if (realityVersion != newVersion /* class cast ok because of "equal class" check above */
				&& realityVersion != null && newVersion != null && realityVersion.equalProperties(newVersion)) {
			// Only an equal but distinct instance is skipped; the base object itself is not
			// reported as an avoided write.
			if (realityVersion.equals(newVersion)) {

				Class<? extends TPDBaseObject> aClass = newVersion.getClass();
				// Logs once per 100 avoided writes per class, e.g. at counts 100, 200, 300.
				int i = avoidedWrites.computeIfAbsent(aClass, (cls) -> new AtomicInteger(0)).incrementAndGet();
				if (i % 100 == 0) {
					// getOrDefault does not store the fresh counter, so a class with no writes
					// logs 0.
					AtomicInteger wc = writes.getOrDefault(aClass, new AtomicInteger(0));

					logger.info("Avoided " + i + " out of " + wc + " writes on " + aClass.getCanonicalName() + " so far");
				}
				// The changedItems entry is still kept, and any bucket entries left by an earlier
				// change are cleared because the stored data does not change.
				for (Indexes indexes : Indexes.values()) {
					clear(indexes.key(realityVersion), realityVersion);
				}
				return;
			}
		}

		if (realityVersion != null) {
			// Counted under the committed class; it equals the new class because of the check
			// above.
			writes.computeIfAbsent(realityVersion.getClass(), (cls) -> new AtomicInteger(0)).incrementAndGet();
		} else if (newVersion != null) {
			writes.computeIfAbsent(newVersion.getClass(), (cls) -> new AtomicInteger(0)).incrementAndGet();
		}

		// Every index is handled on its own: an object may keep its bucket in one index and move
		// in another.
		for (Indexes indexes1 : Indexes.values()) {

			// A null key means this index has no bucket for the object; the helpers below then do
			// nothing.
			Key newVersionKey = newVersion == null ? null : indexes1.key(newVersion);
			Key baseVersionKey = realityVersion == null ? null : indexes1.key(realityVersion);
			if (Objects.equals(baseVersionKey, newVersionKey)) {
				// So we changed the (cached) version another way... update it
				updateInstanceInbucket(baseVersionKey, newVersion);
			} else {
				// The key is different so we need to add an entry into the new
				// place and remove
				// the old key entry
				if (newVersionKey != null) {
					// Added before the old bucket is cleared; the two keys differ here, so the
					// order does not affect the result.
					addToBucket(newVersionKey, newVersion);
				}
				if (baseVersionKey != null) {
					removeFromBucket(baseVersionKey, realityVersion);
				}

			}
		}
	}


	/**
	 * Removes every trace of the object from one bucket in all three groupings.
	 */
	private void clear(Key k, TPDBaseObject o) {
		if (k == null)
			return;
		groupByCreates = removeFromSet(groupByCreates, k, o);

		groupByDeletes = removeFromSet(groupByDeletes, k, o.getUID());
		groupByUpdates = removeFromMap(groupByUpdates, k, o.getUID());
	}


	/**
	 * Recording a create also cancels any delete or update pending for the uid in the same bucket.
	 */
	private void addToBucket(Key k, TPDBaseObject o) {
		if (k == null)
			return;
		groupByCreates = addToSet(groupByCreates, k, o);

		groupByDeletes = removeFromSet(groupByDeletes, k, o.getUID());
		groupByUpdates = removeFromMap(groupByUpdates, k, o.getUID());
	}

	/**
	 * Used when the bucket stays the same; a create entry is dropped because the update map now
	 * supplies this version.
	 */
	private void updateInstanceInbucket(Key k, TPDBaseObject o) {
		if (k == null)
			return;
		groupByUpdates = addToMap(groupByUpdates, k, o.getUID(), o);
		// we could == not really be stored in this bucket so we ensure removed
		groupByDeletes = removeFromSet(groupByDeletes, k, o.getUID());
		groupByCreates = removeFromSet(groupByCreates, k, o);

	}

	// remove a particular object from a bucket
	private void removeFromBucket(Key k, TPDBaseObject o) {
		if (k == null)
			return;
		groupByDeletes = addToSet(groupByDeletes, k, o.getUID());
		groupByUpdates = removeFromMap(groupByUpdates, k, o.getUID());
		groupByCreates = removeFromSet(groupByCreates, k, o);


	}

	// TODO: I could just add a "from" and "to" parameter here so I don't have to
	// do "get"
	private PersistentMap<Key, PersistentMap<String, HasUID>> addToMap(PersistentMap<Key, PersistentMap<String, HasUID>> mapmap, Key k, String id,
																	   TPDBaseObject obj) {
		// Persistent maps are never changed in place; the new inner map has to be put back into
		// the outer one.
		PersistentMap<String, HasUID> stringHasUIDPersistentMap = mapmap.get(k);
		if (stringHasUIDPersistentMap == null)
			stringHasUIDPersistentMap = PersistentHashMap.EMPTY;
		stringHasUIDPersistentMap = stringHasUIDPersistentMap.plus(id, obj);
		mapmap = mapmap.plus(k, stringHasUIDPersistentMap);
		return mapmap;
	}

	/**
	 * A missing bucket is left missing rather than created empty.
	 */
	private <T> PersistentMap<Key, PersistentSet<T>> removeFromSet(PersistentMap<Key, PersistentSet<T>> mapset, Key k, T id) {
		PersistentSet<T> strings = mapset.get(k);
		if (strings != null) {
			strings = strings.minus(id);
			mapset = mapset.plus(k, strings);
		}
		return mapset;
	}

	private PersistentMap<Key, PersistentMap<String, HasUID>> removeFromMap(PersistentMap<Key, PersistentMap<String, HasUID>> mapmap, Key k,
																			String id) {
		PersistentMap<String, HasUID> hasUIDs = mapmap.get(k);
		if (hasUIDs != null) {
			hasUIDs = hasUIDs.minus(id);
			mapmap = mapmap.plus(k, hasUIDs);
		}

		return mapmap;
	}

	/**
	 * Creates the bucket set on first use.
	 */
	private <T> PersistentMap<Key, PersistentSet<T>> addToSet(PersistentMap<Key, PersistentSet<T>> mapset, Key k, T obj) {
		PersistentSet<T> hasUIDs = mapset.get(k);
		if (hasUIDs == null)
			hasUIDs = PersistentHashSet.EMPTY;
		hasUIDs = hasUIDs.plus(obj);
		mapset = mapset.plus(k, hasUIDs);
		return mapset;
	}

	/**
	 * Commit number given to these changes once committed; 0 until set.
	 */
	private long commitedAs;
	private long basedOnCommit;

	public void setCommitedAs(long commitedAs) {
		this.commitedAs = commitedAs;
	}

	public long getCommitedAs() {
		return commitedAs;
	}

	/**
	 * Records which snapshot commit these changes were built on.
	 */
	public void basedOnSnapshot(long commitNumber) {
		this.basedOnCommit = commitNumber;
	}

	public long basedOnSnapshot() {
		return basedOnCommit;
	}

}
