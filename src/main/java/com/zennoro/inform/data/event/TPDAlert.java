package com.zennoro.inform.data.event;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.zennoro.inform.comm.tcl.util.TPDUidUtil;
import com.zennoro.inform.data.Immutable;
import com.zennoro.inform.data.base.TPDCalendar;
import com.zennoro.inform.data.base.TPDNoStateBaseObject;
import com.zennoro.inform.data.util.TPDCompareUtil;

import java.util.Calendar;

import org.apache.commons.lang3.StringUtils;

/**
 * Alert for the system.
 *
 * NOTE: constructor of fields is protected to avoid new immutable parameters touching existing code. It is
 * intended that builder will be used to construct alerts, unless somebody really knows what they are doing (eg:
 * serialisation)
 *
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "@class")
@JsonDeserialize(builder = TPDAlert.Builder.class)
public class TPDAlert extends TPDNoStateBaseObject implements Immutable {

    private static final long serialVersionUID = 1L;

    /**
     * current state of the alert
     *
     */
    private final TPDAlertState state;

    /**
     * number of times the fault has occurred.
     *
     */
    private final long count;

    /**
     * date/time the fault last occurred.
     *
     */
    private final TPDCalendar lastTime;

    /**
     * a unique, persistent code identifying an alert condition.
     *
     */
    private final long msgCode;

    /**
     * the event that create the alert.
     *
     */
    private final TPDEvent event;

    /**
     * if an alert has been "fixed", this is the event that caused it.
     *
     */
    private final TPDEvent fixEvent;

    /**
     * catalog key for the alert
     *
     */
    private final String catalogKey;

    /**
     * if the alert is a service alert
     *
     */
    private final boolean service;

    /**
     * if the alert is an application alert
     *
     */
    private final boolean application;

    /**
     * corrective action text for the Customer.
     *
     */
    private final String customerCorrectiveAction;

    /**
     * corrective action text for the service.
     *
     */
    private final String serviceCorrectiveAction;

    /**
     * current state of the alert
     *
     * @return
     */
    public TPDAlertState getState() {
        return state;
    }

    /**
     * number of times the fault has occurred.
     *
     * @return
     */
    public long getCount() {
        return count;
    }

    /**
     * date/time the fault last occurred.
     *
     * @return last occurance
     */
    public Calendar getLastTime() {
        // A count of exactly 0 falls back to the event's first occurrence, and gives null when
        // there is no event. Any other count, including the builder default of -1, returns
        // lastTime, which may be null. For example, count 0 gives event.getFirstTime(), while
        // count 3 gives the converted lastTime.
        if (count != 0) {
            return TPDCalendar.toCalendar(lastTime);
        } else {
            return event == null ? null : event.getFirstTime();
        }
    }

    /**
     * a unique, persistent code identifying an alert condition.
     *
     * @return error message code
     */
    public long getMsgCode() {
        return msgCode;
    }

    /**
     * the event that create the alert.
     *
     * @return the event that generated the alert
     */
    public TPDEvent getEvent() {
        return this.event;
    }

    /**
     * if an alert has been "fixed", this is the event that caused it.
     *
     * @return
     */
    public TPDEvent getFixEvent() {
        return this.fixEvent;
    }

    /**
     * Test if an alert has been resolved.
     *
     * If fixEvent is not null, the alert has been resolved. Otherwise it is still unresolved.
     *
     * @return true if resolved, false otherwise
     */
    public boolean isResolved() {
        return fixEvent != null;
    }

    /**
     * Test if an alert is in the NEW state.
     *
     * @return
     */
    public boolean isNew() {
        return state == TPDAlertState.NEW;
    }

    /**
     * Get severity of the alert from its event, or UNKNOWN if there is no event.
     *
     * @return severity of the alert
     */
    public TPDEventSeverity getSeverity() {
        // An alert with no event reports UNKNOWN rather than throwing.
        if (event == null) {
            return TPDEventSeverity.UNKNOWN;
        }

        return event.getSeverity();
    }

    /**
     * catalog key for the alert
     *
     * @return catalog key
     */
    public String getCatalogKey() {
        return this.catalogKey;
    }

    /**
     * if the alert is a customer alert (neither a service nor an application alert)
     *
     * @return
     */
    public boolean isCustomer() {
        // Neither flag excludes the other, so an alert can be both service and application. It is
        // a customer alert only when both flags are false.
        return !service && !application;
    }

    /**
     * if the alert is a service alert
     *
     */
    public boolean isService() {
        return service;
    }

    /**
     * if the alert is an application alert
     *
     */
    public boolean isApplication() {
        return application;
    }

    /**
     * corrective action text for the Customer.
     *
     * @return customer corrective action
     */
    public String getCustomerCorrectiveAction() {
        return customerCorrectiveAction;
    }

    /**
     * corrective action text for the service.
     *
     * @return the serviceCorrectiveAction
     */
    public String getServiceCorrectiveAction() {
        return serviceCorrectiveAction;
    }

    /**
     * Test if alert is associated with non-state change event
     *
     * @return
     */
    public boolean isNonStateChange() {
        // With no event, all three origin tests return false.
        return event == null ? false : event.getOrigin() == TPDEvent.EventOrigin.NON_STATE_CHANGE;
    }

    /**
     * Test if alert is associated with state change event
     *
     * @return
     */
    public boolean isStateChange() {
        return event == null ? false : event.getOrigin() == TPDEvent.EventOrigin.STATE_CHANGE;
    }

    /**
     * Test if alert is associated with unity event
     *
     * @return
     */
    public boolean isUnity() {
        return event == null ? false : event.getOrigin() == TPDEvent.EventOrigin.UNITY;
    }

    /**
     * test if 2 objects have equal properties
     *
     * @param obj
     * @return true if the objects have equal properties
     */
    @Override
    public boolean equalProperties(Object obj) {
        // The corrective action texts are not compared here. Two alerts that differ only in those
        // texts count as having equal properties.
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof TPDAlert)) {
            return false;
        }
        if (!super.equalProperties(obj)) {
            return false;
        }
        TPDAlert other = (TPDAlert) obj;

        if (this.state != other.state) {
            return false;
        }
        if (this.count != other.count) {
            return false;
        }
        // This compares the stored lastTime, not the value derived by getLastTime. Two alerts with
        // count 0 can return the same time and still differ here.
        if (!TPDCompareUtil.equals(this.lastTime, other.lastTime)) {
            return false;
        }
        if (this.msgCode != other.msgCode) {
            return false;
        }
        // Events are compared by their properties rather than by identity. A rebuilt but identical
        // event therefore still matches.
        if (!TPDCompareUtil.equalProperties(this.event, other.event)) {
            return false;
        }
        if (!TPDCompareUtil.equalProperties(this.fixEvent, other.fixEvent)) {
            return false;
        }
        if (!StringUtils.equals(this.catalogKey, other.catalogKey)) {
            return false;
        }
        if (this.service != other.service) {
            return false;
        }
        if (this.application != other.application) {
            return false;
        }

        return true;
    }

    /**
     * This value is derived from the event on every call. Builder.setAtlasCreated discards its
     * argument, so a deserialised alert gets it back from the event only.
     */
    @Override
    public Calendar getAtlasCreated() {
        return event == null ? null : event.getFirstTime();
    }

    /**
     * Builder implementation for {@link TPDAlert}
     *
     *
     * @param <T>
     */
    @JsonPOJOBuilder(withPrefix = "set")
    public static class Builder<T extends Builder> extends TPDNoStateBaseObject.Builder<TPDAlert.Builder> {
        /**
         * These mirror the alert's fields one for one. A new field needs to be added here, in both
         * constructors, and in the protected TPDAlert constructor.
         */
        private TPDAlertState state;
        private long count;
        private TPDCalendar lastTime;
        private long msgCode;
        private TPDEvent event;
        private TPDEvent fixEvent;
        private String catalogKey;
        private boolean service;
        private boolean application;
        private String customerCorrectiveAction;
        private String serviceCorrectiveAction;

        /**
         * construt an empty builder
         */
        public Builder() {
            // Here count and msgCode start at -1, not 0. With that default, getLastTime returns
            // lastTime rather than falling back to the event's first time.
            this.state = TPDAlertState.UNKNOWN;
            this.count = -1;
            this.lastTime = null;
            this.msgCode = -1;
            this.event = null;
            this.fixEvent = null;
            this.catalogKey = null;
            this.service = false;
            this.application = false;
            this.customerCorrectiveAction = null;
            this.serviceCorrectiveAction = null;
        }

        /**
         * construt a builder populated with values from another alert
         *
         * @param copy
         *            - the alert whose fields will be copied into the builder
         */
        public Builder(TPDAlert copy) {
            // Field values are assigned directly, so the builder holds the same event, fixEvent
            // and lastTime objects as the source alert.
            super(copy);

            this.state = copy.state;
            this.count = copy.count;
            this.lastTime = copy.lastTime;
            this.msgCode = copy.msgCode;
            this.event = copy.event;
            this.fixEvent = copy.fixEvent;
            this.catalogKey = copy.catalogKey;
            this.service = copy.service;
            this.application = copy.application;
            this.customerCorrectiveAction = copy.customerCorrectiveAction;
            this.serviceCorrectiveAction = copy.serviceCorrectiveAction;
        }

        /**
         * sets the alert state
         *
         * @param state
         * @return this builder
         */
        public T setState(TPDAlertState state) {
            this.state = state;
            // This is an unchecked cast to the self type T. It lets setters called on a subclass
            // builder keep returning that subclass for chaining.
            return (T) this;
        }

        /**
         * sets the alert count
         *
         * @param count
         * @return this builder
         */
        public T setCount(long count) {
            this.count = count;
            return (T) this;
        }

        /*
         * sets the alert last created timestamp
         *
         * @param lastTime
         * @return this builder
         */
        public T setLastTime(Calendar lastTime) {
            // The Calendar is stored as a TPDCalendar and converted back by toCalendar when it is
            // read.
            this.lastTime = TPDCalendar.create(lastTime);
            return (T) this;
        }

        /**
         * sets the alert error code
         *
         * @param msgCode
         * @return this builder
         */
        public T setMsgCode(long msgCode) {
            this.msgCode = msgCode;
            return (T) this;
        }

        /**
         * sets the alert event
         *
         * @param event
         * @return this builder
         */
        public T setEvent(TPDEvent event) {
            this.event = event;
            return (T) this;
        }

        /**
         * sets the alert fixed event
         *
         * @param fixEvent
         * @return this builder
         */
        public T setFixEvent(TPDEvent fixEvent) {
            this.fixEvent = fixEvent;
            return (T) this;
        }

        /**
         * sets the alert catalog key
         *
         * @param catalogKey
         * @return this builder
         */
        public T setCatalogKey(String catalogKey) {
            this.catalogKey = catalogKey;
            return (T) this;
        }

        /**
         * sets the if the alert is a service alert
         *
         * @param service
         * @return this builder
         */
        public T setService(boolean service) {
            this.service = service;
            return (T) this;
        }

        /**
         * sets the if the alert is an application alert
         *
         * @param application
         * @return this builder
         */
        public T setApplication(boolean application) {
            this.application = application;
            return (T) this;
        }

        /**
         * corrective action text for the Customer.
         *
         * @param customerCorrectiveAction
         * @return this builder
         */
        public T setCustomerCorrectiveAction(String customerCorrectiveAction) {
            this.customerCorrectiveAction = customerCorrectiveAction;
            return (T) this;
        }

        /**
         * corrective action text for the service.
         *
         * @param serviceCorrectiveAction
         * @return this builder
         */
        public T setServiceCorrectiveAction(String serviceCorrectiveAction) {
            this.serviceCorrectiveAction = serviceCorrectiveAction;
            return (T) this;
        }

        /**
         * stub method
         *
         * @param created
         * @return this builder
         */
        public T setAtlasCreated(Calendar created) {
            // the value is intentionally not stored
            return (T) this;
        }

        /**
         * Set both ID and UID from given string.
         *
         * @param parentUID
         *            string contains both uid and id
         * @return builder obj
         */
        public T setUIDs(String parentUID) {
            TPDUidUtil.setUID(parentUID, this);
            return (T) this;
        }

        /**
         * if the alert is an application alert
         *
         */
        public boolean isApplication() {
            return application;
        }

        /**
         * alert event builder
         *
         * @return
         */
        public TPDEvent.Builder getEventBuilder() {
            // Edits made through the returned builder do not change this builder's event field.
            // That happens only when the rebuilt event is passed to setEvent.
            if (event == null) {
                return null;
            }
            return TPDEvent.newBuilder(event);
        }

        /**
         * alert fix event builder
         *
         * @return
         */
        public TPDEvent.Builder getFixEventBuilder() {
            if (fixEvent == null) {
                return null;
            }
            return TPDEvent.newBuilder(fixEvent);
        }

        public TPDAlertState getState() {
            return state;
        }

        public long getCount() {
            return count;
        }

        public Calendar getLastTime() {
            // When count is 0, an event must be set before calling this, because its first time is
            // read without a null check.
            if (count != 0) {
                return TPDCalendar.toCalendar(lastTime);
            } else {
                return event.getFirstTime();
            }
        }

        public long getMsgCode() {
            return msgCode;
        }

        public TPDEvent getEvent() {
            return event;
        }

        public TPDEvent getFixEvent() {
            return fixEvent;
        }

        public boolean isResolved() {
            return fixEvent != null;
        }

        public boolean isNew() {
            return state == TPDAlertState.NEW;
        }

        public TPDEventSeverity getSeverity() {
            if (event == null) {
                return TPDEventSeverity.UNKNOWN;
            }
            return event.getSeverity();
        }

        public String getCatalogKey() {
            return catalogKey;
        }

        public boolean isCustomer() {
            return !service && !application;
        }

        public boolean isService() {
            return service;
        }

        public String getCustomerCorrectiveAction() {
            return customerCorrectiveAction;
        }

        public String getServiceCorrectiveAction() {
            return serviceCorrectiveAction;
        }

        public boolean isNonStateChange() {
            return event == null ? false : event.getOrigin() == TPDEvent.EventOrigin.NON_STATE_CHANGE;
        }

        public boolean isStateChange() {
            return event == null ? false : event.getOrigin() == TPDEvent.EventOrigin.STATE_CHANGE;
        }

        public boolean isUnity() {
            return event == null ? false : event.getOrigin() == TPDEvent.EventOrigin.UNITY;
        }

        /**
         * Builds a new {@link TPDAlert}
         *
         * @return
         */
        public TPDAlert build() {
            // The alert takes the builder's current field values. Setters called after this do not
            // change an alert that has already been built.
            return new TPDAlert(this);
        }

    }

    /**
     * The constructor is protected so that callers construct alerts through Builder. The same
     * builder can be built several times, giving alerts that share the same field objects.
     */
    protected TPDAlert(Builder builder) {
        super(builder);

        this.state = builder.state;
        this.count = builder.count;
        this.lastTime = builder.lastTime;
        this.msgCode = builder.msgCode;
        this.event = builder.event;
        this.fixEvent = builder.fixEvent;
        this.catalogKey = builder.catalogKey;
        this.service = builder.service;
        this.application = builder.application;
        this.customerCorrectiveAction = builder.customerCorrectiveAction;
        this.serviceCorrectiveAction = builder.serviceCorrectiveAction;
    }

    /**
     * creates a builder
     *
     * @return
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * creates a builder populated with values from an alert
     *
     * @return
     */
    public static Builder newBuilder(TPDAlert copy) {
        // A null source yields an empty builder carrying the defaults: state UNKNOWN, with count
        // and msgCode both -1.
        if (copy == null) {
            return newBuilder();
        }
        return new Builder(copy);
    }

}
