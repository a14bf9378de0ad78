/*
 * Abstract base for data objects that carries identity fields (UID, parentUID, arrayUID,
 * arrayName) and shared descriptive properties (name, id, domain, flags, overall state, creation
 * and modification timestamps). Instances are filled either through constructors and setters or
 * through the self-typed Builder, whose setters return the subclass builder type so that chained
 * calls keep subclass setters in view. equals and hashCode look only at identity fields,
 * equalProperties compares the full property set, and update copies the non-identifying properties
 * from another object. Java deserialisation, including the clone done by makeCopy, calls squeeze
 * after the default fields are restored.
 */
package com.zennoro.inform.data.base;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.comm.tcl.tracker.TPDUuidTracker;
import com.zennoro.inform.datastore.HasUID;
import com.zennoro.inform.util.TPDStringUtil;
import com.zennoro.inform.util.TPDUtil;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.SerializationUtils;
import org.apache.commons.lang3.StringUtils;
import org.codehaus.jackson.annotate.JsonIgnore;

public abstract class TPDBaseObject implements TPDUpdateable, Serializable, HasUID, Squeezable {

    public static final String DOMAIN_NONE = "DOMAIN_###_NONE";

    public static final String UPDATING_VALUE = "updating value";

    public static final String GLOBAL_PARENT_UID = "GLOBAL-ALL";

    // The UID of Service Processor if it exists.
    private static String SERVICE_PROCESSOR_UID = null;

    /* The Unique Identifier for objects */
    protected String UID = null;

    /**
     * Not read by equals, hashCode, equalProperties, update or copy; only the builders and
     * serialisation carry it across.
     */
    protected String federationUID = null;

    /* parentUID */
    protected String parentUID = null;

    /* array object belongs to */
    protected String arrayUID = null;

    /* array name */
    protected String arrayName = null;

    // --------------------------------------------------------------
    // Common properties associated with all objects
    // --------------------------------------------------------------
    /* object name */
    protected String name = null;

    /* object identification */
    protected long id = -1;

    /* Domain name */
    protected String domain = null;

    /* Domain Allowed Status */
    protected boolean domainAllowed = false;

    /* Locate On Status (default is false) */
    protected boolean locateON = false;

    /* Whether it's safe to remove */
    protected boolean safeToRemove = false;

    /**
     * Compared in equalProperties only when the argument object's compareOverallState is true.
     */
    protected TPDOverallState overallState = TPDOverallState.UNKNOWN;

    /**
     * equalProperties reads this flag from the argument, not from this object, so
     * a.equalProperties(b) can differ from b.equalProperties(a). update and copy leave it
     * unchanged.
     */
    protected boolean compareOverallState = true;

    private static final long serialVersionUID = 1L;

    private static Logger logger = Logger.getLogger(TPDBaseObject.class);

    /**
     * Stored as TPDCalendar; the Calendar getters build a fresh Calendar on each call, so changing
     * a returned Calendar does not change the stored time. Neither timestamp is compared, updated
     * or copied by copy().
     */
    private TPDCalendar atlasCreated = null;
    private TPDCalendar atlasModified = null;

    /**
     * Set by the builder and setters, but no comparison, update or copy reads these two flags.
     */
    private boolean shadowObject = false;
    private boolean stickyObject = false;

    /**
     * Leaves every field at its default: id -1, overallState UNKNOWN, compareOverallState true,
     * all strings null.
     */
    public TPDBaseObject() {}

    /**
     * Sets only the identity pair; everything else keeps its default.
     */
    public TPDBaseObject(final String UID, final String parentUID) {
        this.UID = UID;
        this.parentUID = parentUID;
    }

    /**
     * A null list becomes an empty immutable list; otherwise the elements are copied into a
     * snapshot, so later changes to the source are not seen. Guava's copyOf throws
     * NullPointerException on a null element.
     */
    public <T> ImmutableList<T> unmodifiable(final List<T> l) {
        if (l == null) {
            return ImmutableList.of();
        }
        return ImmutableList.copyOf(l);
    }

    /**
     * Same null-to-empty and snapshot rule as the list form; null keys or values make copyOf
     * throw.
     */
    public <K, V> ImmutableMap<K, V> unmodifiable(final Map<K, V> m) {
        if (m == null) {
            return ImmutableMap.of();
        }
        return ImmutableMap.copyOf(m);
    }

    /**
     * Same null-to-empty and snapshot rule as the list form.
     */
    public <T> ImmutableSet<T> unmodifiable(final Set<T> s) {
        if (s == null) {
            return ImmutableSet.of();
        }
        return ImmutableSet.copyOf(s);
    }

    /**
     * Copies every builder field. shadowObject goes through the overridable setShadowObject, so a
     * subclass override runs here, before the subclass constructor body. The UID is taken as
     * given; nothing is generated here, and createUID is a separate call.
     */
    protected TPDBaseObject(final Builder builder) {
        federationUID = builder.federationUID;
        parentUID = builder.parentUID;
        arrayUID = builder.arrayUID;
        arrayName = builder.arrayName;
        name = builder.name;
        id = builder.id;
        domain = builder.domain;
        domainAllowed = builder.domainAllowed;
        locateON = builder.locateON;
        safeToRemove = builder.safeToRemove;
        overallState = builder.overallState;
        compareOverallState = builder.compareOverallState;
        atlasCreated = builder.atlasCreated;
        atlasModified = builder.atlasModified;
        setShadowObject(builder.shadowObject);
        stickyObject = builder.stickyObject;
        UID = builder.UID;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Seeds a builder with all fields of an existing object; subclasses declare their own
     * newBuilder taking their own type.
     */
    public static Builder newBuilder(@Nonnull final TPDBaseObject copy) {
        return new Builder(copy);
    }

    /**
     * T is the concrete builder type; each setter returns this cast to T, so a subclass declared
     * as Builder<SubBuilder> chains its own methods. The cast is unchecked, so a mismatched T
     * fails only where the result is used. This class has no build method; subclasses pass the
     * builder to the protected TPDBaseObject(Builder) constructor.
     */
    public static class Builder<T extends TPDBaseObject.Builder> {

        protected String federationUID;
        protected String parentUID;
        protected String arrayUID;
        protected String arrayName;
        protected String name;
        /**
         * These defaults match the object's field defaults, so fields never set on the builder end
         * up as on a no-arg-constructed object.
         */
        protected long id = -1;
        protected String domain;
        protected boolean domainAllowed;
        protected boolean locateON;
        protected boolean safeToRemove;
        protected TPDOverallState overallState = TPDOverallState.UNKNOWN;
        protected boolean compareOverallState = true;
        protected TPDCalendar atlasCreated;
        protected TPDCalendar atlasModified;
        protected boolean shadowObject;
        protected boolean stickyObject;

        protected String UID;

        public Builder() {}

        /**
         * Copies references directly; the TPDCalendar values are shared, which their final fields
         * allow.
         */
        public Builder(final TPDBaseObject copy) {
            federationUID = copy.federationUID;
            parentUID = copy.parentUID;
            arrayUID = copy.arrayUID;
            arrayName = copy.arrayName;
            name = copy.name;
            id = copy.id;
            domain = copy.domain;
            domainAllowed = copy.domainAllowed;
            locateON = copy.locateON;
            safeToRemove = copy.safeToRemove;
            overallState = copy.overallState;
            compareOverallState = copy.compareOverallState;
            atlasCreated = copy.atlasCreated;
            atlasModified = copy.atlasModified;
            shadowObject = copy.shadowObject;
            stickyObject = copy.stickyObject;
            UID = copy.UID;
        }

        public String getUID() {
            return UID;
        }

        @SuppressWarnings("unchecked")
        public T setUID(@Nonnull final String val) {
            UID = val;
            return (T) this;
        }

        @Nonnull
        @SuppressWarnings("unchecked")
        public T setFederationUID(final String val) {
            federationUID = val;
            return (T) this;
        }

        @Nonnull
        @SuppressWarnings("unchecked")
        public T setParentUID(@Nonnull final String val) {
            parentUID = val;
            return (T) this;
        }

        @Nonnull
        @SuppressWarnings("unchecked")
        public T setArrayUID(@Nonnull final String val) {
            arrayUID = val;
            return (T) this;
        }

        @Nonnull
        @SuppressWarnings("unchecked")
        public T setArrayName(@Nonnull final String val) {
            arrayName = val;
            return (T) this;
        }

        @Nonnull
        @SuppressWarnings("unchecked")
        public T setName(@Nonnull final String val) {
            name = val;
            return (T) this;
        }

        @Nonnull
        @SuppressWarnings("unchecked")
        public T setId(final long val) {
            id = val;
            return (T) this;
        }

        @Nonnull
        @SuppressWarnings("unchecked")
        public T setID(final long val) {
            id = val;
            return (T) this;
        }

        @Nonnull
        @SuppressWarnings("unchecked")
        public T setDomain(final String val) {
            domain = val;
            return (T) this;
        }

        @Nonnull
        @SuppressWarnings("unchecked")
        public T setDomainAllowed(final boolean val) {
            domainAllowed = val;
            return (T) this;
        }

        @Nonnull
        @SuppressWarnings("unchecked")
        public T setLocateON(final boolean val) {
            locateON = val;
            return (T) this;
        }

        @Nonnull
        @SuppressWarnings("unchecked")
        public T setSafeToRemove(final boolean val) {
            safeToRemove = val;
            return (T) this;
        }

        @Nonnull
        @SuppressWarnings("unchecked")
        public T setOverallState(@Nonnull final TPDOverallState val) {
            overallState = val;
            return (T) this;
        }

        @Nonnull
        @SuppressWarnings("unchecked")
        public T setCompareOverallState(final boolean val) {
            compareOverallState = val;
            return (T) this;
        }

        @Nonnull
        @SuppressWarnings("unchecked")
        public T setAtlasCreated(@Nonnull final TPDCalendar val) {
            atlasCreated = val;
            return (T) this;
        }

        @Nonnull
        @SuppressWarnings("unchecked")
        public T setAtlasModified(@Nonnull final Calendar val) {
            // Unlike setAtlasCreated this takes a plain Calendar and converts it, so later changes
            // to the caller's Calendar do not reach the builder; null gives a null timestamp.
            atlasModified = TPDCalendar.create(val);
            return (T) this;
        }

        @Nonnull
        @SuppressWarnings("unchecked")
        public T setShadowObject(final boolean val) {
            shadowObject = val;
            return (T) this;
        }

        @Nonnull
        @SuppressWarnings("unchecked")
        public T setStickyObject(final boolean val) {
            stickyObject = val;
            return (T) this;
        }

        public boolean geDomainAllowed() {
            return domainAllowed;
        }

        public String getParentUID() {
            return parentUID;
        }

        public String getArrayUID() {
            return arrayUID;
        }

        public long getID() {
            return id;
        }

        public String getDomain() {
            return domain;
        }

        public String getName() {
            return name;
        }
    }

    @Override
    public String toString() {
        // Shows only id and name; the UID does not appear.
        return "id = " + id + ", name = " + name;
    }

    /**
     * Java serialisation calls this private hook; after the default field restore it calls
     * squeeze, so every deserialised instance, including results of makeCopy, is squeezed.
     */
    private void readObject(final ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        squeeze();
    }

    public void createUID() {
        // The UID is derived from the runtime class, parent UID, name and id, so these should be
        // set first; it calls the overridable getters, so subclass overrides change the input.
        UID = TPDUuidTracker.getInstance().getUUID(this.getClass(), getParentUID(), getName(), getID());
    }

    public void setIdFromString(final String idString) {
        // Parse the consistent string form of the id
        id = TPDUtil.idToLong(idString);
    }

    public void setIdFromPotentialHexString(final String idString) {
        // Parse the potentially hex form of the id
        id = Long.decode(idString);
    }

    @Override
    public String getUID() {
        return UID;
    }

    public void setUID(final String UID) {
        this.UID = UID;
    }

    public String getFederationUID() {
        return federationUID;
    }

    public void setFederationUID(final String federationUID) {
        this.federationUID = federationUID;
    }

    public String getParentUID() {
        return parentUID;
    }

    public void setParentUID(final String parentUID) {
        this.parentUID = parentUID;
    }

    public String getArrayUID() {
        return arrayUID;
    }

    public void setArrayUID(final String arrayUID) {
        this.arrayUID = arrayUID;
    }

    public String getArrayName() {
        return arrayName;
    }

    public void setArrayName(final String arrayName) {
        this.arrayName = arrayName;
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public long getID() {
        return id;
    }

    public void setID(final long id) {
        this.id = id;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(final String domain) {
        this.domain = domain;
    }

    public boolean isDomainAllowed() {
        return domainAllowed;
    }

    public void setDomainAllowed(final boolean domainAllowed) {
        this.domainAllowed = domainAllowed;
    }

    public boolean getLocateON() {
        return locateON;
    }

    public void setLocateON(final boolean locateOn) {
        this.locateON = locateOn;
    }

    public boolean getSafeToRemove() {
        return safeToRemove;
    }

    public void setSafeToRemove(final boolean safeToRemove) {
        this.safeToRemove = safeToRemove;
    }

    public TPDOverallState getOverallState() {
        return overallState;
    }

    public void setOverallState(final TPDOverallState overallState) {
        this.overallState = overallState;
    }

    public String getDisplayName() {
        // Overridable; by default the display name is just the name.
        return getName();
    }

    public boolean isCompareOverallState() {
        return compareOverallState;
    }

    public void setCompareOverallState(final boolean compareOverallState) {
        this.compareOverallState = compareOverallState;
    }

    public boolean isShadowObject() {
        return this.shadowObject;
    }

    public void setShadowObject(final boolean shadowObject) {
        this.shadowObject = shadowObject;
    }

    public boolean isStickyObject() {
        return this.stickyObject;
    }

    public void setStickyObject(final boolean stickyObject) {
        this.stickyObject = stickyObject;
    }

    /**
     * Static, so one value is shared by every instance, and it is not written with serialised
     * instances.
     */
    public static String getServiceProcessorUid() {
        return SERVICE_PROCESSOR_UID;
    }

    protected static void setServiceProcessorUid(final String serviceProcessorUid) {
        SERVICE_PROCESSOR_UID = serviceProcessorUid;
    }

    /*
     * A TPDBaseObject is equal to an object that has the same UID, ParentUID,
     * arrayUID and Arrayname.
     *
     * This purposefully ignores name, ID, domain etc.
     */
    @Override
    public boolean equals(final Object obj) {
        // Accepts any TPDBaseObject subclass, so objects of different subclasses with the same
        // four identity strings are equal. StringUtils.equals treats two nulls as equal.
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof TPDBaseObject)) {
            return false;
        }
        final TPDBaseObject other = (TPDBaseObject) obj;
        if (!StringUtils.equals(UID, other.UID)) {
            return false;
        }
        if (!StringUtils.equals(parentUID, other.parentUID)) {
            return false;
        }
        if (!StringUtils.equals(arrayUID, other.arrayUID)) {
            return false;
        }
        if (!StringUtils.equals(arrayName, other.arrayName)) {
            return false;
        }
        return true;
    }

    @Override
    public boolean equalProperties(final Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof TPDBaseObject)) {
            return false;
        }
        final TPDBaseObject other = (TPDBaseObject) obj;
        if (!TPDStringUtil.nonNullEquals(UID, other.UID)) {
            return false;
        }
        if (!StringUtils.equals(parentUID, other.parentUID)) {
            return false;
        }
        if (!StringUtils.equals(arrayUID, other.arrayUID)) {
            return false;
        }
        if (!StringUtils.equals(arrayName, other.arrayName)) {
            return false;
        }
        // equalName and equalDomain are public and overridable, so subclasses can change how name
        // and domain are matched here.
        if (!this.equalName(other)) {
            return false;
        }
        if (id != other.id) {
            return false;
        }
        if (!this.equalDomain(other)) {
            return false;
        }
        if (domainAllowed != other.domainAllowed) {
            return false;
        }
        if (other.compareOverallState && (overallState != other.overallState)) {
            return false;
        }
        if (locateON != other.locateON) {
            return false;
        }
        if (safeToRemove != other.safeToRemove) {
            return false;
        }
        return true;
    }

    public boolean equalName(final TPDBaseObject other) {
        if (other == null) {
            return false;
        }
        return StringUtils.equals(name, other.name);
    }

    public boolean equalDomain(final TPDBaseObject other) {
        if (other == null) {
            return false;
        }
        return this.equalDomain(other.domain);
    }

    /**
     * Not used by equalProperties, which compares overallState inline and only when the argument's
     * compareOverallState is true.
     */
    public boolean equalOverallState(final TPDBaseObject other) {
        if (other == null) {
            return false;
        }
        return overallState == other.overallState;
    }

    public boolean equalDomain(final String domainName) {
        return StringUtils.equals(domain, domainName);
    }

    /*
     * Updates the non-identifying properties of the class. The UID and
     * parentUID will not change.
     */
    public void update(final Object obj) {
        // A null argument is ignored; any non-TPDBaseObject throws IllegalArgumentException.
        // arrayUID and arrayName are overwritten and take part in equals, so update can change
        // equality, but hashCode keeps its value because it uses only UID and parentUID.
        // federationUID, compareOverallState, the timestamps and the shadow and sticky flags are
        // left alone.
        if (obj == null) {
            return;
        }
        if (!(obj instanceof TPDBaseObject)) {
            throw new IllegalArgumentException("Invalid object " + obj.getClass().getName());
        }
        final TPDBaseObject other = (TPDBaseObject) obj;
        arrayUID = other.arrayUID;
        arrayName = other.arrayName;
        name = other.name;
        id = other.id;
        domain = other.domain;
        domainAllowed = other.domainAllowed;
        overallState = other.overallState;
        locateON = other.locateON;
        safeToRemove = other.safeToRemove;
    }

    @Override
    public int hashCode() {
        // Uses UID and parentUID, a subset of the equals fields, so equal objects always hash the
        // same. With both null: 31*1+0 = 31, then 31*31+0 = 961.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((UID == null) ? 0 : UID.hashCode());
        result = prime * result + ((parentUID == null) ? 0 : parentUID.hashCode());
        return result;
    }

    /**
     * Writes this object's fields into the argument, the reverse of update. Unlike update it
     * includes UID and parentUID; federationUID, compareOverallState, timestamps and the shadow
     * and sticky flags are not copied.
     */
    protected void copy(final TPDBaseObject copy) {
        copy.UID = this.UID;
        copy.parentUID = this.parentUID;
        copy.arrayUID = this.arrayUID;
        copy.arrayName = this.arrayName;
        copy.name = this.name;
        copy.id = this.id;
        copy.domain = this.domain;
        copy.domainAllowed = this.domainAllowed;
        copy.overallState = this.overallState;
        copy.locateON = this.locateON;
        copy.safeToRemove = this.safeToRemove;
    }

    public TPDBaseObject makeCopy() {
        // Deep copy by serialising and deserialising, so every reachable field must be
        // Serializable or SerializationException is thrown; readObject runs, so the copy is
        // squeezed. Callers cast the result to the concrete type.
        return SerializationUtils.clone(this);
    }

    public boolean isTopLevel() {
        // True when the parent is the array itself, for example parentUID and arrayUID both
        // holding the same array UID.
        return TPDStringUtil.nonNullEquals(parentUID, arrayUID);
    }

    @Override
    public synchronized void squeeze() {
        // Synchronized on this object, so concurrent squeeze calls on one instance run one at a
        // time.
        squeezeThis(this);

    }

    public Calendar getAtlasCreated() {
        // Returns a new GregorianCalendar on each call, or null when no timestamp is set.
        return TPDCalendar.toCalendar(atlasCreated);
    }

    public void setAtlasCreated(final Calendar created) {
        this.atlasCreated = TPDCalendar.create(created);
    }

    /**
     * Hidden from the org.codehaus Jackson mapper, so JSON goes through the Calendar-typed
     * accessors instead.
     */
    @JsonIgnore
    public void setAtlasCreatedTPD(final TPDCalendar created) {
        this.atlasCreated = created;
    }

    @JsonIgnore
    public TPDCalendar getAtlasCreatedTPD() {
        return this.atlasCreated;
    }

    public Calendar getAtlasModified() {
        return TPDCalendar.toCalendar(atlasModified);
    }

    public void setAtlasModified(final Calendar modified) {
        this.atlasModified = TPDCalendar.create(modified);
    }

    @JsonIgnore
    public void setAtlasModifiedTPD(final TPDCalendar modified) {
        this.atlasModified = modified;
    }

    @JsonIgnore
    public TPDCalendar getAtlasModifiedTPD() {
        return this.atlasModified;
    }

}
