/*
 * Cuts memory held by an object graph by replacing String fields and String collection elements
 * with what DeDuper.intern returns, recursing into TPDBaseObject fields and Squeezable collection
 * elements, and trimming ArrayList capacity. squeeze reflects over every non-static field of the
 * runtime class and its superclasses and dispatches on each field's declared type. Field lists are
 * cached per class in a shared map under its own lock, and a shared counter tracks trimmed lists.
 * Reflection failures are rethrown unchecked.
 */
package com.zennoro.inform.data.base;

import com.google.common.collect.ImmutableCollection;
import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.data.util.DeDuper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicLong;

public interface Squeezable {
    static final Logger logger = Logger.getLogger(Squeezable.class);
    /**
     * Keyed by runtime class; all reads and writes happen inside a synchronized block on this map
     * because HashMap is not thread-safe.
     */
    static final HashMap<Class, ArrayList<Field>> fieldCache = new HashMap<>();
    static final AtomicLong numArrayLists = new AtomicLong();

    default public void squeeze() {
        squeezeThis(this);
    }

    /**
     * Dispatch uses the declared field type, so a field declared as Object holding a String is
     * skipped, and fields declared as ImmutableCollection are left alone.
     */
    default public void squeezeThis(Object thiso) {

        for (Field f : getInterestingFields(thiso)) {
            if (f.getType().equals(String.class)) {
                squeezeStringField(thiso, f);
            } else if (TPDBaseObject.class.isAssignableFrom(f.getType())) {
                squeezeTpdBaseObjectField(thiso, f);
            } else if (Collection.class.isAssignableFrom(f.getType()) && !(ImmutableCollection.class.isAssignableFrom(f.getType()))) {
                squeezeCollection(thiso, f);
            }
        }
    }


    default void squeezeCollection(Object thisO, Field field) {
        field.setAccessible(true);
        try {
            Collection col = (Collection) field.get(thisO);
            try {

                if (col == null) return;
                // The runtime check catches immutable collections held in plain Collection fields,
                // where removing through the iterator would throw.
                if (!(col instanceof ImmutableCollection)) {
                    Iterator i = col.iterator();
                    ArrayList<String> putBackIn = new ArrayList<String>();
                    while (i.hasNext()) {
                        Object o = i.next();
                        if (o instanceof String) {
                            String s = (String) o;
                            // Strings are removed during iteration and re-added after the loop, so
                            // in a List they move behind other elements: [a, X, b] becomes [X, a',
                            // b'].
                            i.remove();
                            putBackIn.add(DeDuper.intern(s, "TPDBaseObject:squeezeCollection"));
                        } else if (o instanceof Squeezable) {
                            Squeezable tpd = (Squeezable) o;
                            tpd.squeeze();
                        }
                    }

                    col.addAll(putBackIn);
                    if (col instanceof ArrayList) {
                        ArrayList a = (ArrayList) col;
                        synchronized (a) {
                            long count = numArrayLists.incrementAndGet();
                            if (logger.isDebugEnabled()) {
                                // Logs only at counts 512, 1024 and so on, keeping debug output
                                // sparse.
                                if (count % 512 == 0) {
                                    logger.debug("Trimmed " + count + " ArrayLists so far");
                                }
                            }
                            a.trimToSize();
                        }
                    }


                }
            } catch (ClassCastException e) {
                throw new RuntimeException(e);
            }


        } catch (IllegalAccessException e) {
            // Wraps the checked reflection exception so these default methods need no throws
            // clause.
            throw new RuntimeException(e);
        }
    }

    default void squeezeTpdBaseObjectField(Object thisO, Field field) {
        field.setAccessible(true);
        try {
            Squeezable o = (Squeezable) field.get(thisO);
            if (o != null) {
                o.squeeze();
            }

        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    default void squeezeStringField(Object thisO, Field field) {
        field.setAccessible(true);
        try {
            Object o = field.get(thisO);
            if (o != null) {
                String os = (String) o;
                String ns = DeDuper.intern(os, "TPDBaseObject:squeezeStringField");
                field.set(thisO, ns);
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * Walks from the runtime class up through each superclass, so inherited private fields are
     * included and subclass fields come first. Every caller gets the same cached list, so it must
     * not be modified.
     */
    default ArrayList<Field> getInterestingFields(Object o) {
        synchronized (fieldCache) {
            ArrayList<Field> rtn = fieldCache.get(o.getClass());
            if (rtn == null) {
                rtn = new ArrayList<Field>();
                Class c = o.getClass();
                while (c != null) {
                    for (Field f : c.getDeclaredFields()) {
                        if (!Modifier.isStatic(f.getModifiers())) {
                            rtn.add(f);
                        }
                    }
                    c = c.getSuperclass();
                }
                fieldCache.put(o.getClass(), rtn);
            }
            return rtn;

        }
    }


}
