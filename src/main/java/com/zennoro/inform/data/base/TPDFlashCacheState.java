/*
 * Holds the Flash Cache setup of one array: a system config, per-node, per-volume and
 * per-volume-set config lists, and a RAID type. init derives identifiers from the array UID and
 * stamps them on the system config, so it only affects a system config that was set before init
 * runs. Getters substitute defaults for unset fields. equalProperties compares the config lists as
 * unordered collections, using each element's equalProperties.
 */
package com.zennoro.inform.data.base;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.zennoro.inform.data.array.TPDFlashCacheNodeConfig;
import com.zennoro.inform.data.array.TPDFlashCacheVvConfig;
import com.zennoro.inform.data.array.TPDFlashCacheVvSetConfig;
import com.zennoro.inform.util.TPDUtil;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Defines the state of the Flash Cache feature enabled for this array.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "@class")
public class TPDFlashCacheState extends TPDBaseObject implements TPDUpdateable {
  private static final long serialVersionUID = -6409799744381051385L;

  private TPDFlashCacheSysConfig sysConfig;
  private List<TPDFlashCacheNodeConfig> nodeConfigs;
  private List<TPDFlashCacheVvConfig> vvConfigs;
  private List<TPDFlashCacheVvSetConfig> vvSetConfigs;
  private TPDFlashCacheRaid raidType = TPDFlashCacheRaid.RAID_UNKNOWN;

  public void init(final String arrayUID, final String arrayName) {
    super.setArrayName(arrayName);
    super.setArrayUID(arrayUID);
    super.setParentUID(arrayUID);
    // The UID is the array UID with -afc appended, and the system config UID extends that with
    // -sysconfig; for example, A1 gives A1-afc and A1-afc-sysconfig.
    super.setUID(arrayUID + "-afc");
    super.setName(arrayName);
    if (getSysConfig() != null) {
      getSysConfig().setArrayUID(arrayUID);
      getSysConfig().setParentUID(getUID());
      getSysConfig().setUID(getUID() + "-sysconfig");
    }
  }

  /**
   * Returns the enabled status of the flash cache.
   *
   * @return TPDFlashCacheStatus
   */
  public TPDFlashCacheStatus getStatus() {
    return getSysConfig().getStatus();
  }

  /**
   * Gets the policy that is set on the array.
   *
   * @return TPDFlashCachePolicy
   */
  public TPDFlashCachePolicy getSysPolicy() {
    return getSysConfig().getPolicy();
  }

  /**
   * Gets the mode that the array's Flash Cache feature is configured.
   *
   * @return TPDFlashCacheMode
   */
  public TPDFlashCacheMode getConfiguredMode() {
    // Both NOT_CONFIGURED and UNKNOWN status count as not configured. Otherwise the simulation
    // flag chooses SIMULATION over STANDARD.
    if (getStatus().equals(TPDFlashCacheStatus.NOT_CONFIGURED) || getStatus().equals(TPDFlashCacheStatus.UNKNOWN)) {
      return TPDFlashCacheMode.NOT_CONFIGURED;
    } else if (getSysConfig().isSimulation()) {
      return TPDFlashCacheMode.SIMULATION;
    } else {
      return TPDFlashCacheMode.STANDARD;
    }
  }

  public TPDFlashCacheSysConfig getSysConfig() {
    // When no system config is set, each call returns a new default object and changes to it are
    // not kept; status, policy, mode and size all read through here.
    return sysConfig != null ? sysConfig : new TPDFlashCacheSysConfig();
  }

  public void setSysConfig(final TPDFlashCacheSysConfig sysConfig) {
    this.sysConfig = sysConfig;
  }

  public List<TPDFlashCacheNodeConfig> getNodeConfigs() {
    // An unset list reads as an empty immutable list, so callers must use the setter rather than
    // add to the returned list.
    return nodeConfigs != null ? nodeConfigs : Collections.emptyList();
  }

  public void setNodeConfigs(final List<TPDFlashCacheNodeConfig> nodeConfigs) {
    this.nodeConfigs = nodeConfigs;
  }

  public List<TPDFlashCacheVvSetConfig> getVvSetConfigs() {
    return vvSetConfigs != null ? vvSetConfigs : Collections.emptyList();
  }

  public void setVvSetConfigs(final List<TPDFlashCacheVvSetConfig> vvSetConfigs) {
    this.vvSetConfigs = vvSetConfigs;
  }

  public List<TPDFlashCacheVvConfig> getVvConfigs() {
    return vvConfigs != null ? vvConfigs : Collections.emptyList();
  }

  public void setVvConfigs(final List<TPDFlashCacheVvConfig> vvConfigs) {
    this.vvConfigs = vvConfigs;
  }

  public long getFlashCacheSizeInGiB() {
    // Integer division truncates, so 1536 MiB reports as 1 GiB.
    return getSysConfig().getSizeInMiB() / 1024;
  }

  public TPDFlashCacheRaid getRaidType() {
    return raidType;
  }

  public void setRaidType(final TPDFlashCacheRaid raidType) {
    this.raidType = raidType;
  }

  @Override
  public boolean equalProperties(final Object obj) {
    if (obj instanceof TPDFlashCacheState) {
      final TPDFlashCacheState other = (TPDFlashCacheState) obj;
      // The system configs are compared on the stored field rather than the getter default,
      // raidType must be non-null, and name is the field inherited from the base class.
      return TPDUtil.nullEquals(sysConfig, other.sysConfig) &&
          this.raidType.equals(other.raidType) &&
          StringUtils.equals(this.name, other.name) &&
          configsEquivalent(this.nodeConfigs, other.nodeConfigs) &&
          configsEquivalent(this.vvConfigs, other.vvConfigs) &&
          configsEquivalent(this.vvSetConfigs, other.vvSetConfigs);
    }
    return false;
  }

  private static <T> boolean configsEquivalent(final List<T> my, final List<T> other) {
    // empty or both not set
    if ((my == null || my.isEmpty()) && (other == null || other.isEmpty())) {
      return true;
    }
    // only one of these is empty
    if (my == null || my.isEmpty() || other == null || other.isEmpty()) {
      return false;
    }
    // none of these are empty
    if (my.size() != other.size()) {
      return false;
    }
    // Equal size plus containment in both directions treats the lists as unordered; with
    // duplicates, [a, a, b] and [a, b, b] still count as equivalent.
    if (!ListAContainsB(my, other)) {
      return false;
    }
    if (!ListAContainsB(other, my)) {
      return false;
    }

    return true;
  }

  private static <T> boolean ListAContainsB(final List<T> my, final List<T> other) {
    for (final T myEl : my) {
      boolean match = false;
      for (final T otherEl : other) {
        // Every element must implement TPDUpdateable, or the cast throws ClassCastException. The
        // inner search stops at the first element that matches.
        if (((TPDUpdateable) myEl).equalProperties(otherEl)) {
          match = true;
          break;
        }
      }
      if (!match) {
        return false;
      }
    }
    return true;
  }
}
