package com.zennoro.inform.data.base;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.google.common.collect.Interner;
import com.google.common.collect.Interners;
import com.zennoro.inform.data.Immutable;

import java.math.BigInteger;
import java.util.Objects;

import javax.annotation.Nonnull;

/**
 * TPD component state information.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "@class")
@JsonDeserialize(builder = TPDComponentState.Builder.class)
public class TPDComponentState implements TPDUpdateable, Immutable {

  private static final long serialVersionUID = 1L;

  private final TPDXlatType actual;

  private final TPDOverallState overall;

  /**
   * Only Builder.build() calls this, and build() interns the result.
   */
  private TPDComponentState(final Builder builder) {
    this.actual = builder.actual;
    this.overall = builder.overall;

  }

  /**
   * Get the extended actual device state.
   *
   * @return a TPDXlatType of the extended actual device state
   */
  public TPDXlatType getActual() {
    return actual;
  }

  /**
   * Get the device state as a number from the firmware's point of view.
   *
   * @return a long of the actual device state
   */
  public long getActualNumeric() {
    // -1 marks a missing state, either when no actual state is set or when it has no ID. An ID
    // outside the long range keeps only its low 64 bits.
    if (actual == null) {
      return -1;
    }

    final BigInteger big = actual.getID();

    if (big == null) {
      return -1;
    }
    return big.longValue();
  }

  public static Builder newBuilder() {
    return new Builder();
  }

  /**
   * A null copy gives a fresh builder: overall is UNKNOWN and actual is unset.
   */
  public static Builder newBuilder(final TPDComponentState copy) {
    if (copy == null) {
      return newBuilder();
    }
    return newBuilder().setOverall(copy.overall).setActual(copy.actual);
  }

  /**
   * Get the overall device state.
   *
   * @return a TPDOverallState of the overall device state
   */
  public TPDOverallState getOverall() {
    return overall;
  }

  @Override
  public boolean equalProperties(final Object obj) {
    // Same test as equals, so a subclass instance never matches.
    return equals(obj);
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    final TPDComponentState that = (TPDComponentState) o;

    // overall is compared by reference, actual by value.
    return Objects.equals(this.actual, that.actual) && this.overall == that.overall;
  }

  @Override
  public int hashCode() {
    return Objects.hash(actual, overall);
  }

  /**
   * Compare this state to another state and determine if this state is worse than the other state.
   *
   * @param other
   *          the state to compare against
   * @return the comparison result
   */
  public boolean worseThan(final TPDComponentState other) {
    // Only the overall state is compared; actual is ignored. A null other throws
    // NullPointerException.
    return overall.worseThan(other.overall);
  }

  public static TPDComponentState build(final TPDXlatType state, final TPDOverallState overallState) {
    return new Builder().setActual(state).setOverall(overallState).build();
  }

  /**
   * Builder for TPDComponentState.
   *
   */
  @JsonPOJOBuilder(withPrefix = "set")
  public static final class Builder {

    private TPDXlatType actual;

    /**
     * This is the default when setOverall is never called.
     */
    private TPDOverallState overall = TPDOverallState.UNKNOWN;

    // built states are interned so equal states share one instance
    private static Interner<TPDComponentState> compState = Interners.newWeakInterner();

    public Builder() {
    }

    public Builder(@Nonnull final TPDComponentState copy) {
      this.actual = copy.actual;
      this.overall = copy.overall;
    }

    /**
     * Set the extended actual device state.
     *
     * @param val
     *          the extended actual device state
     * @return Builder object for setting TPDComponentState object properties
     */
    @Nonnull
    public Builder setActual(@Nonnull final TPDXlatType val) {
      actual = val;
      return this;
    }

    /**
     * Set the overall device state.
     *
     * @param val
     *          the overall device state
     * @return Builder object for setting TPDComponentState object properties
     */
    @Nonnull
    public Builder setOverall(@Nonnull final TPDOverallState val) {
      overall = val;
      return this;
    }

    @Nonnull
    public TPDComponentState build() {
      // A new state with the same actual and overall as a live interned one returns that existing
      // instance. The weak interner lets states nobody refers to be collected.
      return compState.intern(new TPDComponentState(this));
    }
  }
}
