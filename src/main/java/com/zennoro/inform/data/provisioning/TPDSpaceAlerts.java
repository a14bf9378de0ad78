/*
 * Holds four alert post times as an immutable value, built through a nested builder that Jackson
 * also uses to deserialize it. Times are stored as TPDCalendar, the public getters turn them back
 * into Calendar through TPDCalendar.toCalendar, and the builder accepts either form.
 * newBuilder(copy) seeds a builder from an existing instance so that changed copies can be built.
 */
package com.zennoro.inform.data.provisioning;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.zennoro.inform.data.Immutable;
import com.zennoro.inform.data.base.TPDCalendar;
import com.zennoro.inform.data.base.TPDUpdateable;
import com.zennoro.inform.data.util.TPDCompareUtil;

import java.util.Calendar;

@JsonDeserialize(builder = TPDSpaceAlerts.Builder.class)
public class TPDSpaceAlerts implements TPDUpdateable, Immutable {
    
    private static final long serialVersionUID = 1L;
    
    /**
     * Each time is null until a builder sets it, and stays fixed once the object is built.
     */
    private final TPDCalendar warnPostTime;
    private final TPDCalendar limitPostTime;
    private final TPDCalendar adminFailPostTime;
    private final TPDCalendar snapFailPostTime;
    
    /**
     * The conversion runs on every call, starting from the stored TPDCalendar.
     */
    public Calendar getWarnPostTime() {
        return TPDCalendar.toCalendar(this.warnPostTime);
    }
    
    public Calendar getLimitPostTime() {
        return TPDCalendar.toCalendar(this.limitPostTime);
    }
    
    public Calendar getAdminFailPostTime() {
        return TPDCalendar.toCalendar(this.adminFailPostTime);
    }
    
    public Calendar getSnapFailPostTime() {
        return TPDCalendar.toCalendar(this.snapFailPostTime);
    }

    /**
     * Only the four times are compared; there is no super call because the class implements
     * interfaces only.
     */
    @Override
    public boolean equalProperties(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof TPDSpaceAlerts)) {
            return false;
        }
        // All four times must match through TPDCompareUtil.equals, and the first difference
        // returns false.
        TPDSpaceAlerts other = (TPDSpaceAlerts) obj;

        if (!TPDCompareUtil.equals(this.warnPostTime,
                                   other.warnPostTime)) {
            return false;
        }
        if (!TPDCompareUtil.equals(this.limitPostTime,
                                   other.limitPostTime)) {
            return false;
        }
        if (!TPDCompareUtil.equals(this.adminFailPostTime,
                                   other.adminFailPostTime)) {
            return false;
        }
        if (!TPDCompareUtil.equals(this.snapFailPostTime,
                                   other.snapFailPostTime)) {
            return false;
        }

        return true;
    }
    
    
    /**
     * The "set" prefix tells Jackson which builder methods take properties, and each setter
     * returns the builder so calls can chain.
     */
    @JsonPOJOBuilder(withPrefix = "set")
    public static class Builder {
            
        private TPDCalendar warnPostTime = null;
        private TPDCalendar limitPostTime = null;
        private TPDCalendar adminFailPostTime = null;
        private TPDCalendar snapFailPostTime = null;
            
        /**
         * Copies the four TPDCalendar references from the source, so the builder and the copy
         * share them.
         */
        Builder(TPDSpaceAlerts copy) {
            this.warnPostTime = copy.warnPostTime;
            this.limitPostTime = copy.limitPostTime;
            this.adminFailPostTime = copy.adminFailPostTime;
            this.snapFailPostTime = copy.snapFailPostTime;
        }
        
        public Builder() {}
        
        
        /**
         * Resets every time to null so the builder can be reused for a new instance.
         */
        public void clear() {
            warnPostTime = null;
            limitPostTime = null;
            adminFailPostTime = null;
            snapFailPostTime = null;
        }        
        
        // setters
        public Builder setWarnPostTime(Calendar warnPostTime) {
            // Calendar input is converted to TPDCalendar through TPDCalendar.create when it is
            // set.
            this.warnPostTime = TPDCalendar.create(warnPostTime);
            return this;
        }
        
        public Builder setLimitPostTime(Calendar limitPostTime) {
            this.limitPostTime = TPDCalendar.create(limitPostTime);
            return this;
        }
        
        public Builder setAdminFailPostTime(Calendar adminFailPostTime) {
            this.adminFailPostTime = TPDCalendar.create(adminFailPostTime);
            return this;
        }
        
        public Builder setSnapFailPostTime(Calendar snapFailPostTime) {
            this.snapFailPostTime = TPDCalendar.create(snapFailPostTime);
            return this;
        }
        
        // tpd setters
        public Builder setWarnPostTimeTpd(TPDCalendar warnPostTime) {
            // These variants store a TPDCalendar directly, without any conversion.
            this.warnPostTime = warnPostTime;
            return this;
        }
        
        public Builder setLimitPostTimeTpd(TPDCalendar limitPostTime) {
            this.limitPostTime = limitPostTime;
            return this;
        }
        
        public Builder setAdminFailPostTimeTpd(TPDCalendar adminFailPostTime) {
            this.adminFailPostTime = adminFailPostTime;
            return this;
        }
        
        public Builder setSnapFailPostTimeTpd(TPDCalendar snapFailPostTime) {
            this.snapFailPostTime = snapFailPostTime;
            return this;
        }
        
        /**
         * Each build takes the builder's current fields, so later setter calls do not change
         * objects already built.
         */
        public TPDSpaceAlerts build() {
            return new TPDSpaceAlerts(this);
        }
    
    }
        
    /**
     * Package-private; outside the package, instances come from Builder.build.
     */
    TPDSpaceAlerts(Builder builder) {
        this.warnPostTime = builder.warnPostTime;
        this.limitPostTime = builder.limitPostTime;
        this.adminFailPostTime = builder.adminFailPostTime;
        this.snapFailPostTime = builder.snapFailPostTime;
    }
    
    public static Builder newBuilder() {
        return new Builder();
    }

    public static Builder newBuilder(TPDSpaceAlerts copy) {
        // A null copy gives an empty builder with all four times null.
        if (copy == null) {
            return TPDSpaceAlerts.newBuilder();
        }
        return new Builder(copy);
    }    
}
