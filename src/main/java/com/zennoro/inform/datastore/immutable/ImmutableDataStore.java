/*
 * Presents a data store that reads from a fixed ImmutableData base and records every put or remove
 * in a Changes overlay built from that base, without writing to the base through this class.
 * Writes reach the overlay only through changes.changeThis, which stores the object for a put and
 * null for a removal. A lookup by a single UID checks the overlay first and falls back to
 * data.uid2object. Queries by class, parent, domain, name or id go to the static Indexes lookups;
 * filtered queries turn a method name and value into a predicate with MethodChecks.mp and stream
 * the index result through it. The map helpers then key those results by UID, name or id and
 * reject duplicate keys.
 */
package com.zennoro.inform.datastore.immutable;

import com.google.common.base.Preconditions;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.objset.TPDObjectSet;
import com.zennoro.inform.data.objset.TPDObjectSetType;
import com.zennoro.inform.data.util.TPDCollectionUtil;
import com.zennoro.inform.datastore.TPDDataStoreHelper;
import com.zennoro.inform.datastore.TPDDataStoreInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

public class ImmutableDataStore implements  TPDDataStoreInterface {

    /**
     * The base snapshot given to the constructor; reads fall back to its uid2object map when the
     * overlay has no entry for a UID.
     */
    public final  ImmutableData data;
    /**
     * Pending edits keyed by UID, built from the same base; every write method in this class goes
     * through its changeThis.
     */
    public final Changes changes;

    public ImmutableDataStore(@Nonnull  ImmutableData base) {
        data = base;
        changes = new Changes(base);
    }

    @Override
    public <T extends TPDBaseObject> T getWithHint(Class<T> objectClass, String objectUID) {
        // The class hint is not used; the result comes from the plain UID lookup, so pending
        // changes are seen the same way.
        return get(objectUID);
    }

    @Override
    public <T extends TPDBaseObject> void put(T object) {
        // Fails fast on null, because the UID key is read from the object itself.
        Objects.requireNonNull(object);
        changes.changeThis(object.getUID(), object);
    }

    @Override
    public <T extends TPDBaseObject> void put(Collection<T> objects) {
        objects.forEach(this::put);
    }

    @Override
    public <T extends TPDBaseObject> void put(Collection<T> objects, String parentUID) {
        // The classes to sync are taken from the objects themselves, one entry per distinct
        // runtime class. An empty collection gives no classes, so the sync below then removes
        // nothing.
        Class[] classes = objects.stream().map(obj -> obj.getClass()).distinct().toArray(Class[]::new);

        put(objects, classes, parentUID);
    }


    /**
     * Makes the set of objects of the given classes under parentUID equal to the given collection:
     * each given object is stored, and each object found there before but absent from the
     * collection is removed. Example: A, B and C exist and B and D are passed; B and D are
     * recorded, then A and C are recorded as removed.
     */
    @Override
    public <T extends TPDBaseObject> void put(Collection<T> objects, Class[] cls, String parentUID) {


        // all the existing UIDs that we are going to delete that were detected to be missing
        HashMap<String, TPDBaseObject> existing = new HashMap<>();
        // Snapshot is taken before any change is recorded; map throws
        // UnsupportedOperationException if an index returns two objects with the same UID. The
        // parent of each given object is not checked against parentUID.
        Arrays.asList(cls).forEach(c -> existing.putAll(map(c,parentUID)));

        for (T object : objects) {
            changes.changeThis(object.getUID(), object);

           // no matter if we did add or we did replace.. we have it.. must not delete it
            existing.remove(object.getUID());
        }

        // Whatever is left was under the parent but not resubmitted; a null value marks it as
        // removed in the overlay.
        for(String s : existing.keySet()) {
            changes.changeThis(s, null);
        }

    }

    @Override
    public  <T extends TPDBaseObject> IList<T> get(Class<T> cls) {
        return Indexes.CLASS.get(cls);
    }

    @Override
    public <T extends TPDBaseObject> IList<T> get(Class[] classes) {
        // SeveralLists gathers each class's list in array order; a class repeated in the array
        // adds its objects twice.
        SeveralLists<T> rtn = new SeveralLists<>();
        Arrays.asList(classes).forEach(cls -> rtn.concat(get(cls)));
        return rtn;
    }

    @Override
    public <T extends TPDBaseObject> IList<T> get(Class<T> cls, String parentUID) {
        return Indexes.CLASS_PARENT.get(cls, parentUID);
    }

    @Override
    public <T extends TPDBaseObject> IList<T> get(Class<T> cls, Collection<String> parentUIDs) {
        // One index lookup per parent UID, concatenated in the order the parents are iterated.
        SeveralLists<T> rtn = new SeveralLists<>();
        for (String parentUID : parentUIDs) {
            IList<T> objs = get(cls,parentUID);
            rtn.concat(objs);
        }
        return rtn;
    }


    @Override
    public <T extends TPDBaseObject> IList<T> get(@Nonnull  Class[] classes, String parentUID) {
        // Checked explicitly, because the loop below would otherwise fail later with a bare
        // NullPointerException.
        Preconditions.checkNotNull(classes);
        SeveralLists<T> rtn = new SeveralLists<>();
        for (Class aClass : classes) {
            rtn.concat(get(aClass, parentUID));
        }
        return rtn;
    }

    @Override
    public <T extends TPDBaseObject> IList<T> get(Collection<Class> classes, String parentUID) {
        SeveralLists<T> rtn = new SeveralLists<>();
        for (Class aClass : classes) {
            rtn.concat(get(aClass, parentUID));
        }
        return rtn;
    }



    /**
     * Resolves one UID against the overlay first, then the base.
     */
    @Override
    public <T extends TPDBaseObject > T get(String objectUID) {
        // containsKey is used instead of a null test on get: a removal is recorded with a null
        // value, and that entry must hide the base object so the method returns null.
        if(changes.changedItems.containsKey(objectUID)) {
            return (T) changes.changedItems.get(objectUID);
        }

        return (T) data.uid2object.get(objectUID);
    }

    @Override
    public <T extends TPDBaseObject> IList<T> get(Collection<String> objectUIDs) {
        // UIDs that resolve to nothing, including removed ones, are dropped, so the result can be
        // shorter than the input.
        return objectUIDs.stream().map(s -> this.<T>get(s)).filter(o -> (o!=null)).collect(IList.collector());
    }


    @Override
    public <T extends TPDBaseObject> IList<T> get(Class<T> cls, String methodName, Object value) {
        // The predicate comes from MethodChecks.mp, built from the named method and the expected
        // value; it is applied to every object the class index returns.
        Predicate<T> mp = MethodChecks.mp(cls, methodName, value);
        return get(cls).stream().filter(mp).collect(IList.collector());
    }

    /**
     * Returns the one object of the class under the parent that passes every method and value
     * check, null when none passes, and throws when more than one does.
     */
    @Override
    public <T extends TPDBaseObject> T get(Class<T> cls, String parentUID, Map<String, Object> methodsAndValues) {
        IList<T> ts = get(cls, parentUID);

        // One predicate per map entry, all combined with AND below; an empty map adds none, so
        // every object under the parent matches.
        ArrayList<Predicate> preds = new ArrayList<>();
        for (Map.Entry<String, Object> stringObjectEntry : methodsAndValues.entrySet()) {
            Predicate<TPDBaseObject> mp = MethodChecks.mp(cls, stringObjectEntry.getKey(), stringObjectEntry.getValue());
            preds.add(mp);
        }


        ArrayList<T> rtn = new ArrayList<>();
        for (T t : ts) {
            boolean allMatch = true;
            // The loop stops at the first failing predicate, so later checks are skipped for that
            // object.
            for (Iterator<Predicate> iterator = preds.iterator(); allMatch && iterator.hasNext(); ) {
                Predicate pred =   iterator.next();
                allMatch =  pred.test(t);
            }

            if(allMatch) {
                rtn.add(t);
            }
        }

        if(rtn.size() == 0) {
            return null;
        }
        // An empty map or a loose filter that matches two or more objects ends here with an
        // exception rather than an arbitrary pick.
        if(rtn.size() > 1) {
            throw new IllegalStateException("More then 1 object matched! " + cls.getSimpleName() + " " + parentUID + " " + methodsAndValues);
        }
        return rtn.get(0);
    }


    @Override
    public <T extends TPDBaseObject> IList<T> get(Class[] classes, String methodName, Object value) {
        SeveralLists<T> rtn = new SeveralLists<>();

        for (Class aClass : classes) {
            // A separate predicate is built for each class, because MethodChecks.mp takes the
            // class together with the method name.
            Predicate<TPDBaseObject> mp = MethodChecks.mp(aClass, methodName, value);
            IList<T> list = get(aClass);
            IList<T> collect = list.stream().filter(mp).collect(IList.collector());
            rtn.concat(collect);
        }
        return rtn;
    }

    @Override
    public <T extends TPDBaseObject> IList<T> get(Class<T> cls, String parentUID, String methodName, Object value) {
        Predicate<TPDBaseObject> mp = MethodChecks.mp(cls, methodName, value);
        return get(cls, parentUID).stream().filter(mp).collect(IList.collector());
    }

    /**
     * Get a single thing
     *
     * @param cls
     * @param parentUID
     * @param methodName
     * @param value
     * @param <T>
     * @return
     */
    @Override
    public <T extends TPDBaseObject> T getS(Class<T> cls, String parentUID, String methodName, Object value) {
        // Runs the filtered query and keeps its result only when the match is unique; zero matches
        // give null.
        IList<T> ts = get(cls, parentUID, methodName, value);
        if (ts.size() > 1) {
            throw new IllegalStateException("Asked for just 1 thing.. but found more then 1 " + cls + " " + parentUID + " " + methodName + " " + value);
        }
        if(ts.size() == 1) {
            return ts.iterator().next();
        }
        return null;

    }

    @Override
    public <T extends TPDBaseObject> IList<T> get(Class<T> cls, String parentUID, String methodName, Collection<?> values) {
        // The collection overload of MethodChecks.mp receives all the values at once, so one
        // predicate covers the whole collection.
        Predicate<TPDBaseObject> mp = MethodChecks.mp(cls, methodName, values);
        return get(cls, parentUID).stream().filter(mp).collect(IList.collector());
    }

    @Override
    public <T extends TPDBaseObject> IList<T> get(Class[] classes, String parentUID, String methodName, Object value) {
        SeveralLists<T> rtn = new SeveralLists<>();
        for (Class aClass : classes) {
            Predicate<TPDBaseObject> mp = MethodChecks.mp(aClass, methodName, value);
            // The raw List cast lets a plain Collectors.toList result be passed to
            // SeveralLists.concat.
            rtn.concat((List) get(aClass, parentUID).stream().filter(mp).collect(Collectors.toList()));

        }
        return rtn;
    }

    @Override
    public <T extends TPDBaseObject> IList<T> get(Class[] classes, String parentUID, String methodName, Collection<?> values) {
        SeveralLists<T> rtn = new SeveralLists<>();
        for (Class aClass : classes) {
            Predicate<TPDBaseObject> mp = MethodChecks.mp(aClass, methodName, values);
            rtn.concat((List) get(aClass, parentUID).stream().filter(mp).collect(Collectors.toList()));

        }
        return rtn;
    }



    @Override
    public <T extends TPDBaseObject> List<String> getUIDsByNames(Class<T> cls, String parentUID, Collection<String> names) {
        ArrayList<String> rtn = new ArrayList<>();
        // Goes through getByNames, so duplicate names in the input are collapsed and unknown names
        // add nothing.
        IList<T> ts = getByNames(cls, parentUID, names);
        for (T t : ts) {
            rtn.add(t.getUID());
        }
        return rtn;
    }

    @Override
    public <T extends TPDBaseObject> String getUIDByName(Class<T> cls, String parentUID, String name) {
        // Uses the single-result getByName, so more than one match under the parent throws instead
        // of returning a UID.
        T t = getByName(cls, parentUID, name);
        if (t != null)
            return t.getUID();
        else
            return null;
    }


    @Override
    public <T extends TPDBaseObject> IList<T> get(Class<T> cls, String parentUID, String methodName, Object value, Operator op) {
        // Same filter as the plain method/value query, with the comparison operator passed to
        // MethodChecks.mp.
        Predicate<TPDBaseObject> mp = MethodChecks.mp(cls, methodName, value, op);
        return get(cls, parentUID).stream().filter(mp).collect(IList.collector());
    }


    /**
     * In fact this is the same as a GetClass() however it also is implicit that it all comes from one visibility domain
     *
     * @param cls
     * @param domain
     * @param <T>
     * @return
     */
    @Override
    public <T extends TPDBaseObject> IList<T> getByDomain(Class<T> cls, @Nonnull String domain) {
        // The message is passed first and the domain second, so the domain is what gets checked
        // for null.
        Preconditions.checkNotNull("Domain can no longer be looked up by null.  If you mean the DOMAIN_NONE domain please use it", domain);
        return Indexes.CLASS_DOMAIN.get(cls, domain);
    }

    @Override
    public <T extends TPDBaseObject> IList<T> getByDomain(Class<T> cls, String parentUID, @Nonnull String domain) {
        Preconditions.checkNotNull("Domain can no longer be looked up by null.  If you mean the DOMAIN_NONE domain please use it", domain);
        return Indexes.CLASS_PARENT_DOMAIN.get(cls, parentUID, domain);
    }

    @Override
    public <T extends TPDBaseObject> IList<T> getByDomain(Class[] classes, String parentUID, @Nonnull String domain) {
        // A null domain is rejected before any class is looked up.
        Preconditions.checkNotNull("Domain can no longer be looked up by null.  If you mean the DOMAIN_NONE domain please use it", domain);
        SeveralLists<T> rtn = new SeveralLists<>();
        for (Class aClass : classes) {
            rtn.concat(getByDomain(aClass, parentUID, domain));
        }
        return rtn;
    }


    /**
     * Get this class that is potentially present in any of these domains.. but NO further filtering..
     *
     * @param cls
     * @param domains
     * @param <T>
     * @return
     */
    @Override
    public <T extends TPDBaseObject> IList<T> getByDomains(Class<T> cls, Set<String> domains) {

        // When the set contains the none-domain marker, no domain filtering is done at all and
        // every object of the class is returned.
        if (TPDDataStoreHelper.containsNoneDomain(domains)) {
            return get(cls);
        } else {
            // Otherwise one index lookup per domain is concatenated; an empty set gives an empty
            // result.
            SeveralLists<T> rtn = new SeveralLists<>();
            for (String domain : domains) {
                rtn.concat(getByDomain(cls, domain));
            }
            return rtn;
        }
    }

    @Override
    public <T extends TPDBaseObject> IList<T> getByDomains(Class<T> cls, String parentUID, Set<String> domains) {
        // Same rule with a parent: the none-domain marker means every object of the class under
        // the parent is returned.
        if (TPDDataStoreHelper.containsNoneDomain(domains)) {
            return get(cls, parentUID);
        } else {
            SeveralLists<T> rtn = new SeveralLists<>();
            for (String domain : domains) {
                rtn.concat(getByDomain(cls, parentUID, domain));
            }
            return rtn;
        }

    }

    /**
     * Gets things in any of these domains... and having the value for this method
     *
     * @param cls
     * @param methodName
     * @param value
     * @param domains
     * @return
     */
    @Override
    public <T extends TPDBaseObject> IList<T> getByDomains(Class<T> cls, String methodName, Object value, Set<String> domains) {

        // The none-domain case delegates to the plain method filter over the whole class.
        if (TPDDataStoreHelper.containsNoneDomain(domains)) {
            return IList.adapt(get(cls, methodName, value));
        } else {

            // Objects from all domains are first collected into a HashSet, which drops repeats but
            // also loses index order before the predicate runs.
            Set<T> objectSet = new HashSet<>();
            for (String domain : domains) {
                IList<T> byDomain = getByDomain(cls, domain);
                byDomain.addTo(objectSet);
            }

            Predicate<T> mp = MethodChecks.mp(cls, methodName, value);
            return objectSet.stream().filter(mp).collect(IList.collector());

        }

    }


    @Override
    public <T extends TPDBaseObject> IList<T> getByDomains(Class<T> cls, String parentUID, String methodName, Object value, Set<String> domains) {

        // None-domain case skips domain filtering and applies only the method filter under the
        // parent.
        if (TPDDataStoreHelper.containsNoneDomain(domains)) {
            return IList.adapt(get(cls, parentUID, methodName, value));
        } else {

            Predicate<T> mp = MethodChecks.mp(cls, methodName, value);
            // Other sets first narrow by parent and domains, then apply the method predicate to
            // that combined list.
            return getByDomains(cls, parentUID, domains).stream().filter(mp).collect(IList.collector());

        }


    }

    @Override
    public <T extends TPDBaseObject> IList<T> getByDomains(Class[] classes, String parentUID, Set<String> domains) {
        // None-domain case returns every object of all given classes under the parent.
        if (TPDDataStoreHelper.containsNoneDomain(domains)) {
            return IList.adapt(get(classes, parentUID));
        } else {
            SeveralLists<T> rtn = new SeveralLists<>();
            // Results are grouped by class first, then by domain in the order the set iterates.
            for (Class aClass : classes) {
                for (String domain : domains) {
                    rtn.concat(getByDomain(aClass, parentUID, domain));
                }
            }
            return rtn;
        }
    }

    @Override
    public <T extends TPDBaseObject> IList<T> getWithDomain(Class<T> cls) {
        // Keeps only objects that have a real domain: a null domain and the literal
        // "DOMAIN_###_NONE" marker are both excluded.
        IList<T> collect = get(cls).stream().filter(o -> (o.getDomain() != null && !"DOMAIN_###_NONE".equals(o.getDomain()))
        ).collect(IList.collector());
        return collect;
    }

    @Override
    public <T extends TPDBaseObject> IList<T> getWithDomain(Class<T> cls, String parentUID) {
        // Same domain filter, limited to objects under the parent.
        IList<T> collect = get(cls, parentUID).stream().filter(o -> (o.getDomain() != null && !"DOMAIN_###_NONE".equals(o.getDomain()))
        ).collect(IList.collector());
        return collect;
    }

    @Override
    public <T extends TPDBaseObject> T getById(Class<T> cls, String parentUID, long id) {
        // Looks up the (class, parent, id) index; more than one hit throws, no hit gives null.
        List<TPDBaseObject> tpdBaseObjects = Indexes.CLASS_PARENT_ID.get(cls, parentUID, id);
        if(tpdBaseObjects.size() > 1) {
            throw new IllegalStateException("We have more then 1 object of the same (Class, Parent, Id) tuple (" + cls.getSimpleName() +"," + parentUID + "," + id + ")");
        }
        if(tpdBaseObjects.size() == 0) {
            return null;
        }
        return (T) tpdBaseObjects.iterator().next();
    }

    @Override
    public <T extends TPDBaseObject> IList<T> getById(Class<T> cls, long id) {
        // Without a parent, an id can occur under many parents, so a list is returned.
        return Indexes.CLASS_ID.get(cls, id);
    }


    @Override
    public <T extends TPDBaseObject> IList<T> getByIds(Class<T> cls, String parentUID, Collection<Long> ids) {
        SeveralLists<T> rtn = new SeveralLists<>();
        // Each id adds its own index hit list; an id given twice is looked up twice and adds its
        // objects twice.
        ids.forEach(id -> rtn.concat((IList) Indexes.CLASS_PARENT_ID.get(cls, parentUID, id)));
        return rtn;
    }

    @Override
    public <T extends TPDBaseObject> List<Long> getUsedIds(Class<T> cls, String parentUID) {
        throw new NotYetDone();
    }

    @Override
    public <T extends TPDBaseObject> IList<T> getByName(Class<T> cls, String name) {
        // Names are not unique across parents, so all matches of the class are returned.
        return Indexes.CLASS_NAME.get(cls, name);
    }


    @Override
    public <T extends TPDBaseObject> T getByName(Class<T> cls, String parentUID, String name) {

        // Under one parent, a name must identify at most one object; two or more matches throw
        // with the matches listed.
        List<TPDBaseObject> tpdBaseObjects = Indexes.CLASS_PARENT_NAME.get(cls, parentUID, name);
        if(tpdBaseObjects.size() > 1) {
            throw new IllegalStateException("Asked for just one item.. but found extra!! " + tpdBaseObjects);
        }
        Iterator<TPDBaseObject> iterator = tpdBaseObjects.iterator();
        if(iterator.hasNext()) {
            return (T) iterator.next();
        }
        return null;
    }

    @Override
    public <T extends TPDBaseObject> IList<T> getByNames(Class<T> cls, String parentUID, Collection<String> names) {
        // A null or empty collection returns the shared empty list without touching an index.
        if(names == null || names.isEmpty()) {
            return IList.EMPTY;
        }

        SeveralLists<T> rtn = new SeveralLists<>();
        // distinct keeps a name that appears twice from adding its objects twice.
        names.stream().distinct().forEach(name -> rtn.concat((IList) Indexes.CLASS_PARENT_NAME.get(cls, parentUID, name)));

        return rtn;
    }

    @Override
    public TPDObjectSet getObjectSetByName(TPDObjectSetType type, String parentUID, String name) {
        // A null name returns null at once, before the index is consulted.
        if(name == null) {
            return null;
        }
        // The index is keyed by the ordinal of the set type, so reordering TPDObjectSetType's
        // constants changes the keys; if several sets match, the first one the iterator yields is
        // returned.
        Iterator<TPDObjectSet> iterator = Indexes.OBJSECTSETTYPE_PARENT_NAME.get(type.ordinal(), parentUID, name).iterator();
        if(iterator.hasNext()) {
            return iterator.next();
        }
        return null;
    }

    @Override
    public <T extends TPDBaseObject> int getCount(Class<T> cls, String parentUID, String methodName, Object value) {
        Predicate<TPDBaseObject> mp = MethodChecks.mp(cls, methodName, value);
        // The stream count is a long and is narrowed to int.
        return (int) get(cls, parentUID).stream().filter(mp).count();
    }

    @Override
    public <T extends TPDBaseObject> Set<String> getNames(Class<T> cls, String parentUID) {
        // Collected into a set, so objects sharing a name contribute that name once.
        return get(cls, parentUID).stream().map(o -> o.getName()).collect(Collectors.toSet());
    }


    /**
     * Get a map of items indexed by their UID
     * Only the items with the given UIDs are retrieved.
     *
     * @param objectUIDs
     * @param <T>
     * @return
     */
    @Override
    public <T extends TPDBaseObject> Map<String, T> map(Collection<String> objectUIDs) {
        // Unknown or removed UIDs are dropped by get, so they are missing from the map rather than
        // mapped to null.
        IList<T> tpdBaseObjects = get(objectUIDs);
        return indexByFun(tpdBaseObjects, (obj) -> obj.getUID());
    }

    /**
     * Get a map of items indexed by their UID
     *
     * @param cls
     * @param <T>
     * @return
     */
    @Override
    public <T extends TPDBaseObject> Map<String, T> map(Class<T> cls) {
        // Covers every object of the class, keyed by UID.
        FancyCollection<T> fancyCollection = Indexes.CLASS.get(cls);
        return indexByFun(fancyCollection, (o) -> o.getUID());
    }


    /**
     * Builds a map from fun's key to each object, skipping null elements; a second object with the
     * same key throws, naming both. Example: two objects whose fun returns "a" fail on the second
     * put.
     */
    private <R, T extends TPDBaseObject> Map<R, T> indexByFun(@Nonnull IList<T> ts, Function<T, R> fun) {
        Preconditions.checkNotNull(ts);
        HashMap<R, T> rtn = new HashMap<>();
        for (T v : ts) {
            if (v != null) {
                T put = rtn.put(fun.apply(v), v);
                if (put != null) {
                    throw new UnsupportedOperationException("Asked to index by a function -- however we have a non-unique key! " + v + " " + put);
                }
            }
        }
        return rtn;
    }


    /**
     * The same keying rule as the IList overload, for any Iterable such as the plain lists
     * produced by filtered streams.
     */
    private <R, T extends TPDBaseObject> Map<R, T> indexByFun(@Nonnull Iterable<T> ts, Function<T, R> fun) {
        Preconditions.checkNotNull(ts);
        HashMap<R, T> rtn = new HashMap<>();
        for (T v : ts) {
            if (v != null) {
                T put = rtn.put(fun.apply(v), v);
                if (put != null) {
                    throw new UnsupportedOperationException("Asked to index by a function -- however we have a non-unique key! " + v + " " + put);
                }
            }
        }
        return rtn;
    }

    /**
     * Get a map of items indexed by their UID
     *
     * @param cls
     * @param parentUID
     * @param <T>
     * @return
     */
    @Override
    public <T extends TPDBaseObject> Map<String, T> map(Class<T> cls, String parentUID) {
        // Covers every object of the class under the parent, keyed by UID.
        return indexByFun(Indexes.CLASS_PARENT.get(cls, parentUID), (o) -> o.getUID());
    }


    /**
     * Get a map of items indexed by their UID, and that have a filter applied to them.
     *
     * @param cls
     * @param parentUID
     * @param methodName
     * @param values
     * @param <T>
     * @return
     */
    @Override
    public <T extends TPDBaseObject> Map<String, T> map(Class<T> cls, String parentUID, String methodName, Collection<?> values) {
        // Filters by the named method against any of the given values, then keys the survivors by
        // UID.
        Predicate<TPDBaseObject> mp = MethodChecks.mp(cls, methodName, values);
        List<T> collect = get(cls, parentUID).stream().filter(mp).collect(Collectors.toList());
        return indexByFun(collect , (o) -> o.getUID());
    }


    /**
     * Get a map where there can be many items with the same name..
     * So we index by a list..
     *
     * @param cls
     * @param parentUID
     * @param <T>
     * @return
     */
    @Override
    public  <T extends TPDBaseObject> Map<String, List<T>> mapByNonUniqueName(Class<T> cls, String parentUID) {
        // groupingBy keeps every object under its name, so repeated names are allowed here, unlike
        // mapByName.
        return get(cls, parentUID).stream().collect(Collectors.groupingBy(o -> o.getName()));
    }


    /**
     * Get a map of items indexed by their name
     *
     * @param cls
     * @param parentUID
     * @param <T>
     * @return
     */
    @Override
    public <T extends TPDBaseObject> Map<String, T> mapByName(Class<T> cls, String parentUID) {
        // Keys by name, so two objects with the same name under the parent throw
        // UnsupportedOperationException.
        return indexByFun(Indexes.CLASS_PARENT.get(cls, parentUID), (o) -> o.getName());
    }


    /**
     * Get a map of items indexed by their id
     *
     * @param cls
     * @param parentUID
     * @param <T>
     * @return
     */
    @Override
    public <T extends TPDBaseObject> Map<Long, T> mapById(Class<T> cls, String parentUID) {
        // Objects whose id is -1 are left out of the map; every other id must be unique under the
        // parent or the method throws.
        HashMap<Long, T> rtn = new HashMap<>();
        FancyCollection<T> tpdBaseObjects = Indexes.CLASS_PARENT.get(cls, parentUID);
        for (T v : tpdBaseObjects) {
            if (v != null) {
                long id = v.getID();
                if (id != -1) {
                    T put = rtn.put(id, v);
                    if (put != null) {
                        throw new UnsupportedOperationException("Asked to index by a function -- however we have a non-unique key! " + v + " " + put);
                    }
                }
            }
        }
        return rtn;
    }


    @Override
    public <T extends TPDBaseObject> Map<String, List<T>> mapByDomain(String parentUID) {
        // Groups every object under the parent, whatever its class, by domain; HashMap accepts a
        // null domain as a key.
        HashMap<String, List<T>> rtn = new HashMap<>();
        Indexes.PARENT.get(parentUID).forEach(o -> {
            rtn.computeIfAbsent(o.getDomain(), e -> new ArrayList<>()).add((T) o);
        });
        return rtn;
    }

    /**
     * Get a map of items of one class -- indexed by their names -- but only the items with the given names.
     *
     * @param cls
     * @param parentUID
     * @param names
     * @param <T>
     * @return
     */
    @Override
    public <T extends TPDBaseObject> Map<String, T> mapByName(Class<T> cls, String parentUID, Collection<String> names) {
        // Only the requested names are fetched, so unknown names are simply absent; a name
        // matching two objects throws during indexing.
        IList<T> byNames = getByNames(cls, parentUID, names);
        return indexByFun(byNames, (obj) -> obj.getName());
    }

    /**
     * Gets a map of items indexed by name with a filter applied.
     * @param cls
     * @param parentUID
     * @param methodName
     * @param value
     * @param <T>
     * @return
     */
    @Override
    public <T extends TPDBaseObject> Map<String, T> mapByName(Class<T> cls, String parentUID, String methodName, Object value) {
        // Filters by one method and value before keying by name, so only the survivors need unique
        // names.
        Predicate<TPDBaseObject> mp = MethodChecks.mp(cls, methodName, value);
        List<T> collect = get(cls, parentUID).stream().filter(mp).collect(Collectors.toList());
        return indexByFun(collect, (o) -> o.getName());

    }

    @Override
    public <T extends TPDBaseObject> Map<String, String> mapNameToDomain(Class<T> cls, String parentUID) {
        Iterator<T> i = get(cls,parentUID).iterator();
        HashMap<String, String> rtn = new HashMap<>();
        while (i.hasNext()) {
            T next = i.next();
            // put returns the domain stored for an earlier object of the same name, and a non-null
            // result makes the method throw.
            String prevDomain = rtn.put(next.getName(), next.getDomain());
            if(prevDomain !=  null) {
               throw  new IllegalStateException("This same name " + next.getName() + " appeared in both " +prevDomain + " and in " + next.getDomain()
                       + " it was a " + cls.getSimpleName() + " with a parent of " + parentUID);
            }
        }

        return rtn;
    }


    @Override
    public <T extends TPDBaseObject> void remove(T obj) {
        Objects.requireNonNull(obj);
        // Recording null for the UID makes later reads return null, because get checks the overlay
        // first.
        changes.changeThis(obj.getUID(), null);
    }

    @Override
    public <T extends TPDBaseObject> void remove(Class<T> cls, String objectUID) {
        // The class argument is not used; the removal is recorded by UID alone.
        Objects.requireNonNull(objectUID);
        changes.changeThis(objectUID, null);
    }

    @Override
    public <T extends TPDBaseObject> void removeUIDs(Class<T> cls, Collection<String> objectUIDs) {

        // A null or empty collection returns at once.
        if(TPDCollectionUtil.nullOrEmpty(objectUIDs)) {
            return;
        }

        objectUIDs.forEach( uid -> remove(cls, uid));

    }

    @Override
    public <T extends TPDBaseObject> Map<Class<T>, List<String>> removeByParent(String parentUID) {
        // A null parent is rejected before any lookup.
        Objects.requireNonNull(parentUID);
        Map<Class<T>, List<String>> rtn = new HashMap<>();

        for (Iterator<T> iterator = Indexes.PARENT.get(parentUID).iterator(); iterator.hasNext(); ) {
            T next = iterator.next();
            // Sticky objects are left in place and do not appear in the returned map.
            if (!next.isStickyObject()) {
                Class<T> aClass = (Class<T>) next.getClass();
                // The result groups removed UIDs by runtime class so callers can see what went.
                rtn.computeIfAbsent(aClass, c -> new ArrayList<>()).add(next.getUID());
                remove(next);
            }

        }
        return rtn;
    }

    @Override
    public <T extends TPDBaseObject> Map<Class<T>, List<String>> removeByParent(Class[] classes, String parentUID) {
        return removeByParent(Arrays.asList(classes), parentUID);
    }

    /**
     * Same sticky rule as the parent-only version, limited to the listed classes.
     */
    @Override
    public <T extends TPDBaseObject> Map<Class<T>, List<String>> removeByParent(List<Class> classes, String parentUID) {
        Map<Class<T>, List<String>> rtn = new HashMap<>();

        get(classes,parentUID).forEach(o -> {
            if(!o.isStickyObject()) {
                Class<T> aClass = (Class<T>) o.getClass();

                rtn.computeIfAbsent(aClass,c -> new ArrayList<>()).add(o.getUID());

                remove(o);
            }
        });

        return rtn;
    }

    @Override
    public <T extends TPDBaseObject> IList<String> removeByParent(Class<T> cls, String parentUID) {

        ArrayList<String> rtn = new ArrayList<>();
        get(cls,parentUID).forEach(obj  -> {
            // Sticky objects stay and are not listed in the returned UIDs.
            if (!obj.isStickyObject()) {

                remove(obj);
                rtn.add(obj.getUID());
            }
        });

        return IList.adapt(rtn);

    }

    @Override
    public <T extends TPDBaseObject> void remove(Class<T> cls, Collection<String> objectUIDs) {
        // UIDs that resolve to nothing are dropped here, which makes the size check below fail.
        IList<T> tpdBaseObjects = get(objectUIDs);
        // If any UID is unknown or already removed, it throws before any removal is recorded, so
        // nothing changes. Example: three UIDs with one unknown give two objects and an exception.
        if (tpdBaseObjects.size() != objectUIDs.size()) {
            throw new NullPointerException("One of the UIDs we were asked to delete was not even present");
        }
        tpdBaseObjects.forEach(this::remove);
    }

    /**
     * Removes every object of the class, sticky ones included, and returns their UIDs.
     */
    @Override
    public <T extends TPDBaseObject> IList<String> clear(Class<T> cls) {
        ArrayList<String> rtn = new ArrayList<>();

        for (Iterator<T> iterator = Indexes.CLASS.get(cls).iterator(); iterator.hasNext(); ) {
            T next = iterator.next();
            rtn.add(next.getUID());
            remove(next);

        }

        return IList.adapt(rtn);
    }

    @Override
    public <T extends TPDBaseObject> boolean contains(Class<T> cls, String objectUID) {
        // The class is not used; presence is decided by the UID alone.
        return contains(objectUID);
    }

    @Override
    public boolean contains(String objectUID) {
        // Goes through get, so an object removed in the overlay counts as absent and a newly put
        // one as present.
        return get(objectUID) != null;
    }

    @Override
    public <T extends TPDBaseObject> boolean containsWithId(Class<T> cls, String parentUID, long id) {
        return Indexes.CLASS_PARENT_ID.get(cls, parentUID,id).size() > 0;
    }

    @Override
    public <T extends TPDBaseObject> boolean containsNoneWithIds(Class<T> cls, String parentUID, Collection<Long> ids) {
        // Returns false at the first id that has a match; an empty collection returns true.
        for (Long id : ids) {
            if(Indexes.CLASS_PARENT_ID.get(cls, parentUID,id).size() != 0  ) {
                return false;
            }
        }

        return true;

    }


    @Override
    public <T extends TPDBaseObject> boolean containsWithName(Class<T> cls, String parentUID, String name) {
        // getByName throws when the name matches more than one object, so this check can throw
        // too.
        return getByName(cls, parentUID, name) != null;
    }

    @Override
    public <T extends TPDBaseObject> boolean containsWithName(Class[] classes, String parentUID, String name) {
        // Classes are tried in array order and the scan stops at the first class that has the
        // name.
        for (Class aClass : classes) {
            if(containsWithName(aClass, parentUID, name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The body is empty, so calling this changes nothing in the store.
     */
    @Override
    public void updateArrayName(String parentUID, String arrayName) {
    }

    @Override
    public Map<Class, Integer> getCacheStats(Set<Class<? extends TPDBaseObject>> classesInDataStore) {
        // Counts the objects the class index returns for each class.
        Map<Class, Integer> stats = new HashMap<>();
        for (Class<? extends TPDBaseObject> cls : classesInDataStore) {
            int count = get(cls).size();
            stats.put(cls, count);
        }
        return stats;
    }

    @Override
    public Map<String, Integer> getCacheStatsByArray(Set<String> arrayUIDs) {
        // Counts every object under each parent UID, of any class.
        Map<String, Integer> stats = new HashMap<>();
        for (String arrayUID : arrayUIDs) {
            stats.put(arrayUID, Indexes.PARENT.get(arrayUID).size());
        }
        return stats;
    }

}
