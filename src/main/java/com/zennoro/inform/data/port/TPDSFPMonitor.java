/*
 * Represents one SFP monitor reading as an immutable value: a translated monitor type, a unit
 * text, the current value, four thresholds and four flags saying which alarm or warning state
 * exists. Instances are made only through the nested Builder, either from newBuilder() or by
 * Jackson, which the JsonDeserialize annotation points at the builder and whose set-prefixed
 * methods it calls for each JSON property. To change a monitor, callers take newBuilder(copy),
 * adjust fields and build a new instance, because the original's final fields are never
 * reassigned. equalProperties compares the base properties and then all eleven fields.
 */
package com.zennoro.inform.data.port;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.zennoro.inform.data.Immutable;
import com.zennoro.inform.data.base.TPDNoStateNoIdBaseObject;
import com.zennoro.inform.data.base.TPDXlatType;
import com.zennoro.inform.data.util.TPDCompareUtil;

import org.apache.commons.lang3.StringUtils;

@JsonDeserialize(builder = TPDSFPMonitor.Builder.class)
public class TPDSFPMonitor extends TPDNoStateNoIdBaseObject implements Immutable
{
   // ============================================================================================
   // Static Fields
   // ============================================================================================
   private static final long serialVersionUID = 1L;

   // ============================================================================================
   // Fields
   // ============================================================================================
   
   /**
    * TPDXlatType (enum) of the SFP Monitor Type.
    */
   private final TPDXlatType type;
   
   /**
    * String description of the unit (mW, Vcc, etc...) of the monitor.
    */
   private final String unitDescr;
   
   /**
    * Integer value of the monitor.
    */
   private final int value;

   /**
    * Integer value of the low alarm threshold.
    */
   private final int alarmLowThresh;
   
   /**
    * Integer value of the high alarm threshold.
    */
   private final int alarmHighThresh;

   /**
    * Integer value of the low warning threshold.
    */
   private final int warnLowThresh;
   
   /**
    * Integer value of the high warning threshold.
    */
   private final int warnHighThresh;
   
   /**
    * Indicates if a low alarm state exists.
    */
   private final boolean alarmLow;
   
   /**
    * Indicates if a high alarm state exists.
    */
   private final boolean alarmHigh;

   /**
    * Indicates if a low warning state exists.
    */
   private final boolean warnLow;
   
   /**
    * Indicates if a high warning state exists.
    */
   private final boolean warnHigh;

   // ============================================================================================
   // Methods
   // ============================================================================================
   public TPDXlatType getType() {
      return type;
   }
   public String getUnitDescr() {
      return unitDescr;
   }
   public int getValue() {
      return value;
   }
   public int getAlarmLowThresh() {
      return alarmLowThresh;
   }
   public int getAlarmHighThresh() {
      return alarmHighThresh;
   }
   public int getWarnLowThresh() {
      return warnLowThresh;
   }
   public int getWarnHighThresh() {
      return warnHighThresh;
   }
   /**
    * The four flags are returned as stored and nothing here derives them from value and the
    * thresholds; for example, value 50 with alarmHighThresh 40 still reports alarmHigh false
    * unless the builder set it.
    */
   public boolean getAlarmLow() {
      return alarmLow;
   }
   public boolean getAlarmHigh() {
      return alarmHigh;
   }
   public boolean getWarnLow() {
      return warnLow;
   }
   public boolean getWarnHigh() {
      return warnHigh;
   }
   
   // ============================================================================================
   // equals/hashCode/toString Methods
   // ============================================================================================
   
   @Override
   public boolean equalProperties(Object obj)
   {
      if (obj == null)
      {
         return false;
      }
      if (!(obj instanceof TPDSFPMonitor))
      {
         return false;
      }

      if (!super.equalProperties(obj))
      {
         return false;
      }
      
      TPDSFPMonitor other = (TPDSFPMonitor) obj;
      if (!TPDCompareUtil.equalProperties(this.type, other.type))
      {
         return false;
      }

      // StringUtils.equals treats two null unit texts as equal, and a null against any text as
      // different.
      if (!StringUtils.equals(this.unitDescr, other.unitDescr))
      {
         return false;
      }
      
      // Value, thresholds and flags are compared exactly, so monitors that differ only in one
      // threshold are not property-equal.
      if (this.value != other.value)
      {
         return false;
      }
      
      if (this.alarmLowThresh != other.alarmLowThresh)
      {
         return false;
      }
      
      if (this.alarmHighThresh != other.alarmHighThresh)
      {
         return false;
      }
      
      if (this.warnLowThresh != other.warnLowThresh)
      {
         return false;
      }
      
      if (this.warnHighThresh != other.warnHighThresh)
      {
         return false;
      }

      if (this.alarmLow != other.alarmLow)
      {
         return false;
      }
      
      if (this.alarmHigh != other.alarmHigh)
      {
         return false;
      }
      
      if (this.warnLow != other.warnLow)
      {
         return false;
      }
      
      if (this.warnHigh != other.warnHigh)
      {
         return false;
      }

      return true;
   }

   /**
    * withPrefix set tells Jackson to map a JSON property such as alarmLowThresh to
    * setAlarmLowThresh here, so every field that must be settable from JSON needs a setX method of
    * the matching name.
    */
   @JsonPOJOBuilder(withPrefix="set")
   public static class Builder extends TPDNoStateNoIdBaseObject.Builder<Builder>
   {
      private TPDXlatType type = null;
      private String unitDescr = null;
      /**
       * Unset numeric fields stay at -1 and unset flags at false, so a monitor built without
       * setValue reports a value of -1 and no alarm or warning.
       */
      private int value = -1;
      private int alarmLowThresh = -1;
      private int alarmHighThresh = -1;
      private int warnLowThresh = -1;
      private int warnHighThresh = -1;
      private boolean alarmLow = false;
      private boolean alarmHigh = false;
      private boolean warnLow = false;
      private boolean warnHigh = false;

      /**
       * Package-private; outside callers reach it through newBuilder(copy), which also handles a
       * null copy. It copies every field, so building without further changes gives the same
       * eleven field values as copy.
       */
      Builder(TPDSFPMonitor copy)
      {
          super(copy);
          this.type = copy.type;
          this.unitDescr = copy.unitDescr;
          this.value = copy.value;
          this.alarmLowThresh = copy.alarmLowThresh;
          this.alarmHighThresh = copy.alarmHighThresh;
          this.warnLowThresh = copy.warnLowThresh;
          this.warnHighThresh = copy.warnHighThresh;
          this.alarmLow = copy.alarmLow;
          this.alarmHigh = copy.alarmHigh;
          this.warnLow = copy.warnLow;
          this.warnHigh = copy.warnHigh;
      }

      public Builder() {}

      public Builder setType(TPDXlatType val) {
         this.type = val;
         return this;
      }

      public Builder setUnitDescr(String val) {
         this.unitDescr = val;
         return this;
      }

      public Builder setValue(int val) {
         this.value = val;
         return this;
      }

      public Builder setAlarmLowThresh(int val) {
         this.alarmLowThresh = val;
         return this;
      }

      public Builder setAlarmHighThresh(int val) {
         this.alarmHighThresh = val;
         return this;
      }

      public Builder setWarnLowThresh(int val) {
         this.warnLowThresh = val;
         return this;
      }

      public Builder setWarnHighThresh(int val) {
         this.warnHighThresh = val;
         return this;
      }

      public Builder setAlarmLow(boolean val) {
         this.alarmLow = val;
         return this;
      }

      public Builder setAlarmHigh(boolean val) {
         this.alarmHigh = val;
         return this;
      }

      public Builder setWarnLow(boolean val) {
         this.warnLow = val;
         return this;
      }

      public Builder setWarnHigh(boolean val) {
         this.warnHigh = val;
         return this;
      }

      /**
       * Each call makes a new monitor from the builder's current fields, so one builder can
       * produce several monitors, and later setter calls do not affect monitors already built.
       */
      public TPDSFPMonitor build()
      {
          return new TPDSFPMonitor(this);
      }

   }

   /**
    * Package-private, so instances come only from Builder.build; super(builder) runs first to take
    * the base fields, then the eleven fields are copied.
    */
   TPDSFPMonitor(Builder builder)
   {
       super(builder);
       this.type = builder.type;
       this.unitDescr = builder.unitDescr;
       this.value = builder.value;
       this.alarmLowThresh = builder.alarmLowThresh;
       this.alarmHighThresh = builder.alarmHighThresh;
       this.warnLowThresh = builder.warnLowThresh;
       this.warnHighThresh = builder.warnHighThresh;
       this.alarmLow = builder.alarmLow;
       this.alarmHigh = builder.alarmHigh;
       this.warnLow = builder.warnLow;
       this.warnHigh = builder.warnHigh;
   }

   public static Builder newBuilder()
   {
      return new Builder();
   }

   /**
    * A null copy gives a blank builder with the defaults above instead of failing; for example,
    * newBuilder(null).build() yields a monitor with value -1 and a null type.
    */
   public static Builder newBuilder(TPDSFPMonitor copy)
   {
      if (copy == null)
      {
         return newBuilder();
      }
      return new Builder(copy);
   }

}
