/*
 * Holds the attributes of one physical memory module: slot, size, cache type, latency, vendor
 * codes and riser, each set and read through plain accessors. Fields start as -1, null or
 * TPDCacheType.UNKNOWN until a setter runs. equalProperties compares the inherited properties
 * first and then every field declared here, so two instances match only if all of them agree. The
 * numeric ID and overall state accessors inherited from TPDMfgObject are overridden to throw, so
 * callers must not use them on this type.
 */
package com.zennoro.inform.data.node;

import com.zennoro.inform.data.base.TPDMfgObject;
import com.zennoro.inform.data.base.TPDOverallState;
import com.zennoro.inform.data.base.TPDXlatType;
import com.zennoro.inform.data.util.TPDCompareUtil;

import org.apache.commons.lang3.StringUtils;

public class TPDPhysicalMemory extends TPDMfgObject {
  private static final long serialVersionUID = 1L;

  /**
   * Stays -1 until setSlot runs; it is kept alongside slotStr, and the two are set and compared
   * independently of each other.
   */
  private short slot = -1;

  private String slotStr = null;

  private String slotID = null;

  /**
   * Starts at -1 and keeps it until setSize runs; equalProperties compares it by value, so two
   * unset sizes match.
   */
  private long size = -1;

  private TPDCacheType cacheType = TPDCacheType.UNKNOWN;

  private String casLatency = null;

  private String jedecID = null;

  private String revision = null;

  private TPDXlatType type = null;

  private String riser = null;

  public TPDPhysicalMemory() {
    super();
  }

  public TPDPhysicalMemory(String UID, String parentUID) {
    super(UID, parentUID);
  }

  public void setSlotStr(String slot) {
    this.slotStr = slot;
  }

  public void setSlot(short slot) {
    this.slot = slot;
  }

  public void setSlotID(String slotID) {
    this.slotID = slotID;
  }

  public void setSize(long size) {
    this.size = size;
  }

  public void setCacheType(TPDCacheType cacheType) {
    this.cacheType = cacheType;
  }

  public void setCASLatency(String casLatency) {
    this.casLatency = casLatency;
  }

  public void setJedecID(String jedecID) {
    this.jedecID = jedecID;
  }

  public void setRevision(String revision) {
    this.revision = revision;
  }

  public void setType(TPDXlatType type) {
    this.type = type;
  }

  public void setRiser(String riser) {
    this.riser = riser;
  }

  /**
   * Throws RuntimeException on every call, as do setID, getOverallState and getID below, so
   * generic code reaching these through TPDMfgObject fails at run time.
   */
  @Override
  public void setOverallState(TPDOverallState overallState) {
    throw new RuntimeException("Not Supported");
  }

  @Override
  public void setID(long id) {
    throw new RuntimeException("Not Supported");
  }

  public String getSlotStr() {
    return this.slotStr;
  }

  public short getSlot() {
    return this.slot;
  }

  public String getSlotID() {
    return this.slotID;
  }

  public long getSize() {
    return this.size;
  }

  public TPDCacheType getCacheType() {
    return this.cacheType;
  }

  public String getCASLatency() {
    return this.casLatency;
  }

  public String getJedecID() {
    return this.jedecID;
  }

  public String getRevision() {
    return this.revision;
  }

  public TPDXlatType getType() {
    return this.type;
  }

  public String getRiser() {
    return this.riser;
  }

  @Override
  public TPDOverallState getOverallState() {
    throw new RuntimeException("Not Supported");
  }

  @Override
  public long getID() {
    throw new RuntimeException("Not Supported");
  }

  @Override
  public boolean equalProperties(Object obj) {
    // A null or non-TPDPhysicalMemory argument returns false before any field is read, so the cast
    // below cannot fail.
    if (obj == null)
      return false;
    if (!(obj instanceof TPDPhysicalMemory)) {
      return false;
    }

    // super
    if (!super.equalProperties(obj)) {
      return false;
    }

    TPDPhysicalMemory other = (TPDPhysicalMemory) obj;

    // StringUtils.equals treats two nulls as equal and null against non-null as different, so
    // string fields left unset on both sides still match.
    if (!StringUtils.equals(slotStr, other.slotStr)) {
      return false;
    }

    if (slot != other.slot) {
      return false;
    }

    if (!StringUtils.equals(slotID, other.slotID)) {
      return false;
    }

    if (size != other.size) {
      return false;
    }

    // Enum constants are singletons, so comparing by identity is exact.
    if (cacheType != other.cacheType) {
      return false;
    }

    if (!StringUtils.equals(casLatency, other.casLatency)) {
      return false;
    }

    if (!StringUtils.equals(jedecID, other.jedecID)) {
      return false;
    }

    if (!StringUtils.equals(revision, other.revision)) {
      return false;
    }

    if (!TPDCompareUtil.equalProperties(type, other.type)) {
      return false;
    }

    if (!StringUtils.equals(riser, other.riser)) {
      return false;
    }

    return true;
  }
}
