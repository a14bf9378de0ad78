/*
 * Immutable set of identifying facts about one array: UID, model, serial, service ID, time zone,
 * device types and speeds, per-cage device types, version and uptime. Instances are only made
 * through the nested Builder, either directly or by Jackson, which deserializes through the same
 * builder. The family checks such as isTitan and isEOS all compare the model string against
 * TPDArrayType values. Two equality notions exist: a full one over every field declared here, and
 * equalsCriticalFields over UID and version only.
 */
package com.zennoro.inform.comm.tcl;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.zennoro.inform.data.base.TPDArrayType;
import com.zennoro.inform.data.base.TPDCalendar;
import com.zennoro.inform.data.base.TPDDevSpeed;
import com.zennoro.inform.data.base.TPDDevType;
import com.zennoro.inform.data.base.TPDNoStateNoIdBaseObject;
import com.zennoro.inform.data.base.TPDVersion;
import com.zennoro.inform.data.exception.TPDConnectionException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;

import javax.annotation.Nonnull;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang3.StringUtils;

@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "@class")
@JsonDeserialize(builder = TPDArrayIdentifiersImpl.Builder.class)
public class TPDArrayIdentifiersImpl extends TPDNoStateNoIdBaseObject {

    private final String UID;
    private final String name;
    /**
     * Builder default is -1 when no id is set.
     */
    private final long id;
    private final String model;
    private final String serial;
    private final String serviceID;
    private final boolean quadPort;
    private final TimeZone timeZone;
    private final TPDDevType defaultDevType;
    private final ImmutableList<TPDDevType> availDevTypes;
    private final ImmutableMap<TPDDevType, TPDDevSpeed> defaultDevSpeed;
    private final ImmutableMap<Long, ImmutableList<TPDDevType>> cageAvailDevTypes;
    private final boolean systemParamsDefault;
    private final TPDVersion version;
    private final TPDCalendar systemUptime;
    /**
     * Builder default is -1 when never set.
     */
    private final long maxUserConnections;

    @Override
    public String getUID() {
        return this.UID;
    }

    @Override
    public String getName() {
        return this.name;
    }

    public long getId() {
        return this.id;
    }

    public String getModel() {
        return this.model;
    }

    public String getSerial() {
        return this.serial;
    }

    public String getServiceID() {
        return this.serviceID;
    }

    public boolean isQuadPort() {
        return this.quadPort;
    }

    /**
     * @return true if this is an InServ V class
     */
    public boolean isTitan() {
        return isArrayOfType(TPDArrayType.INSERV_V);
    }

    /**
     * @return true if this is an InServ O class
     */
    public boolean isOrion() {
        // True for either of the two O-class types.
        return isArrayOfType(TPDArrayType.INSERV_O) || isArrayOfType(TPDArrayType.INSERV_O_5xxx);
    }

    public boolean isChimera() {
        // True if the model matches any of the three listed types.
        return isArrayOfType(TPDArrayType.INSERV_X_CHxxx) || isArrayOfType(TPDArrayType.INSERV_X_20xxx)
                || isArrayOfType(TPDArrayType.INSERV_X_9xxx);
    }

    /**
     * @return true if this is an InServ S class
     */
    public boolean isTypeS() {
        return isArrayOfType(TPDArrayType.INSERV_S);
    }

    /**
     * @return true if this is an InServ E class
     */
    public boolean isTypeE() {
        return isArrayOfType(TPDArrayType.INSERV_E);
    }

    /**
     * @return true if this is an EOS Class
     */
    public boolean isEOS() {
        return isArrayOfType(TPDArrayType.INSERV_A_7xxx) || isArrayOfType(TPDArrayType.INSERV_A_8xxx);
    }

    private boolean isArrayOfType(TPDArrayType type) {
        // Passes model as stored, which is null when the builder never set it.
        if (type.containsArrayType(model)) {
            return true;
        }
        return false;
    }

    public TimeZone getTimeZone() {
        return this.timeZone;
    }

    public TPDDevType getDefaultDevType() {
        return this.defaultDevType;
    }

    public List<TPDDevType> getAvailDevTypes() {
        // Returns a new ImmutableList on each call, and an empty list rather than null when no
        // types were set.
        return makeCopy(availDevTypes);
    }

    public ImmutableMap<TPDDevType, TPDDevSpeed> getDefaultDevSpeed() {
        return this.defaultDevSpeed;
    }

    public TPDDevSpeed getDefaultDevSpeed(TPDDevType devType) {
        if (null == defaultDevSpeed) {
            return null;
        }
        TPDDevSpeed speed = defaultDevSpeed.get(devType);
        // A speed value of -2 is treated like a missing entry. For example, a map holding a device
        // type with speed -2 makes this return null for that type.
        if (null == speed || speed.getSpeed() == -2) {
            // do not report errant devtype/speed
            return null;
        }
        return speed;
    }

    public ImmutableSet<Long> getCageIDs() {
        if (null == cageAvailDevTypes) {
            return null;
        }
        // Returns null when no cage map was set, which is distinct from an empty set for a map
        // with no cages.
        return cageAvailDevTypes.keySet();
    }

    public ImmutableList<TPDDevType> getCageAvailDevTypes(long cageID) {
        if (null == cageAvailDevTypes) {
            return null;
        }
        // Null when there is no cage map at all, but an unknown cageID gives an empty list,
        // because makeCopy turns the missing entry into an empty copy.
        return makeCopy(cageAvailDevTypes.get(cageID));
    }

    public boolean isSystemParamsDefault() {
        return this.systemParamsDefault;
    }

    private ImmutableList<TPDDevType> makeCopy(List<TPDDevType> orig) {
        // Copies into a temporary list and then into an ImmutableList; a null input gives an empty
        // list.
        List<TPDDevType> copy = Collections.synchronizedList(new ArrayList<TPDDevType>());
        if (orig != null) {
            copy.addAll(orig);
        }
        return ImmutableList.copyOf(copy);
    }

    public TPDVersion getVersion() {
        return this.version;
    }

    public TPDCalendar getSystemUptime() {
        return this.systemUptime;
    }

    public void validateIdentifiers() throws TPDConnectionException {
        // UID is checked first, so an empty UID combined with a null version reports only the UID
        // error.
        if (StringUtils.isEmpty(UID)) {
            throw new TPDConnectionException(UID, "validateIdentifiers: UID was null or empty");
        }

        if (version == null) {
            throw new TPDConnectionException(UID, "validateIdentifiers: version was null");
        }
    }

    // only compares UID and version
    public boolean equalsCriticalFields(Object o) {
        if (this == o) {
            return true;
        }
        // Requires the exact same class, so a subclass instance never compares equal.
        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }

        TPDArrayIdentifiersImpl that = (TPDArrayIdentifiersImpl) o;

        return new EqualsBuilder().append(UID, that.UID).append(version, that.version).isEquals();
    }

    public long getMaxUserConnections() {
        return this.maxUserConnections;
    }

    @Override
    public boolean equalProperties(Object o) {
        // Uses the full field-by-field equals, not equalsCriticalFields.
        return equals(o);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }

        TPDArrayIdentifiersImpl that = (TPDArrayIdentifiersImpl) o;

        // Compares all sixteen fields declared in this class and matches the field list in
        // hashCode. A new field has to be added here, in hashCode, in both constructors and in the
        // Builder.
        return new EqualsBuilder().append(UID, that.UID).append(name, that.name).append(id, that.id)
                .append(model, that.model).append(serial, that.serial).append(serviceID, that.serviceID)
                .append(quadPort, that.quadPort).append(timeZone, that.timeZone)
                .append(defaultDevType, that.defaultDevType).append(availDevTypes, that.availDevTypes)
                .append(defaultDevSpeed, that.defaultDevSpeed).append(cageAvailDevTypes, that.cageAvailDevTypes)
                .append(systemParamsDefault, that.systemParamsDefault).append(version, that.version)
                .append(systemUptime, that.systemUptime).append(maxUserConnections, that.maxUserConnections)
                .isEquals();
    }

    @Override
    public int hashCode() {
        return Objects.hash(UID, name, id, model, serial, serviceID, quadPort, timeZone, defaultDevType, availDevTypes,
                defaultDevSpeed, cageAvailDevTypes, systemParamsDefault, version, systemUptime, maxUserConnections);
    }

    /**
     * T is a self-type, so the setters can return a subclass builder for chaining; each return is
     * an unchecked cast of this.
     */
    @JsonPOJOBuilder(withPrefix = "set")
    public static class Builder<T extends TPDArrayIdentifiersImpl.Builder> extends
            TPDNoStateNoIdBaseObject.Builder<TPDArrayIdentifiersImpl.Builder> {

        private String UID;
        private String name;
        private long id = -1;
        private String model;
        private String serial;
        private String serviceID;
        private boolean quadPort = false;
        private TimeZone timeZone;
        private TPDDevType defaultDevType = TPDDevType.UNKNOWN;
        private ImmutableList<TPDDevType> availDevTypes;
        private ImmutableMap<TPDDevType, TPDDevSpeed> defaultDevSpeed;
        private ImmutableMap<Long, ImmutableList<TPDDevType>> cageAvailDevTypes;
        private boolean systemParamsDefault = false;
        private TPDVersion version;
        private TPDCalendar systemUptime;
        private long maxUserConnections = -1L;

        /**
         * Copies every field from an existing instance so that a caller can change a few values
         * and build a new object; the immutable collections are shared, not copied.
         */
        public Builder(TPDArrayIdentifiersImpl copy) {
            super(copy);
            this.UID = copy.UID;
            this.name = copy.name;
            this.id = copy.id;
            this.model = copy.model;
            this.serial = copy.serial;
            this.serviceID = copy.serviceID;
            this.quadPort = copy.quadPort;
            this.timeZone = copy.timeZone;
            this.defaultDevType = copy.defaultDevType;
            this.availDevTypes = copy.availDevTypes;
            this.defaultDevSpeed = copy.defaultDevSpeed;
            this.cageAvailDevTypes = copy.cageAvailDevTypes;
            this.systemParamsDefault = copy.systemParamsDefault;
            this.version = copy.version;
            this.systemUptime = copy.systemUptime;
            this.maxUserConnections = copy.maxUserConnections;
        }

        public Builder() {

        }

        @Override
        public T setUID(String UID) {
            this.UID = UID;

            return (T) this;
        }

        @Override
        @Nonnull
        public T setName(String name) {
            this.name = name;
            return (T) this;
        }

        @Override
        @Nonnull
        public T setId(long id) {
            this.id = id;
            return (T) this;
        }

        public T setModel(String model) {
            this.model = model;
            return (T) this;
        }

        public T setSerial(String serial) {
            this.serial = serial;
            return (T) this;
        }

        public T setServiceID(String serial) {
            // The argument is prefixed, so "1234" is stored as "3PAR:1234"; re-passing the result
            // of getServiceID keeps it as is.
            this.serviceID = StringUtils.startsWith(serial, "3PAR:") ? serial : "3PAR:" + serial;
            return (T) this;
        }

        public T setQuadPort(boolean quadPort) {
            this.quadPort = quadPort;
            return (T) this;
        }

        public T setTimeZone(TimeZone tz) {
            this.timeZone = tz;
            return (T) this;
        }

        public T setDefaultDevType(TPDDevType defaultDevType) {
            this.defaultDevType = defaultDevType;
            return (T) this;
        }

        public T setAvailDevTypes(ImmutableList<TPDDevType> availDevTypes) {
            this.availDevTypes = availDevTypes;
            return (T) this;
        }

        public T setDefaultDevSpeed(ImmutableMap<TPDDevType, TPDDevSpeed> defaultDevSpeed) {
            this.defaultDevSpeed = defaultDevSpeed;
            return (T) this;
        }

        public T setCageAvailDevTypes(ImmutableMap<Long, ImmutableList<TPDDevType>> cageAvailDevTypes) {
            this.cageAvailDevTypes = cageAvailDevTypes;
            return (T) this;
        }

        public T setSystemParamsDefault(boolean systemParamsDefault) {
            this.systemParamsDefault = systemParamsDefault;
            return (T) this;
        }

        public T setVersion(TPDVersion version) {
            this.version = version;
            return (T) this;
        }

        public T setSystemUptime(TPDCalendar systemUptime) {
            this.systemUptime = systemUptime;
            return (T) this;
        }

        public T setMaxUserConnections(long maxUserConnections) {
            this.maxUserConnections = maxUserConnections;
            return (T) this;

        }

        /**
         * Same checks as the instance method, so a caller can reject incomplete data before
         * calling build.
         */
        public void validateIdentifiers() throws TPDConnectionException {
            if (StringUtils.isEmpty(UID)) {
                throw new TPDConnectionException(UID, "validateIdentifiers: UID was null or empty");
            }

            if (version == null) {
                throw new TPDConnectionException(UID, "validateIdentifiers: version was null");
            }

        }

        @Override
        public String getUID() {
            return this.UID;
        }

        public String getServiceID() {
            return this.serviceID;
        }

        /**
         * Performs no validation, so an object with an empty UID or null version can be built
         * unless validateIdentifiers is called first.
         */
        public TPDArrayIdentifiersImpl build() {
            return new TPDArrayIdentifiersImpl(this);
        }
    }

    protected TPDArrayIdentifiersImpl(Builder builder) {
        // The base builder state is applied before this class's fields are copied.
        super(builder);
        this.UID = builder.UID;
        this.name = builder.name;
        this.id = builder.id;
        this.model = builder.model;
        this.serial = builder.serial;
        this.serviceID = builder.serviceID;
        this.quadPort = builder.quadPort;
        this.timeZone = builder.timeZone;
        this.defaultDevType = builder.defaultDevType;
        this.availDevTypes = builder.availDevTypes;
        this.defaultDevSpeed = builder.defaultDevSpeed;
        this.cageAvailDevTypes = builder.cageAvailDevTypes;
        this.systemParamsDefault = builder.systemParamsDefault;
        this.version = builder.version;
        this.systemUptime = builder.systemUptime;
        this.maxUserConnections = builder.maxUserConnections;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static Builder newBuilder(TPDArrayIdentifiersImpl copy) {
        if (null == copy) {
            // A null copy source gives a fresh builder that holds only its defaults.
            return newBuilder();
        }
        return new Builder(copy);
    }

}
