/*
 * Holds one virtual port of a federation peer link: its lpid, WWN, name, a federation status and
 * an overall state. Objects come only from the Builder, which is filled by setters or Jackson,
 * copied from an existing port, or loaded from a TPDFederationPortV2. The lpid is stored as text
 * and parsed back by getPortLpid, the same way TPDFederationPeerLink stores its ports.
 * TPDFederationPeerLink.Builder.clearState rebuilds these ports through newBuilder(copy) and
 * clearState.
 */
package com.zennoro.inform.data.federation;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.zennoro.inform.data.Immutable;
import com.zennoro.inform.data.base.TPDLpid;
import com.zennoro.inform.data.base.TPDOverallState;
import com.zennoro.inform.data.federation.v2.TPDFederationPortV2;
import com.zennoro.inform.util.TPDI18N;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.StringUtils;

@JsonDeserialize(builder = TPDFederationPort.Builder.class)
public class TPDFederationPort implements Immutable
{
  private static final long serialVersionUID = 1L;

  private final String portLpid;
  private final String portWWN;
  private final String portName;
  private final TPDFederationStatus stateDescription;
  private final TPDOverallState overallState;

  TPDFederationPort(Builder builder)
  {
    // A null lpid stays null here and comes back from getPortLpid as null.
    if (builder.portLpid == null)
      this.portLpid = null;
    else
      this.portLpid = builder.portLpid.toString();

    this.portWWN = builder.portWWN;
    this.portName = builder.portName;
    this.stateDescription = builder.stateDescription;
    this.overallState = builder.overallState;
  }

  public static Builder newBuilder()
  {
    return new Builder();
  }

  public static Builder newBuilder(@Nonnull TPDFederationPort copy)
  {
    return new Builder(copy);
  }

  /**
   * Parses on each call; null or empty text both give null.
   */
  public TPDLpid getPortLpid()
  {
    if (StringUtils.isEmpty(portLpid))
      return null;

    // The invalid NSP marker maps to an all-zero lpid
    if (portLpid.equals(TPDI18N.INVALID_NSP()))
      return TPDLpid.build(0L, 0L, 0L);

    // Any other text goes to TPDLpid.buildFrom, which reverses the constructor's toString.
    return TPDLpid.buildFrom(portLpid);
  }

  public String getPortWWN()
  {
    return portWWN;
  }

  public TPDFederationStatus getStateDescription()
  {
    return stateDescription;
  }

  public TPDOverallState getOverallState()
  {
    return overallState;
  }

  public String getPortName()
  {
    return portName;
  }

  @JsonPOJOBuilder(withPrefix = "set")
  public static class Builder<T extends Builder>
  {
    private TPDLpid portLpid = null;
    private String portWWN = null;
    private String portName = null;
    private TPDFederationStatus stateDescription = null;
    /**
     * A new builder starts with UNKNOWN overall state and no status, and clearState returns it to
     * exactly this pair.
     */
    private TPDOverallState overallState = TPDOverallState.UNKNOWN;

    public Builder()
    {
    }

    /**
     * The lpid is read through getPortLpid, which turns the stored text back into a TPDLpid before
     * build turns it into text again.
     */
    public Builder(TPDFederationPort copy)
    {
      init(copy.getPortLpid(), copy.portWWN, copy.portName);
      this.stateDescription = copy.stateDescription;
      this.overallState = copy.overallState;
    }

    @Nonnull
    public TPDFederationPort build()
    {
      return new TPDFederationPort(this);
    }

    @Nonnull
    public T init(TPDLpid portLpid, String portWWN)
    {
      this.portLpid = portLpid;
      this.portWWN = portWWN;
      return (T) this;
    }

    @Nonnull
    public T init(TPDLpid portLpid, String portWWN, String portName)
    {
      // The name is set before delegating to the two-argument init, which does not touch the name.
      this.portName = portName;
      return init(portLpid, portWWN);
    }

    @Nonnull
    public T init(@Nonnull TPDFederationPortV2 v2)
    {
      // Copies the identity fields first, then both state values from the V2 port.
      init(v2.getPortLpid(), v2.getPortWWN(), v2.getPortName());
      this.stateDescription = v2.getStateDescription();
      this.overallState = v2.getOverallState();
      return (T) this;
    }

    @Nonnull
    public T setPortLpid(TPDLpid portLpid)
    {
      this.portLpid = portLpid;
      return (T) this;
    }

    @Nonnull
    public T setPortWWN(String portWWN)
    {
      this.portWWN = portWWN;
      return (T) this;
    }

    @Nonnull
    public T setStateDescription(TPDFederationStatus stateDescription)
    {
      this.stateDescription = stateDescription;
      return (T) this;
    }

    @Nonnull
    public T setOverallState(TPDOverallState overallState)
    {
      this.overallState = overallState;
      return (T) this;
    }

    @Nonnull
    public T clearState()
    {
      overallState = TPDOverallState.UNKNOWN;
      stateDescription = null;
      return (T) this;
    }

    @Nonnull
    public T setPortName(String portName)
    {
      this.portName = portName;
      return (T) this;
    }

    /**
     * Return the overall state held by this builder.
     *
     * @return the overall state
     */
    public TPDOverallState getOverallState()
    {
      return overallState;
    }

    public TPDFederationStatus getStateDescription()
    {
      return stateDescription;
    }
  }
}
