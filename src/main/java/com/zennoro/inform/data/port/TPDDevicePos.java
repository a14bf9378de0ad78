/*
 * Immutable pairing of a device identifier, held as an Object that may be a String or a
 * BigInteger, with an integer position on that device. Instances are made through Builder, whose
 * build() passes each new object to intern from the Interner interface. The interface reaches a
 * class-wide static map, counter and lock through the four overridden accessors. Equality needs
 * both devices to be the same one of those two types and the positions to match. Ordering looks
 * only at the device.
 */
package com.zennoro.inform.data.port;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.zennoro.inform.data.Immutable;
import com.zennoro.inform.data.Interner;
import com.zennoro.inform.data.base.TPDUpdateable;
import com.zennoro.inform.data.util.TPDCompareUtil;
import com.zennoro.inform.datastore.HPPersistentMap;

import java.math.BigInteger;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.StringUtils;

/**
 * isn't a node, but is immutable. A device and a position on it.
 * 
 * The device may be a String or a BigInteger.
 */
@JsonDeserialize(builder = TPDDevicePos.Builder.class)
public class TPDDevicePos
  implements TPDUpdateable, Comparable<TPDDevicePos>, Immutable {

  private static final long serialVersionUID = 1L;

  /**
   * Only String and BigInteger get typed handling; compareTo falls back to String.valueOf for any
   * other combination.
   */
  private final Object device;
  private final int position;

  public Object  getDevice() {
    return this.device;
  }

  public int  getPosition() {
    return this.position;
  }


  /**
   * Devices of the same kind use their natural order, and mixed kinds compare as text. BigInteger
   * 16 against String "10" compares "16" with "10", which is positive. Position is not part of the
   * ordering.
   */
  @Override
  public int compareTo(TPDDevicePos other) {
    if (this.device instanceof String && other.device instanceof String) {
      return ((String)this.device).compareTo((String)other.device);
    } else if (this.device instanceof BigInteger && other.device instanceof BigInteger) {
      return (((BigInteger)this.device).compareTo((BigInteger)other.device));
    } 
    return String.valueOf(this.device).compareTo(String.valueOf(other.device));
  }

  /**
   * Combines the device hash (0 for null) with the position. A device hash h and position 3 give
   * 31*h + 3.
   */
  @Override
  public int hashCode() {
    int result = (this.device != null ? this.device.hashCode() : 0);
    result = (31 * result + this.position);
    return result;
  }


  @Override
  public boolean equals(Object obj) {
    if(obj == null)
      return false;

    if(!(obj instanceof TPDDevicePos))
      return false;

    TPDDevicePos other = (TPDDevicePos)obj;

    // A String device matches only an equal String. Any pair that is not String-String must be
    // BigInteger on both sides, so mixed kinds or any other device type make the objects unequal.
    if (this.device instanceof String && other.device instanceof String) {
      if (! StringUtils.equals((String)this.device,(String)other.device)) {
        return false;
      }
    } else {
      if (!(this.device instanceof BigInteger && other.device instanceof BigInteger)) {
        return false;
      } else {
        if (!TPDCompareUtil.equals((BigInteger)this.device, (BigInteger)other.device)) {
          return false;
        }
      }
    }

    if (this.position != other.position)
      return false;

    return true;


  }

  /**
   * No separate property comparison; this is the same test as equals.
   */
  @Override
  public boolean equalProperties(Object obj) {
    return equals(obj);
  }


  @Override
  public String toString() {
    // BigInteger devices print as upper-case hexadecimal, so 255 prints as "FF".
    if (this.device instanceof BigInteger)
      return ((BigInteger) this.device).toString(16).toUpperCase();

    return this.device.toString();
  }

  /**
   * Builder for constructing an immutable instance.
   */
  @JsonPOJOBuilder(withPrefix = "set")
  public static class Builder implements Interner<TPDDevicePos>
  {

    /**
     * These three are static and so shared by every Builder. setInterner swaps in a whole new map
     * rather than changing the current one.
     */
    private static HPPersistentMap<TPDDevicePos, TPDDevicePos> interner = HPPersistentMap.EMPTY;
    private static AtomicInteger counter = new AtomicInteger(0);
    private static final Object INTERN_LOCK = new Object();

    private Object device = null;
    /**
     * A builder that never calls setPosition produces position -1.
     */
    private int position = -1;

    Builder(TPDDevicePos copy) {
      this.device = copy.device;
      this.position = copy.position;
    }

    public Builder(){}

    public Builder setDevice(Object device){
      this.device = device;
      return this;
    }

    public Builder setPosition(int position) {
      this.position= position;
      return this;
    }

    /**
     * Create an instance of the TPDDevicePos
     *
     * @return an instance of the TPDDevicePos
     */
    public TPDDevicePos build() {
      // The caller receives whatever intern returns for the newly constructed instance.
      return this.intern(new TPDDevicePos(this));
    }

    @Override
    public AtomicInteger getCounter() {
      return counter;
    }

    @Override
    public HPPersistentMap<TPDDevicePos, TPDDevicePos> getInterner() {
      return interner;
    }

    @Override
    public Object getInternLock() {
      return INTERN_LOCK;
    }

    @Override
    public void setInterner(HPPersistentMap<TPDDevicePos, TPDDevicePos> internerMod) {
      interner = internerMod;
    }
  }

  TPDDevicePos(Builder builder) {
    this.device = builder.device;
    this.position = builder.position;
  }

  /**
   * Create a builder for the TPDDevicePos object.
   *
   * @return TPDDevicePos builder.
   */
  public static Builder newBuilder() {
    return new Builder();
  }

  /**
   * Create a new builder based on the TPDDevicePos object.
   *
   * @param copy of TPDDevicePos object.
   * @return builder built from existing object.
   */
  public static Builder newBuilder(TPDDevicePos copy) {
    if (copy == null)
      return newBuilder();

    return new Builder(copy);
  }

  /**
   * Shorthand for the newBuilder().setDevice().setPosition().build() chain, so the result also
   * goes through interning.
   */
  public static TPDDevicePos build(Object box, int position) {
    return newBuilder()
      .setDevice(box)
      .setPosition(position)
      .build();
  }
}
