/*
 * Copies one value out of a TclObjectList into one property of a target object. Static factories
 * choose either a plain getter or a getter that also takes a name, plus a top-level index and an
 * optional sub-list index; the overloads without a sub-list index store -1 for it. getAndSet calls
 * the stored getter with these fixed arguments and hands the result to the setter, so one mapper
 * can be reused across many lists and objects.
 */
package com.zennoro.inform.comm.tcl.translator.creators;

import com.zennoro.inform.comm.tcl.translator.TclObjectList;

public class ModeledFunctionMapper<O, V> {
    @FunctionalInterface public interface ObjectSetter<O, V> {
        void set(O object, V value);
    }
    @FunctionalInterface public interface ValueGetter<V> {
        V get(TclObjectList tclObjectList, int index, int subListIndex);
    }
    @FunctionalInterface public interface XlatValueGetter<V> {
        V get(TclObjectList tclObjectList, int index, int subListIndex, String name);
    }

    private final ObjectSetter<O, V> setter;
    private final ValueGetter<V> genericGetter;
    private final XlatValueGetter<V> xlatGetter;
    private final int index;
    private final int subListIndex;
    private final String xlatName;

    public static <O, V> ModeledFunctionMapper<O, V> MapGeneric(final ObjectSetter<O, V> setter, final ValueGetter<V> getter,
            final int index) {
        return new ModeledFunctionMapper<>(setter, getter, null, index, -1, null);
    }

    public static <O, V> ModeledFunctionMapper<O, V> MapGeneric(final ObjectSetter<O, V> setter, final ValueGetter<V> getter,
            final int index, final int subListIndex) {
        return new ModeledFunctionMapper<>(setter, getter, null, index, subListIndex, null);
    }

    public static <O, V> ModeledFunctionMapper<O, V> MapXlat(final ObjectSetter<O, V> setter, final XlatValueGetter<V> xlatGetter,
            final int index, final String xlatName) {
        return new ModeledFunctionMapper<>(setter, null, xlatGetter, index, -1, xlatName);
    }

    public static <O, V> ModeledFunctionMapper<O, V> MapXlat(final ObjectSetter<O, V> setter, final XlatValueGetter<V> xlatGetter,
            final int index, final int subListIndex, final String xlatName) {
        return new ModeledFunctionMapper<>(setter, null, xlatGetter, index, subListIndex, xlatName);
    }

    /**
     * The constructor is private, so only the four factories build mappers, and each passes null
     * for the getter kind it does not use, letting getAndSet tell the kinds apart by a null check.
     */
    private ModeledFunctionMapper(final ObjectSetter<O, V> setter, final ValueGetter<V> genericGetter,
            final XlatValueGetter<V> xlatGetter, final int index, final int subListIndex, final String xlatName) {
        this.setter = setter;
        this.genericGetter = genericGetter;
        this.xlatGetter = xlatGetter;
        this.index = index;
        this.subListIndex = subListIndex;
        this.xlatName = xlatName;
    }

    public void getAndSet(final TclObjectList tclObjectList, final O object) {
        V value;
        if (null != genericGetter) {
            value = genericGetter.get(tclObjectList, index, subListIndex);
        } else if (null != xlatGetter) {
            value = xlatGetter.get(tclObjectList, index, subListIndex, xlatName);
        } else {
            // Reached only when a factory was given a null getter; the setter is then never called
            // and the object is left unchanged.
            throw new RuntimeException("Neither genericGetter nor xlatGetter are set!!!!");
        }
        // Whatever the getter returns, null included, is passed to the setter unchecked.
        setter.set(object, value);
    }
}
