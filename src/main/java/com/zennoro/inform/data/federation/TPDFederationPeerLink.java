/*
 * Holds one federation peer link between a source and a destination array: the host and peer port
 * lpids, the virtual ports, a federation status, an OIU host port name and a flag for that kind of
 * link. Objects are made only through the Builder. The Builder can be filled by Jackson through
 * its set methods, copied from an existing link, or loaded from a TPDFederationPeerLinkV2, whose
 * virtual ports are turned one by one into TPDFederationPort objects. The constructor stores both
 * port lpids as text, and the getters parse that text back on each call. equals and hashCode use
 * only the two array UIDs and the two port texts, while equalProperties also compares state,
 * virtual ports and the OIU fields.
 */
package com.zennoro.inform.data.federation;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.google.common.collect.ImmutableList;
import com.zennoro.inform.data.Immutable;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDCalendar;
import com.zennoro.inform.data.base.TPDLpid;
import com.zennoro.inform.data.base.TPDOverallState;
import com.zennoro.inform.data.federation.v2.TPDFederationPeerLinkV2;
import com.zennoro.inform.data.federation.v2.TPDFederationPortV2;
import com.zennoro.inform.data.util.TPDCollectionUtil;
import com.zennoro.inform.util.TPDI18N;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.StringUtils;

@JsonDeserialize(builder = TPDFederationPeerLink.Builder.class)
public class TPDFederationPeerLink extends TPDBaseObject implements Immutable
{
  private static final long serialVersionUID = 1L;

  private final String srcArrayUID;
  private final String dstArrayUID;
  private final String oiuHostPortName;
  /**
   * Holds the lpid's toString text or null; getHostPort and getPeerPort parse it back through
   * toPortLpid.
   */
  private final String hostPort;
  private final String peerPort;
  private final ImmutableList<TPDFederationPort> virtualPorts;
  private final TPDFederationStatus stateDescription;
  /**
   * Set directly, copied from a V2 link, or turned on by the five-argument init when it is given a
   * non-empty OIU host port name.
   */
  private final boolean non3parPeerLink;

  TPDFederationPeerLink(Builder builder)
  {
    super(builder);
    this.srcArrayUID = builder.srcArrayUID;
    this.dstArrayUID = builder.dstArrayUID;
    this.oiuHostPortName = builder.oiuHostPortName;

    // A null lpid stays null instead of becoming text, so getHostPort returns null for it too.
    if (builder.hostPort == null)
      this.hostPort = null;
    else
      this.hostPort = builder.hostPort.toString();

    if (builder.peerPort == null)
      this.peerPort = null;
    else
      this.peerPort = builder.peerPort.toString();

    this.virtualPorts = unmodifiable(builder.virtualPorts);
    this.stateDescription = builder.stateDescription;
    this.non3parPeerLink = builder.non3parPeerLink;
  }

  public static Builder newBuilder()
  {
    return new Builder();
  }

  public static Builder newBuilder(@Nonnull TPDFederationPeerLink copy)
  {
    return new Builder(copy);
  }

  public String getSrcArrayUID()
  {
    return srcArrayUID;
  }

  public String getDstArrayUID()
  {
    return dstArrayUID;
  }

  /**
   * Parses the stored text on each call through toPortLpid, which handles null, empty and the
   * invalid NSP marker.
   */
  public TPDLpid getHostPort()
  {
    return toPortLpid(hostPort);
  }

  public TPDLpid getPeerPort()
  {
    return toPortLpid(peerPort);
  }

  public List<TPDFederationPort> getVirtualPorts()
  {
    return virtualPorts;
  }

  public boolean isNon3parPeerLink()
  {
    return non3parPeerLink;
  }

  public TPDFederationStatus getStateDescription()
  {
    return stateDescription;
  }

  public String getOiuHostPortName()
  {
    return oiuHostPortName;
  }

  /**
   * Hashes the same four fields that equals compares, so equal links always get the same hash;
   * state, virtual ports and the OIU fields do not affect it.
   */
  @Override
  public int hashCode()
  {
    return Objects.hash(srcArrayUID, dstArrayUID, hostPort, peerPort);
  }

  /**
   * Two links are equal when both array UIDs and both port texts match, with null matching null
   * through StringUtils.equals; for example, the same link polled twice with different states is
   * still equal.
   */
  @Override
  public boolean equals(Object obj)
  {
    if (null == obj)
      return false;

    if (!(obj instanceof TPDFederationPeerLink))
      return false;

    final TPDFederationPeerLink other = (TPDFederationPeerLink) obj;

    if (!StringUtils.equals(srcArrayUID, other.srcArrayUID))
      return false;

    if (!StringUtils.equals(dstArrayUID, other.dstArrayUID))
      return false;

    if (!StringUtils.equals(hostPort, other.hostPort))
      return false;

    if (!StringUtils.equals(peerPort, other.peerPort))
      return false;

    return true;
  }

  /**
   * Matches only when the base properties are equal, the identity fields checked by equals are
   * equal, and the state, virtual ports, OIU name and non-3PAR flag are equal too.
   */
  @Override
  public boolean equalProperties(Object obj)
  {
    // Calling equals first checks identity and also confirms that obj is a TPDFederationPeerLink,
    // so the cast below cannot fail.
    if (!super.equalProperties(obj) || !this.equals(obj))
      return false;

    final TPDFederationPeerLink other = (TPDFederationPeerLink) obj;
    return Objects.equals(stateDescription, other.stateDescription)
        && equalPorts(virtualPorts, other.virtualPorts)
        && StringUtils.equals(oiuHostPortName, other.oiuHostPortName)
        && non3parPeerLink == other.non3parPeerLink;
  }

  /**
   * TPDFederationPort has no equals and each poll builds new ports, so the lists are compared
   * port by port, in order, on the port's values.
   */
  private static boolean equalPorts(List<TPDFederationPort> one, List<TPDFederationPort> two)
  {
    // A size mismatch ends the check before any indexing. With equal sizes the ports are compared
    // by position, so the lists [A, B] and [B, A] count as different.
    if (one.size() != two.size())
      return false;
    for (int i = 0; i < one.size(); i++)
    {
      final TPDFederationPort a = one.get(i);
      final TPDFederationPort b = two.get(i);
      // Lpids are compared with Objects.equals, text with StringUtils.equals so that two nulls
      // match, and the two enum states by reference.
      if (!Objects.equals(a.getPortLpid(), b.getPortLpid()) || !StringUtils.equals(a.getPortWWN(), b.getPortWWN())
          || !StringUtils.equals(a.getPortName(), b.getPortName())
          || a.getStateDescription() != b.getStateDescription() || a.getOverallState() != b.getOverallState())
        return false;
    }
    return true;
  }

  /**
   * Used by both port getters; StringUtils.isEmpty covers both null and "", so either one gives
   * null.
   */
  private TPDLpid toPortLpid(String lpId)
  {
    if (StringUtils.isEmpty(lpId))
      return null;

    // The invalid NSP marker maps to an all-zero lpid
    if (lpId.equals(TPDI18N.INVALID_NSP()))
      return TPDLpid.build(0L, 0L, 0L);

    // Any other text is parsed by TPDLpid.buildFrom, which reverses the toString the constructor
    // stored.
    return TPDLpid.buildFrom(lpId);
  }

  /**
   * The self type T lets calls chain from subclasses, with each setter casting this to T; Jackson
   * uses the set-prefixed methods and then build.
   */
  @JsonPOJOBuilder(withPrefix = "set")
  public static class Builder<T extends Builder> extends TPDBaseObject.Builder<Builder>
  {
    private String srcArrayUID = null;
    private String dstArrayUID = null;
    private String oiuHostPortName = null;
    private TPDLpid hostPort = null;
    private TPDLpid peerPort = null;
    private List<TPDFederationPort> virtualPorts = null;
    private TPDFederationStatus stateDescription = null;
    /**
     * Starts false, so a link built without any OIU host port name is not flagged.
     */
    private boolean non3parPeerLink = false;

    public Builder()
    {
    }

    /**
     * The port lpids are read back through the getters, turning the stored text into TPDLpid
     * values again. The virtual ports go into a new ArrayList so the builder holds its own list,
     * not the source link's list.
     */
    public Builder(TPDFederationPeerLink copy)
    {
      super(copy);
      this.srcArrayUID = copy.srcArrayUID;
      this.dstArrayUID = copy.dstArrayUID;
      this.hostPort = copy.getHostPort();
      this.peerPort = copy.getPeerPort();
      this.oiuHostPortName = copy.oiuHostPortName;
      this.non3parPeerLink = copy.non3parPeerLink;
      this.virtualPorts = new ArrayList<>(copy.virtualPorts);
      this.stateDescription = copy.stateDescription;
    }

    @Nonnull
    public TPDFederationPeerLink build()
    {
      return new TPDFederationPeerLink(this);
    }

    /**
     * Sets only the four identity fields; every other field keeps its current builder value.
     */
    @Nonnull
    public T init(String srcArrayUID, String dstArrayUID, TPDLpid hostPort, TPDLpid peerPort)
    {
      this.srcArrayUID = srcArrayUID;
      this.dstArrayUID = dstArrayUID;
      this.hostPort = hostPort;
      this.peerPort = peerPort;
      return (T) this;
    }

    @Nonnull
    public T init(String srcArrayUID, String dstArrayUID, TPDLpid hostPort, TPDLpid peerPort, String oiuHostPortName)
    {
      init(srcArrayUID, dstArrayUID, hostPort, peerPort);
      this.oiuHostPortName = oiuHostPortName;
      // The flag is only turned on here, never off: a null or empty name leaves non3parPeerLink as
      // it was, so a builder copied from a flagged link stays flagged.
      if (StringUtils.isNotEmpty(this.oiuHostPortName))
        this.non3parPeerLink = true;
      return (T) this;
    }

    @Nonnull
    public T init(@Nonnull TPDFederationPeerLinkV2 v2)
    {
      // The base properties are copied first through setBaseProperties, then the link fields.
      setBaseProperties(v2);
      this.srcArrayUID = v2.getSrcArrayUID();
      this.dstArrayUID = v2.getDstArrayUID();
      this.hostPort = v2.getHostPort();
      this.peerPort = v2.getPeerPort();
      this.oiuHostPortName = v2.getOiuHostPortName();
      this.non3parPeerLink = v2.isNon3parPeerLink();
      // Each V2 virtual port is converted through its own TPDFederationPort builder, in order, so
      // the new list has the same size and order as the V2 list.
      this.virtualPorts = new ArrayList<>(v2.getVirtualPorts().size());
      for (TPDFederationPortV2 virtualPort : v2.getVirtualPorts())
        this.virtualPorts.add(TPDFederationPort.newBuilder().init(virtualPort).build());
      this.stateDescription = v2.getStateDescription();
      return (T) this;
    }

    @Nonnull
    public T setSrcArrayUID(String srcArrayUID)
    {
      this.srcArrayUID = srcArrayUID;
      return (T) this;
    }

    @Nonnull
    public T setDstArrayUID(String dstArrayUID)
    {
      this.dstArrayUID = dstArrayUID;
      return (T) this;
    }

    @Nonnull
    public T setHostPort(TPDLpid hostPort)
    {
      this.hostPort = hostPort;
      return (T) this;
    }

    @Nonnull
    public T setPeerPort(TPDLpid peerPort)
    {
      this.peerPort = peerPort;
      return (T) this;
    }

    @Nonnull
    public T setVirtualPorts(List<TPDFederationPort> virtualPorts)
    {
      this.virtualPorts = virtualPorts;
      return (T) this;
    }

    @Nonnull
    public T setNon3parPeerLink(boolean non3parPeerLink)
    {
      this.non3parPeerLink = non3parPeerLink;
      return (T) this;
    }

    @Nonnull
    public T setStateDescription(TPDFederationStatus stateDescription)
    {
      this.stateDescription = stateDescription;
      return (T) this;
    }

    /**
     * Resets the link's own state and each virtual port's state. The ports are immutable, so each
     * one is rebuilt; a null or empty port list is left as it is.
     */
    @Nonnull
    public T clearState()
    {
      // overallState is the field inherited from the base builder, and UNKNOWN matches what a
      // fresh port builder uses.
      overallState = TPDOverallState.UNKNOWN;
      stateDescription = null;

      if (!TPDCollectionUtil.nullOrEmpty(virtualPorts)) {
        List<TPDFederationPort> updatedVirtualPorts = new ArrayList<>(virtualPorts.size());
        for (TPDFederationPort virtualPort : virtualPorts)
          updatedVirtualPorts.add(TPDFederationPort.newBuilder(virtualPort).clearState().build());
        virtualPorts = updatedVirtualPorts;
      }

      return (T) this;
    }

    @Nonnull
    public T setOiuHostPortName(String oiuHostPortName)
    {
      this.oiuHostPortName = oiuHostPortName;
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

    /**
     * Copies every base field from the V2 object onto this builder; the created calendar goes
     * through TPDCalendar.create, while the modified value is set as it is.
     */
    private void setBaseProperties(@Nonnull TPDBaseObject base)
    {
      setUID(base.getUID());
      setParentUID(base.getParentUID());
      setArrayUID(base.getArrayUID());
      setName(base.getName());
      setArrayName(base.getArrayName());
      setDomain(base.getDomain());
      setDomainAllowed(base.isDomainAllowed());
      setOverallState(base.getOverallState());
      setAtlasCreated(TPDCalendar.create(base.getAtlasCreated()));
      setAtlasModified(base.getAtlasModified());
    }
  }
}
