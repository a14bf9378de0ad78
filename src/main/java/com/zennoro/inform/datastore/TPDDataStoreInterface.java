package com.zennoro.inform.datastore;

import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.objset.TPDObjectSet;
import com.zennoro.inform.data.objset.TPDObjectSetType;
import com.zennoro.inform.datastore.immutable.IList;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Read and write contract for the object store; every lookup is keyed by class, a parent uid, a
 * uid, a property value or a domain, and most list results are IList views.
 */
public interface TPDDataStoreInterface {

	/**
	 * Comparison applied to the property value by the get overload that takes an Operator.
	 */
	enum Operator {
		EQUALS, NOT_EQUALS
	}

	<T extends TPDBaseObject> T getWithHint(final Class<T> type, String objectUID);

	<T extends TPDBaseObject> void put(T object);

	/**
	 * @deprecated use {@link #put(Collection objs, String parentUID)}
	 * @param objs
	 * @param <T>
	 */
	@Deprecated
	<T extends TPDBaseObject> void put(Collection<T> objs);

	<T extends TPDBaseObject> void put(Collection<T> objs, String parentUID);

	<T extends TPDBaseObject> void put(Collection<T> objs, Class[] clazzes, String parentUID);

	/**
	 * This method will load an in memory list of objects from the database
	 *
	 * @param requestedClass The class of objects to be loaded
	 */
	@Nonnull <T extends TPDBaseObject> IList<T> get(@Nonnull final Class<T> requestedClass);

	/**
	 * This method will load an in memory list of objects from the database
	 *
	 * @param requestedClass The class of objects to be loaded
	 */
	@Nonnull <T extends TPDBaseObject> IList<T> get(@Nonnull final Class[] requestedClass);

	/**
	 * Narrows the class lookup to one parent uid; the result is annotated never null, so an empty
	 * match is an empty list.
	 */
	@Nonnull
	<T extends TPDBaseObject> IList<T> get(@Nonnull final Class<T> requestedClass, String parentUID);


	/**
	 * Only objects of the given class whose parent uid is in the collection are returned.
	 */
	@Nonnull
	<T extends TPDBaseObject> IList<T> get(@Nonnull final Class<T> requestedClass, @Nonnull final Collection<String> parentUIDs);

	@Nonnull
	<T extends TPDBaseObject> IList<T> get(@Nonnull final Class[] requestedClass, String parentUID);

	@Nonnull
	<T extends TPDBaseObject> IList<T> get(Collection<Class> requestedClasses, String parentUID);

	/**
	 * This method will load an in memory list of objects from the database
	 *
	 * @param uid The uid of the objects that you want to retrieve
	 */
	<T extends TPDBaseObject> T get(String uid);

	/**
	 * This method will load an in memory list of objects from the database
	 *
	 * @param uids The uids of the objects that you want to retrieve
	 */
	@Nonnull
	<T extends TPDBaseObject> IList<T> get(Collection<String> uids);

	/**
	 * This returns a list of objects that are of a particular class type and
	 * have a specific property to a specific value Please note that if
	 * the property is an object, we will use the equals method for comparison.
	 *
	 * @param clz
	 * @param methodName
	 * @param value
	 * @param <T>
	 * @return
	 */
	@Nonnull
	<T extends TPDBaseObject> IList<T> get(Class<T> clz, String methodName, Object value);

	/**
	 * Unlike the list form, this yields a single object or null when nothing matches.
	 */
	@Nullable
	<T extends TPDBaseObject> T get(Class<T> clz, String parentUID, Map<String, Object> valuesMap);

	@Nonnull
	<T extends TPDBaseObject> IList<T> get(Class[] clz, String methodName, Object value);

	/**
	 * This returns a list of objects that are of a particular class type and
	 * have a specific property to a specific value
	 *
	 * @param clz
	 * @param prop
	 * @param val
	 * @param <T>
	 * @return
	 */
	@Nonnull
	<T extends TPDBaseObject> IList<T> get(Class<T> clz, String parentUID, String prop, Object val);

	/**
	 * Single-object form of the property lookup; null when nothing matches.
	 */
	@Nullable
	<T extends TPDBaseObject> T getS(Class<T> clz, String parentUID, String prop, Object val);

	@Nonnull
	<T extends TPDBaseObject> IList<T> get(final Class<T> clz, final String parentUID, final String prop, final Collection<?> values);

	@Nonnull
	<T extends TPDBaseObject> IList<T> get(Class[] clz, String parentUID, String prop, Object val);

	@Nonnull
	<T extends TPDBaseObject> IList<T> get(Class[] clz, String parentUID, String prop, Collection<?> values);

	/**
	 * Returns uids rather than objects, so callers can resolve names without loading whole
	 * objects.
	 */
	@Nonnull
	<T extends TPDBaseObject> List<String> getUIDsByNames(Class<T> clz, String parentUID, Collection<String> names);

	/**
	 * Null when no object of that class and parent has the name.
	 */
	@Nullable
	<T extends TPDBaseObject> String getUIDByName(Class<T> clz, String parentUID, String name);

	@Nonnull
	<T extends TPDBaseObject> IList<T> get(Class<T> clz, String parentUID, String prop, Object val, Operator operator);

	/**
	 * Fetch the objects that have the specified domain
	 *
	 * @param clz
	 * @param domainUID
	 * @param <T>
	 * @return
	 */
	@Nonnull
	<T extends TPDBaseObject> IList<T> getByDomain(final Class<T> clz, final String domainUID);

	@Nonnull
	<T extends TPDBaseObject> IList<T> getByDomain(final Class<T> clz, String parentUID, final String domainUID);

	/**
	 * Fetch the objects that are in the specified domain
	 *
	 * @param clz
	 * @param parentUID
	 * @param domain
	 * @param <T>
	 * @return
	 */
	@Nonnull
	<T extends TPDBaseObject> IList<T> getByDomain(Class[] clz, String parentUID, String domain);


	/**
	 * Fetch the objects that are in the specified domains
	 *
	 * @param clz
	 * @param domainUIDs
	 * @param <T>
	 * @return
	 */
	@Nonnull
	<T extends TPDBaseObject> IList<T> getByDomains(final Class<T> clz, final Set<String> domainUIDs);

	@Nonnull
	<T extends TPDBaseObject> IList<T> getByDomains(final Class<T> clz, String parentUID, final Set<String> domainUIDs);

	@Nonnull
	<T extends TPDBaseObject> IList<T> getByDomains(final Class<T> clz, String methodName, Object value, final Set<String> domainUIDs);

	@Nonnull
	<T extends TPDBaseObject> IList<T> getByDomains(Class<T> clz, String parentUID, String property, Object value, Set<String> domainUIDs);

	/**
	 * Fetch the objects that are in the specified domains
	 *
	 * @param clz
	 * @param domainUIDs
	 * @param <T>
	 * @return
	 */
	@Nonnull
	<T extends TPDBaseObject> IList<T> getByDomains(Class[] clz, String parentUID, final Set<String> domainUIDs);

	/**
	 * This will retrieve all of the TPDBaseObjects that are associated with a
	 * domain. The filter will be on the classes that we want to get
	 *
	 * @param clz
	 * @param <T>
	 * @return
	 */
	@Nonnull
	<T extends TPDBaseObject> IList<T> getWithDomain(Class<T> clz);

	/**
	 * This will retrieve all of the TPDBaseObjects that are associated with a
	 * domain. The filter will be on the classes that we want to get
	 *
	 * @param clz
	 * @param <T>
	 * @return
	 */
	@Nonnull
	<T extends TPDBaseObject> IList<T> getWithDomain(Class<T> clz, String parentUID);

	/**
	 * Null when no object has the id; the two-argument form returns a list instead.
	 */
	@Nullable
	<T extends TPDBaseObject> T getById(final Class<T> clz, String parentUID, final long id);

	/**
	 * This method returns all of the objects in the datastore that match the
	 * value. It is expected that only one object is returned.
	 *
	 * @param id
	 * @return
	 */
	@Nonnull
	<T extends TPDBaseObject> IList<T> getById(Class<T> clz, long id);

	/**
	 * This method returns all of the objects in the datastore that match the
	 * ids passed in. It is expected that only a few objects are returned.
	 *
	 * @param ids
	 * @return
	 */
	@Nonnull
	<T extends TPDBaseObject> IList<T> getByIds(Class<T> clz, String parentUID, Collection<Long> ids);

	<T extends TPDBaseObject> List<Long> getUsedIds(Class<T> clz, String parentUID);

	/**
	 * All objects of the class that have the given name.
	 */
	@Nonnull
	<T extends TPDBaseObject> IList<T> getByName(Class<T> clz, String name);

	/**
	 * Null when the name is not found.
	 */
	@Nullable
	<T extends TPDBaseObject> T getByName(final Class<T> clz, String parentUID, final String name);

	/**
	 * This method will return the list of objects that have the specific name
	 *
	 * @param names
	 * @return
	 */
	@Nonnull
	<T extends TPDBaseObject> IList<T> getByNames(Class<T> clz, String parentUID, Collection<String> names);

	/**
	 * Null when no object set of that type and name exists.
	 */
	@Nullable
	TPDObjectSet getObjectSetByName(TPDObjectSetType type, String parentUID, String name);

	<T extends TPDBaseObject> int getCount(Class<T> clz, String parentUID, String property, Object value);

	/**
	 * Never null; a parent with no objects gives an empty set.
	 */
	@Nonnull
	<T extends TPDBaseObject> Set<String> getNames(Class<T> clz, String parentUID);

	<T extends TPDBaseObject> Map<String, T> map(Collection<String> uids);

	<T extends TPDBaseObject> Map<String, T> map(Class<T> clz);

	<T extends TPDBaseObject> Map<String, T> map(Class<T> clz, final String parentUID);

	<T extends TPDBaseObject> Map<String, T> map(Class<T> clz, String parentUID, String property, Collection<?> values);

	<T extends TPDBaseObject> Map<String, List<T>> mapByNonUniqueName(Class<T> clz, String parentUID);

	<T extends TPDBaseObject> Map<String, T> mapByName(Class<T> clz, String parentUID);

	<T extends TPDBaseObject> Map<Long, T> mapById(Class<T> clz, String parentUID);

	<T extends TPDBaseObject> Map<String, List<T>> mapByDomain(final String parentUID);

	<T extends TPDBaseObject> Map<String, T> mapByName(Class<T> clz, String parentUID, Collection<String> names);

	<T extends TPDBaseObject> Map<String, T> mapByName(Class<T> clz, String parentUID, String property, Object value);

	<T extends TPDBaseObject> Map<String, String> mapNameToDomain(Class<T> clz, String parentUID);

	/**
	 * This will remove the selected object from the datastore
	 *
	 * @param obj
	 */
	<T extends TPDBaseObject> void remove(T obj);

	/**
	 * This will remove the object with the given uid
	 *
	 * @param clz
	 */
	<T extends TPDBaseObject> void remove(Class<T> clz, String objectUID);

	/**
	 * This removes the object from datastore indirectly and all the
	 * sub-components below too
	 *
	 * @param parentUid
	 */
	<T extends TPDBaseObject> Map<Class<T>, List<String>> removeByParent(final String parentUid);

	<T extends TPDBaseObject> Map<Class<T>, List<String>> removeByParent(Class[] classes, String parentUid);

	<T extends TPDBaseObject> Map<Class<T>, List<String>> removeByParent(List<Class> classes, String parentUid);

	/**
	 * Returns the uids that were removed, never null.
	 */
	@Nonnull
	<T extends TPDBaseObject> IList<String> removeByParent(Class<T> clz, String parentUid);

	/**
	 * Delete all of the objects matching the class
	 *
	 * @param clz
	 */
	<T extends TPDBaseObject> void remove(Class<T> clz, Collection<String> uids);

	<T extends TPDBaseObject> void removeUIDs(Class<T> clz, Collection<String> uids);

	/**
	 * This will clear out all of the TPDBaseObject elements
	 */
	@Nonnull
	<T extends TPDBaseObject> IList<String> clear(Class<T> clz);

	<T extends TPDBaseObject> boolean contains(Class<T> clz, String objectUID);

	/**
	 * Tests presence by uid alone, across every class.
	 */
	boolean contains(String uid);

	<T extends TPDBaseObject> boolean containsWithId(Class<T> clz, String parentUID, long id);

	<T extends TPDBaseObject> boolean containsNoneWithIds(Class<T> clazz, String parentUID, Collection<Long> ids);

	<T extends TPDBaseObject> boolean containsWithName(Class<T> cls, String parentUID, String name);

	<T extends TPDBaseObject> boolean containsWithName(Class[] cls, String parentUID, String name);

	/**
	 * Reports the new name of the array with the given uid.
	 */
	void updateArrayName(String parentUID, String arrayName);

	/**
	 * Per-class cached object counts for the given classes.
	 */
	Map<Class, Integer> getCacheStats(Set<Class<? extends TPDBaseObject>> clazz);

	/**
	 * Per-array cached object counts for the given array uids.
	 */
	Map<String, Integer> getCacheStatsByArray(Set<String> arrayUIDs);
}
