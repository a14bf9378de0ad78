/*
 * Holds one array's translation data as immutable tables: xlat lists per locale and interface
 * index, per-locale xlat catalogs, operation xlats, system-to-UI integer maps and a per-locale
 * key/message catalog. Most lookups take a map name and turn it into an integer index through the
 * interface tracker that TPDTclDataTrackerFactory holds for this arrayUID, so that tracker must be
 * registered before any lookup returns data. A missing tracker, an unknown name (index -1) or a
 * missing entry gives null or an empty collection, depending on the method. Instances are created
 * only through Builder, which gathers mutable tables that build() then copies into the final
 * immutable fields.
 */
package com.zennoro.inform.comm.tcl.tracker;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableTable;
import com.google.common.collect.Table;
import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.comm.tcl.translator.TclObjectList;
import com.zennoro.inform.comm.tcl.util.TPDTclXlatUtil;
import com.zennoro.inform.data.Immutable;
import com.zennoro.inform.data.base.ArrayLocale;
import com.zennoro.inform.data.base.TPDXlatType;
import com.zennoro.inform.data.base.op.TPDOpXlatType;
import com.zennoro.inform.data.exception.TPDConnectionException;
import com.zennoro.inform.data.util.TPDMapUtil;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang3.builder.EqualsBuilder;

@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "@class")
@JsonDeserialize(builder = TPDTclXlatDataTracker.Builder.class)
public class TPDTclXlatDataTracker extends TPDTclDataTracker implements Immutable {

    public static final String HA_JBOD = "hajbod";

    private static final long serialVersionUID = -8699725577007643762L;
    private static final Logger logger = Logger.getLogger(TPDTclXlatDataTracker.class);
    /**
     * Rows are locales, and columns are indexes that the interface tracker returns for
     * "gettypesxlatInd". The constructor fills it with ImmutableTable.copyOf, so a built instance
     * holds an empty table rather than null.
     */
    private final ImmutableTable<ArrayLocale, Integer, ImmutableList<TPDXlatType>> xlatsMap;
    private final ImmutableMap<ArrayLocale, ImmutableTable<String, BigInteger, String>> xlatsCatalogs;
    /**
     * Keyed by the same "gettypesxlatInd" index but not by locale. Taken from the builder as is,
     * so it is null when setOpXlatsMap was never called.
     */
    private final ImmutableMap<Integer, ImmutableList<TPDOpXlatType>> opXlatsMap;
    /**
     * Keyed by the index for "gettypesmapInd", which is a different index space from the xlat
     * maps. It is null when the builder never set it.
     */
    private final ImmutableMap<Integer, ImmutableMap<Integer, Integer>> sys2uiTypesMap;
    /**
     * Rows are locales, columns are message keys and cells are the message text.
     */
    private final ImmutableTable<ArrayLocale, String, String> unityCatalog;

    /**
     * True only when the locale has a row with at least one index. getXlatsCatalog uses this to
     * decide whether to fall back to English.
     */
    private boolean hasXlats(ArrayLocale locale) {
        return xlatsMap != null && xlatsMap.containsRow(locale) && !xlatsMap.row(locale).isEmpty();
    }

    public ImmutableList<TPDXlatType> getXlats(final String xlatMapName, final boolean checkValid) {
        return getXlats(xlatMapName, checkValid, ArrayLocale.ENGLISH);
    }

    /**
     * Looks up this tracker's own table, using its IP address and array UID.
     */
    private ImmutableList<TPDXlatType> getXlats(final String xlatMapName, final boolean checkValid, ArrayLocale locale) {
        return getXlats(getIpAddress(), getArrayUID(), xlatsMap, xlatMapName, checkValid, locale);
    }

    /**
     * Static, so a caller holding only a table can use the same lookup. Returns null when there is
     * no interface tracker, the name is unknown, or neither the locale nor English has a list for
     * the index. Otherwise it returns a new list that keeps the stored order.
     */
    public static ImmutableList<TPDXlatType> getXlats(final String ipAddress, final String arrayUID,
                                                      final ImmutableTable<ArrayLocale, Integer, ImmutableList<TPDXlatType>> xlatsMap,
                                                      final String xlatMapName, final boolean checkValid, ArrayLocale locale) {
        final TPDTclInterfaceDataTracker ifcTracker = TPDTclDataTrackerFactory.getInstance().getIfcTracker(arrayUID);
        if (ifcTracker == null) {
            return null;
        }
        // Turns the map name into the table column. A result of -1 means the name is unknown to
        // the interface tracker.
        final int index = ifcTracker.getInterfaceIndex("gettypesxlatInd", xlatMapName);
        if (index == -1) {
            return null;
        }
        List<TPDXlatType> xlats = null;
        // A locale with no row goes straight to English. A locale whose row exists but lacks this
        // index falls through to the retry below. Example: locale row present without index 3 →
        // warning, then ENGLISH/3 is read.
        if (xlatsMap.containsRow(locale)) {
            xlats = xlatsMap.get(locale, index);
        } else {
            xlats = xlatsMap.get(ArrayLocale.ENGLISH, index);
        }
        final List<TPDXlatType> copy = new ArrayList<>();
        // The warning is logged even when the locale is English, but the retry happens only for
        // other locales.
        if (xlats == null) {
            logger.warn(5, ipAddress + ": No xlats for xlatMapName = " + xlatMapName + " for locale " + locale.name());
            if (locale != ArrayLocale.ENGLISH) {
                xlats = xlatsMap.get(ArrayLocale.ENGLISH, index);
                if (xlats == null) {
                    logger.warn(5, ipAddress + ": No xlats for xlatMapName = " + xlatMapName + " for locale " + ArrayLocale.ENGLISH.name());
                }
            }
        }
        if (xlats == null) {
            return null;
        } else {
            for (final TPDXlatType xlat : xlats) {
                // With checkValid false every entry is kept. With true, only entries whose
                // description passes TPDTclXlatUtil.isValidString are kept.
                if (!checkValid) {
                    copy.add(xlat);
                    continue;
                }
                if (TPDTclXlatUtil.isValidString(xlat.getDescription())) {
                    copy.add(xlat);
                }
            }
            return ImmutableList.copyOf(copy);
        }
    }

    public TPDXlatType getXlat(final String xlatMapName, final BigInteger actual) {
        return getXlat(xlatMapName, actual, ArrayLocale.ENGLISH);
    }

    /**
     * Resolves the list exactly as getXlats does, including the English retry, but reads the
     * arrayUID field directly.
     */
    private TPDXlatType getXlat(final String xlatMapName, final BigInteger actual, ArrayLocale locale) {
        final TPDTclInterfaceDataTracker ifcTracker = TPDTclDataTrackerFactory.getInstance().getIfcTracker(
            arrayUID);
        if (ifcTracker == null) {
            return null;
        }
        final int index = ifcTracker.getInterfaceIndex("gettypesxlatInd", xlatMapName);
        if (index == -1) {
            return null;
        }
        List<TPDXlatType> xlats = null;
        if (xlatsMap.containsRow(locale)) {
            xlats = xlatsMap.get(locale, index);
        } else {
            xlats = xlatsMap.get(ArrayLocale.ENGLISH, index);
        }
        if (xlats == null) {
            logger.warn(5, getIpAddress() + ": No xlats for xlatMapName = " + xlatMapName + " for locale " + locale.name());
            if (locale != ArrayLocale.ENGLISH) {
                xlats = xlatsMap.get(ArrayLocale.ENGLISH, index);
                if (xlats == null) {
                    logger.warn(5, getIpAddress() + ": No xlats for xlatMapName = " + xlatMapName + " for locale " + ArrayLocale.ENGLISH.name());
                }
            }
        }
        if (xlats == null) {
            return null;
        } else {
            // The first entry whose ID equals actual decides the result. If its description is
            // invalid, the method returns null without looking at later entries with the same ID.
            for (final TPDXlatType xlat : xlats) {
                if (xlat.getID().equals(actual)) {
                    if (TPDTclXlatUtil.isValidString(xlat.getDescription())) {
                        return xlat;
                    } else {
                        return null;
                    }
                }
            }
            return null;
        }
    }

    @Nonnull
    public ImmutableMap<Integer, ImmutableList<TPDXlatType>> getXlatMap() {
        return getXlatMap(ArrayLocale.ENGLISH);
    }

    @Nonnull
    public ImmutableMap<Integer, ImmutableList<TPDXlatType>> getXlatMap(ArrayLocale locale) {
        // Builds a fresh map, so a locale with no row gives an empty map rather than null.
        Map<Integer, ImmutableList<TPDXlatType>> localeMap = new HashMap<>();
        if (xlatsMap != null && xlatsMap.containsRow(locale)) {
            ImmutableMap<Integer, ImmutableList<TPDXlatType>> row = xlatsMap.row(locale);
            row.forEach((k, v) -> {
                ImmutableList list = localeMap.put(k, ImmutableList.copyOf(v));
            });
        }
        return ImmutableMap.copyOf(localeMap);
    }

    /**
     * A locale without a non-empty xlat row, or without a stored catalog, falls back to the
     * English catalog. It is empty, never null, when that catalog is not stored either.
     */
    public ImmutableTable<String, BigInteger, String> getXlatsCatalog(ArrayLocale locale) {

        // Example: a locale with a stored catalog but an empty or missing xlat row still gets the
        // English catalog.
        if (!hasXlats(locale) || !xlatsCatalogs.containsKey(locale)) {
            // getOrDefault supplies an empty table when no English catalog was stored.
            return ImmutableTable.copyOf(xlatsCatalogs.getOrDefault(ArrayLocale.ENGLISH, ImmutableTable.of()));
        } else {
            return ImmutableTable.copyOf(xlatsCatalogs.get(locale));
        }
    }

    /**
     * Operation xlats have no locale dimension, so the single map is read by index alone. Returns
     * null when there is no tracker, the name is unknown or the index has no list. Otherwise it
     * applies the same checkValid filter as getXlats.
     */
    public ImmutableList<TPDOpXlatType> getOpXlats(final String xlatMapName, final boolean checkValid) {
        final TPDTclInterfaceDataTracker ifcTracker = TPDTclDataTrackerFactory.getInstance().getIfcTracker(
            arrayUID);
        if (ifcTracker == null) {
            return null;
        }
        final int index = ifcTracker.getInterfaceIndex("gettypesxlatInd", xlatMapName);
        if (index == -1) {
            return null;
        }
        final List<TPDOpXlatType> xlats = opXlatsMap.get(index);
        if (xlats == null) {
            return null;
        } else {
            final List<TPDOpXlatType> copy = new ArrayList<>();
            for (final TPDOpXlatType xlat : xlats) {
                if (!checkValid) {
                    copy.add(xlat);
                    continue;
                }
                if (TPDTclXlatUtil.isValidString(xlat.getDescription())) {
                    copy.add(xlat);
                }
            }
            return ImmutableList.copyOf(copy);
        }
    }

    /**
     * Unlike the other operation lookup, every failure path returns an empty list rather than
     * null.
     */
    @Nonnull
    public ImmutableList<TPDXlatType> getOpXlats(String xlatMapName, TclObjectList xlatValues) {
        final List<TPDXlatType> filtered = new ArrayList<>();
        final TPDTclInterfaceDataTracker ifcTracker = TPDTclDataTrackerFactory.getInstance().getIfcTracker(arrayUID);
        if (ifcTracker == null) {
            return ImmutableList.of();
        }

        final int index = ifcTracker.getInterfaceIndex("gettypesxlatInd", xlatMapName);
        if (index == -1) {
            return ImmutableList.of();
        }

        final List<TPDOpXlatType> xlats = opXlatsMap.get(index);
        if (xlats == null) {
            return ImmutableList.copyOf(filtered);
        } else {
            final int count = xlatValues.getPropertiesCount();
            // Output follows the order of xlatValues, and every matching entry with a valid
            // description is added. Example: values [2, 2] and one valid entry with ID 2 → that
            // entry appears twice.
            for (int i = 0; i < count; i++) {
                final BigInteger actual = xlatValues.getBigInteger(i);
                xlats.forEach(xlat -> {
                    if (xlat.getID().equals(actual)) {
                        if (TPDTclXlatUtil.isValidString(xlat.getDescription())) {
                            filtered.add(xlat);
                        }
                    }
                });
            }
            return ImmutableList.copyOf(filtered);
        }
    }

    @Nullable
    public TPDOpXlatType getOpXlat(final String xlatMapName, final BigInteger actual) {
        final TPDTclInterfaceDataTracker ifcTracker = TPDTclDataTrackerFactory.getInstance().getIfcTracker(
            arrayUID);
        if (ifcTracker == null) {
            return null;
        }
        final int index = ifcTracker.getInterfaceIndex("gettypesxlatInd", xlatMapName);
        if (index == -1) {
            return null;
        }
        final List<TPDOpXlatType> xlats = opXlatsMap.get(index);
        if (xlats == null) {
            return null;
        } else {
            // Same first-match rule as getXlat: an invalid description on the first entry with a
            // matching ID gives null.
            for (final TPDOpXlatType xlat : xlats) {
                if (xlat.getID().equals(actual)) {
                    if (TPDTclXlatUtil.isValidString(xlat.getDescription())) {
                        return xlat;
                    } else {
                        return null;
                    }
                }
            }
            return null;
        }
    }

    @Nonnull
    public ImmutableMap<Integer, ImmutableList<TPDOpXlatType>> getOpXlatMap() {
        // Replaces an unset field with an empty map, so callers such as validateTracker never see
        // null.
        if (opXlatsMap == null) {
            return ImmutableMap.copyOf(new HashMap<>());
        } else {
            return opXlatsMap;
        }
    }

    /**
     * Returns a copy of the inner map. A missing tracker, an unknown name or an absent index each
     * give an empty map.
     */
    @Nonnull
    public ImmutableMap<Integer, Integer> getSys2uiTypes(String sys2uiMapName) {
        final Map<Integer, Integer> copy = new HashMap<>();
        final TPDTclInterfaceDataTracker ifcTracker = TPDTclDataTrackerFactory.getInstance().getIfcTracker(arrayUID);
        if (ifcTracker == null) {
            return ImmutableMap.of();
        }
        final int index = ifcTracker.getInterfaceIndex("gettypesmapInd", sys2uiMapName);
        if (index == -1) {
            return ImmutableMap.of();
        }
        // This miss is logged only at debug level, while xlat misses log a warning.
        if (!sys2uiTypesMap.containsKey(index)) {
            if (logger.isDebugEnabled()) {
                logger.debug(getIpAddress() + ": system to ui map " + sys2uiMapName + " doesn't exist");
            }
            return ImmutableMap.copyOf(copy);
        }
        copy.putAll(sys2uiTypesMap.get(index));
        return ImmutableMap.copyOf(copy);
    }

    @Nonnull
    public ImmutableMap<Integer, ImmutableMap<Integer, Integer>> getSys2uiTypesMap() {
        if (sys2uiTypesMap == null) {
            return ImmutableMap.copyOf(new HashMap<>());
        } else {
            return sys2uiTypesMap;
        }
    }

    /**
     * Checks in order: operation xlats, system-to-UI maps, then the English xlat row. The first
     * empty one throws. Because the getters turn null into empty maps, builder fields that were
     * never set also fail here. A tracker whose xlat rows are all non-English fails the third
     * check.
     */
    @Override
    public void validateTracker() throws TPDConnectionException {
        if (TPDMapUtil.nullOrEmpty(getOpXlatMap())) {
            throw new TPDConnectionException(getIpAddress(), "Operation Xlat map may not be null or empty");
        }
        if (TPDMapUtil.nullOrEmpty(getSys2uiTypesMap())) {
            throw new TPDConnectionException(getIpAddress(), "Sys2Ui types map may not be null or empty");
        }
        if (TPDMapUtil.nullOrEmpty(getXlatMap())) {
            throw new TPDConnectionException(getIpAddress(), "Xlat map may not be null or empty");
        }
    }

    /**
     * Unlike getXlatsCatalog, a missing locale gives an empty map with no English fallback.
     */
    @Nonnull
    public ImmutableMap<String, String> getUnityCatalog(ArrayLocale locale) {
        Map<String, String> localeMap = new HashMap<>();
        if (unityCatalog != null && unityCatalog.containsRow(locale)) {
            localeMap.putAll(unityCatalog.row(locale));
        }
        return ImmutableMap.copyOf(localeMap);
    }

    public boolean hasCatalog(ArrayLocale locale) {
        return unityCatalog != null && unityCatalog.containsRow(locale) && !unityCatalog.row(locale).isEmpty();
    }

    /**
     * Delegates to equals, so the comparison also covers the superclass state.
     */
    @Override
    public boolean equalProperties(Object o) {
        return this.equals(o);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        TPDTclXlatDataTracker that = (TPDTclXlatDataTracker) o;
        // Combines the superclass equals result with all five translation fields.
        return new EqualsBuilder()
            .appendSuper(super.equals(o))
            .append(xlatsMap, that.xlatsMap)
            .append(xlatsCatalogs, that.xlatsCatalogs)
            .append(opXlatsMap, that.opXlatsMap)
            .append(sys2uiTypesMap, that.sys2uiTypesMap)
            .append(unityCatalog, that.unityCatalog)
            .isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, keeping the two consistent.
        return Objects.hash(super.hashCode(), xlatsMap, xlatsCatalogs, opXlatsMap, sys2uiTypesMap, unityCatalog);
    }

    /**
     * Jackson calls the "set"-prefixed methods and then build().
     */
    @JsonPOJOBuilder(withPrefix = "set")
    public static class Builder<T extends TPDTclXlatDataTracker.Builder>
        extends TPDTclDataTracker.Builder<TPDTclXlatDataTracker.Builder> {

        /**
         * The table and catalog fields start empty. opXlatsMap and sys2uiTypesMap start null until
         * their setters are called.
         */
        private Table<ArrayLocale, Integer, ImmutableList<TPDXlatType>> xlatsMap = HashBasedTable.create();
        private Map<ArrayLocale, ImmutableTable<String, BigInteger, String>> xlatsCatalogs = new HashMap<>();
        private ImmutableMap<Integer, ImmutableList<TPDOpXlatType>> opXlatsMap;
        private ImmutableMap<Integer, ImmutableMap<Integer, Integer>> sys2uiTypesMap;
        private Table<ArrayLocale, String, String> unityCatalog = HashBasedTable.create();

        public Builder() {
        }

        /**
         * The array UID is also used as this tracker's UID.
         */
        public Builder(@Nonnull String ipAddress, @Nonnull String arrayUID) {
            super(ipAddress);
            setArrayUID(arrayUID);
            setUID(arrayUID);
        }

        /**
         * Copies the source's tables and catalog map into mutable form, so setXlatsMap,
         * setXlatsCatalogs and setUnityCatalog can change them afterwards.
         */
        public Builder(@Nonnull TPDTclXlatDataTracker copy) {
            super(copy);
            this.xlatsMap = HashBasedTable.create(copy.xlatsMap);
            this.xlatsCatalogs = new HashMap<>(copy.xlatsCatalogs);
            // These two maps are assigned directly rather than copied into new maps.
            this.opXlatsMap = copy.opXlatsMap;
            this.sys2uiTypesMap = copy.sys2uiTypesMap;
            this.unityCatalog = HashBasedTable.create(copy.unityCatalog);
        }

        @SuppressWarnings("unchecked")
        public T setXlatsMap(ImmutableMap<Integer, ImmutableList<TPDXlatType>> xlatsMap) {
            return this.setXlatsMap(xlatsMap, ArrayLocale.ENGLISH);
        }

        @SuppressWarnings("unchecked")
        public T setXlatsMap(ImmutableMap<Integer, ImmutableList<TPDXlatType>> xlatsMap, ArrayLocale locale) {

            // Clearing the row first makes this setter replace the locale's entries instead of
            // merging them. Example: a row with indexes {1, 2} followed by a set with {3} leaves
            // only {3}, and a null map leaves the row empty.
            this.xlatsMap.row(locale).clear();

            if (xlatsMap != null) {
                this.xlatsMap.row(locale).putAll(xlatsMap);
            }

            return (T) this;
        }

        /**
         * Returns an immutable snapshot, so later setter calls do not change a table already
         * returned.
         */
        public ImmutableTable<ArrayLocale, Integer, ImmutableList<TPDXlatType>> getXlatsMap() {
            return ImmutableTable.copyOf(xlatsMap);
        }

        /**
         * Replaces any catalog stored earlier for the locale. Unlike the other setters it returns
         * void, so it cannot be chained.
         */
        public void setXlatsCatalogs(ImmutableTable<String, BigInteger, String> catalog, ArrayLocale locale) {
            this.xlatsCatalogs.put(locale, catalog);
        }

        @SuppressWarnings("unchecked")
        public T setOpXlatsMap(ImmutableMap<Integer, ImmutableList<TPDOpXlatType>> opXlatsMap) {
            this.opXlatsMap = opXlatsMap;
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public T setSys2uiTypesMap(ImmutableMap<Integer, ImmutableMap<Integer, Integer>> sys2uiTypesMap) {
            this.sys2uiTypesMap = sys2uiTypesMap;
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public T setUnityCatalog(final ImmutableMap<String, String> key2message, ArrayLocale locale) {
            // Same replace-not-merge rule as setXlatsMap: the locale's previous keys are dropped,
            // and a null map just empties the row.
            this.unityCatalog.row(locale).clear();
            if (key2message != null) {
                this.unityCatalog.row(locale).putAll(key2message);
            }
            return (T) this;
        }

        public TPDTclXlatDataTracker build() {
            return new TPDTclXlatDataTracker(this);
        }

    }

    /**
     * Private, so Builder.build is the only way to create an instance. The mutable builder tables
     * are frozen here with copyOf.
     */
    private TPDTclXlatDataTracker(TPDTclXlatDataTracker.Builder builder) {
        super(builder);
        this.xlatsMap = ImmutableTable.copyOf(builder.xlatsMap);
        this.xlatsCatalogs = ImmutableMap.copyOf(builder.xlatsCatalogs);
        this.opXlatsMap = builder.opXlatsMap;
        this.sys2uiTypesMap = builder.sys2uiTypesMap;
        this.unityCatalog = ImmutableTable.copyOf(builder.unityCatalog);
    }

    /**
     * The given array UID is used for both the array UID and the tracker UID.
     */
    public static TPDTclXlatDataTracker.Builder newBuilder(@Nonnull String ipAddress, @Nonnull String arrayUID) {
        return new TPDTclXlatDataTracker.Builder<>(ipAddress, arrayUID);
    }

    /**
     * Starts from a copy of an existing tracker, so a changed version can be built while the
     * source stays unchanged.
     */
    public static TPDTclXlatDataTracker.Builder newBuilder(TPDTclXlatDataTracker copy) {
        return new TPDTclXlatDataTracker.Builder<>(copy);
    }
}
