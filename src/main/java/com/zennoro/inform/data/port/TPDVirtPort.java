/*
 * Holds one virtual port as an immutable value: an index plus port and node WWNs as BigInteger.
 * Like the SFP monitor, it is made only through its nested Builder, either by newBuilder or by
 * Jackson calling the set-prefixed methods. It is changed by copying into a new builder and
 * building again.
 */
package com.zennoro.inform.data.port;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.zennoro.inform.data.Immutable;
import com.zennoro.inform.data.base.TPDNoStateNoIdBaseObject;
import com.zennoro.inform.data.util.TPDCompareUtil;

import java.math.BigInteger;

@JsonDeserialize(builder = TPDVirtPort.Builder.class)
public class TPDVirtPort extends TPDNoStateNoIdBaseObject implements Immutable
{
   // ============================================================================================
   // Static Fields
   // ============================================================================================
   private static final long serialVersionUID = 1L;

   // ============================================================================================
   // Fields
   // ============================================================================================
   
   /**
    * Integer index number of the Virtual Port
    */
   private final int vpIndex;
   
   /**
    * Port WWN of the Virtual Port.
    */
   private final BigInteger portWWN;

   /**
    * Node WWN of the Virtual Port.
    */
   private final BigInteger nodeWWN;

   // ============================================================================================
   // Methods
   // ============================================================================================

   public int getVpIndex() {
      return vpIndex;
   }

   public BigInteger getPortWWN() {
      return portWWN;
   }

   public BigInteger getNodeWWN() {
      return nodeWWN;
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
      if (!(obj instanceof TPDVirtPort))
      {
         return false;
      }

      if (!super.equalProperties(obj))
      {
         return false;
      }
      
      // Only the two WWNs are compared after the base properties, so virtual ports with the same
      // WWNs are property-equal whatever their vpIndex.
      TPDVirtPort other = (TPDVirtPort) obj;

      if (!TPDCompareUtil.equals(this.portWWN, other.portWWN))
      {
         return false;
      }

      if (!TPDCompareUtil.equals(this.nodeWWN, other.nodeWWN))
      {
         return false;
      }

      return true;
   }

   @JsonPOJOBuilder(withPrefix="set")
   public static class Builder extends TPDNoStateNoIdBaseObject.Builder<Builder>
   {
      /**
       * vpIndex starts at 1 while the WWNs start at null, so a port built with no setters has
       * index 1 and no WWNs.
       */
      private int vpIndex = 1;
      private BigInteger portWWN = null;
      private BigInteger nodeWWN = null;

      /**
       * Package-private and reached through newBuilder(copy); it copies the three fields, so
       * building unchanged repeats them.
       */
      Builder(TPDVirtPort copy)
      {
          super(copy);
          this.vpIndex = copy.vpIndex;
          this.portWWN = copy.portWWN;
          this.nodeWWN = copy.nodeWWN;
      }

      public Builder() {}

      public Builder setVpIndex(int val) {
         this.vpIndex = val;
         return this;
      }

      public Builder setPortWWN(BigInteger val) {
         this.portWWN = val;
         return this;
      }

      public Builder setNodeWWN(BigInteger val) {
         this.nodeWWN = val;
         return this;
      }

      /**
       * Each call yields a new instance from the current fields; later setter calls leave ports
       * already built unchanged.
       */
      public TPDVirtPort build()
      {
          return new TPDVirtPort(this);
      }

   }

   /**
    * super(builder) runs first for the base fields, then the three fields are copied into their
    * final slots.
    */
   TPDVirtPort(Builder builder)
   {
       super(builder);
       this.vpIndex = builder.vpIndex;
       this.portWWN = builder.portWWN;
       this.nodeWWN = builder.nodeWWN;
   }

   public static Builder newBuilder()
   {
      return new Builder();
   }

   /**
    * A null copy gives a blank builder; for example, newBuilder(null).build() has vpIndex 1 and
    * null WWNs.
    */
   public static Builder newBuilder(TPDVirtPort copy)
   {
      if (copy == null)
      {
         return newBuilder();
      }
      return new Builder(copy);
   }
   
}
