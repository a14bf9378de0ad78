package com.zennoro.inform.data.port;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.zennoro.inform.data.Immutable;
import com.zennoro.inform.data.base.TPDNoStateNoIdBaseObject;
import com.zennoro.inform.data.base.TPDUpdateable;

import org.apache.commons.lang.builder.CompareToBuilder;
import org.apache.commons.lang3.StringUtils;

/**
 * Represents an initiator of a 3Par device.
 */
@JsonDeserialize(builder = TPDAllInitiator.Builder.class)
public class TPDAllInitiator
  extends TPDNoStateNoIdBaseObject
  implements TPDUpdateable, Comparable<TPDAllInitiator>, Immutable {

  /**
  * The number of the initiator.
  */
  private final int number;
  /**
  * The Name if the hba.
  */
  private final String name;
  private final String alias;
  /**
  * The port information of the initiator.
  */
  private final TPDInitiatorPortInfo portInfo;

  public int getNumber()
  {
    return number;
  }

  @Override
  public String getName()
  {
    return name;
  }

  public String getAlias()
  {
    return alias;
  }

  public TPDInitiatorPortInfo getPortInfo()
  {
    return portInfo;
  }

  /**
   * Checks for the types being equal, then use the supplied comparison fields to check equality.
   *
   * @param obj the object to compare too..
   * @return true if all the properties match, else false.
   */
  @Override
  public boolean equalProperties(Object obj) {
    if (obj == null)
      return false;

    if (!(obj instanceof TPDAllInitiator))
      return false;

    TPDAllInitiator other = (TPDAllInitiator) obj;

    if (number != other.number)
      return false;

    if (!StringUtils.equals(name, other.name))
      return false;

     return true;
  }

  /**
   * Orders by number, then by name, which matches the fields used in equalProperties. A null other
   * throws.
   */
  @Override
  public int compareTo(TPDAllInitiator other)
  {
    return new CompareToBuilder()
      .append(this.number, other.number)
      .append(this.name, other.name)
      .toComparison();
  }

  @Override
  public String toString()
  {
    return "TPDAllInitiator{" +
      "number='" + number + '\'' +
      ", name='" + name + '\'' +
      '}';
  }

  /**
   * Builder for constructing an immutable instance.
   */
  @JsonPOJOBuilder(withPrefix = "set")
  public static class Builder
    extends TPDNoStateNoIdBaseObject.Builder<Builder>
  {

    private int number;
    private String name;
    private String alias;
    private TPDInitiatorPortInfo portInfo;

    /**
     * Copies every field, including the ones not used in comparisons, so rebuilding keeps alias
     * and port info.
     */
    Builder(TPDAllInitiator copy) {
      super(copy);
      this.number = copy.number;
      this.name = copy.name;
      this.alias = copy.alias;
      this.portInfo = copy.portInfo;
    }

    public Builder() {}

    public Builder setNumber(int i) {
      this.number = i;
      return this;
    }

    /**
     * @param name of obect
     * @return the builder
     */
    @Override
    public Builder setName(String name) {
      this.name = name;
      return this;
    }

    public Builder setAlias(String alias) {
      this.alias = alias;
      return this;
    }

    public Builder setPortInfo(TPDInitiatorPortInfo portInfo) {
      this.portInfo = portInfo;
      return this;
    }

    /**
     * Create an instance of the TPDAllInitiator
     *
     * @return an instance of the TPDAllInitiator
     */
    public TPDAllInitiator build() {
      return new TPDAllInitiator(this);
    }
  }

  TPDAllInitiator(Builder builder) {
    super(builder);
    this.number = builder.number;
    this.name = builder.name;
    this.alias = builder.alias;
    this.portInfo = builder.portInfo;
  }


  /**
   * Create a builder for the initiator object.
   *
   * @return initiator builder.
   */
  public static Builder newBuilder() {
    return new Builder();
  }



  /**
   * Create a new builder based on the initiator object.
   *
   * @param copy of initiator object.
   * @return builder built from existing object.
   */

  public static Builder newBuilder(TPDAllInitiator copy) {
    // A null copy gives an empty builder instead of failing.
    if (copy == null)
      return newBuilder();

    return new Builder(copy);
  }
}
