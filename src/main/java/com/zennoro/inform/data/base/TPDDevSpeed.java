/*
 * Immutable integer speed with value equality, a localized unit string and natural ordering by
 * speed. Instances made through Builder are cached per speed in a shared static map, so repeated
 * builds of one speed return the same object. The public constructor always makes a fresh object,
 * which still compares equal to a cached one of the same speed.
 */
package com.zennoro.inform.data.base;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.zennoro.inform.data.Immutable;
import com.zennoro.inform.util.TPDI18N;

import java.util.concurrent.ConcurrentHashMap;

@JsonDeserialize(builder = TPDDevSpeed.Builder.class)
public class TPDDevSpeed implements TPDUpdateable, Comparable<TPDDevSpeed>, Immutable {

  private static final long serialVersionUID = 1L;

  private final int speed;

  public TPDDevSpeed(final int speed) {
    this.speed = speed;
  }

  /**
   * Get the disk speed.
   *
   * @return an int for the disk speed
   */
  public int getSpeed() {
    return speed;
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    final TPDDevSpeed that = (TPDDevSpeed) o;

    if (this.speed != that.speed) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    return speed;
  }

  @Override
  public boolean equalProperties(final Object obj) {
    return equals(obj);
  }

  @Override
  public String toString() {
    final String key = getClass().getSimpleName() + ".unit";
    return TPDI18N.formatWithBundle("LOCALIZED_API", key, speed);

  }

  @Override
  public int compareTo(final TPDDevSpeed obj) {
    if (obj == null) {
      return 0;
    }
    // The order is the plain difference of the two speeds, so comparing 7200 with 10000 gives
    // -2800; a null argument counts as equal.
    return speed - obj.speed;
  }

  /**
   * Builder class for TPDDevSpeed; built instances are cached per speed.
   *
   */
  @JsonPOJOBuilder(withPrefix = "set")
  public static class Builder {

    static ConcurrentHashMap<Integer, TPDDevSpeed> cache = new ConcurrentHashMap<>();

    private int speed = -1;

    Builder(final TPDDevSpeed copy) {
      this.speed = copy.speed;
    }

    public Builder() {
    }

    public Builder setSpeed(final int speed) {
      this.speed = speed;
      return this;
    }

    public TPDDevSpeed build() {
      // The map key is the builder's speed and the constructor copies that same speed, so the
      // cached object matches its key. A builder whose speed was never set yields speed -1.
      return cache.computeIfAbsent(speed, s -> new TPDDevSpeed(this));
    }

  }

  TPDDevSpeed(final Builder builder) {
    this.speed = builder.speed;
  }

  public static Builder newBuilder() {
    return new Builder();
  }

  public static Builder newBuilder(final TPDDevSpeed copy) {
    if (copy == null) {
      return newBuilder();
    }
    return new Builder(copy);
  }

}
