/*
 * Collects, for one array and one notification type, the component UIDs that were added, removed
 * or updated, each grouped by subtype in a Guava HashMultimap. Builders fill it through the set,
 * put and append methods. add merges several notifications of the same type, removeConflicts then
 * prunes UIDs that sit in contradictory sets, and makeCopy can split out a subset of subtypes. The
 * creation time is taken in the constructor. Getters hand back the live multimaps and their
 * per-subtype views, so callers that modify them change this notification.
 */
package com.zennoro.inform.data.notification;

import com.google.common.collect.HashMultimap;
import com.zennoro.inform.data.event.internal.TPDInternalEvent;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Nonnull;

public class TPDUpdateNotification {
  public static final String NO_ARRAY_UID = "NO_ARRAY_UID";

  // mandatory
  private String arrayUID;

  // optional and mutually exclusive
  private final Set<String> clusterUIDs = new HashSet<>();

  private final Set<String> fedClusterUIDs = new HashSet<>();

  private TPDNotificationType type;

  private final Set<String> domainUIDs = new HashSet<>();

  // either one of the following is mandatory
  @Nonnull
  private HashMultimap<TPDNotificationSubType, String> added = HashMultimap.create();

  /**
   * Like added above and updated below, this is never null, and a subtype key exists only while it
   * has at least one UID, because HashMultimap drops keys whose value set becomes empty.
   */
  @Nonnull
  private HashMultimap<TPDNotificationSubType, String> removed = HashMultimap.create();

  @Nonnull
  private HashMultimap<TPDNotificationSubType, String> updated = HashMultimap.create();

  // optional - if empty, implying that the top-level props of the members have changed
  private Map<TPDNotificationSubType, TPDUpdatedMembers> members = new HashMap<>();

  // optionally held to calculate any latency due to processing
  private TPDInternalEvent oldestInitiatingEvent;

  private Date createDate;

  public TPDUpdateNotification(String arrayUID, TPDNotificationType type) {
    this(arrayUID, type, null);
  }

  public TPDUpdateNotification(String arrayUID, TPDNotificationType type, TPDInternalEvent oldestInitiatingEvent) {
    this.arrayUID = arrayUID;
    this.type = type;
    this.oldestInitiatingEvent = oldestInitiatingEvent;
    // Stamped at construction, so a copy made by makeCopy carries its own creation time rather
    // than the original's.
    this.createDate = new Date();
  }

  public Date getCreateDate() {
    return this.createDate;
  }

  public TPDInternalEvent getOldestInitiatingEvent() {
    return oldestInitiatingEvent;
  }

  public void addClusterUID(String clusterUID) {
    this.clusterUIDs.add(clusterUID);
  }

  /**
   * Despite the name, entries are merged into the existing map rather than replacing it;
   * setRemoved and setUpdated behave the same, and a null map throws NullPointerException before
   * anything changes.
   */
  public void setAdded(@Nonnull HashMultimap<TPDNotificationSubType, String> added) {
    Objects.requireNonNull(added);
    this.added.putAll(added);
  }

  /**
   * A null set is ignored, and an empty set adds nothing, so no key is created for the subtype.
   */
  public void putAdded(TPDNotificationSubType subType, Set<String> compUIDs) {
    if (compUIDs != null)
      this.added.putAll(subType, compUIDs);
  }

  public void appendAdded(TPDNotificationSubType subType, String compUID) {
    this.added.put(subType, compUID);
  }

  public void setRemoved(@Nonnull HashMultimap<TPDNotificationSubType, String> removed) {
    Objects.requireNonNull(removed);
    this.removed.putAll(removed);
  }

  public void putRemoved(TPDNotificationSubType subType, Set<String> compUIDs) {
    if (compUIDs != null)
      this.removed.putAll(subType, compUIDs);
  }

  public void appendRemoved(TPDNotificationSubType subType, String compUID) {
    this.removed.put(subType, compUID);
  }

  public void setUpdated(@Nonnull HashMultimap<TPDNotificationSubType, String> updated) {
    Objects.requireNonNull(updated);
    this.updated.putAll(updated);
  }

  public void putUpdated(TPDNotificationSubType subType, Set<String> compUIDs) {
    if (compUIDs != null) {
      this.updated.putAll(subType, compUIDs);
    }
  }

  public void appendUpdated(TPDNotificationSubType subType, String compUID) {
    this.updated.put(subType, compUID);
  }

  public String getArrayUID() {
    return arrayUID;
  }

  public TPDNotificationType getType() {
    return type;
  }

  public boolean isAdded(TPDNotificationSubType subType) {
    return added.containsKey(subType);
  }

  public boolean isUpdated(TPDNotificationSubType subType) {
    return updated.containsKey(subType);
  }

  public boolean isAddedOrRemoved(TPDNotificationSubType subType) {
    return this.added.containsKey(subType) || this.removed.containsKey(subType);
  }

  @Nonnull
  public HashMultimap<TPDNotificationSubType, String> getAdded() {
    return this.added;
  }

  @Nonnull
  public HashMultimap<TPDNotificationSubType, String> getRemoved() {
    return this.removed;
  }

  @Nonnull
  public HashMultimap<TPDNotificationSubType, String> getUpdated() {
    return this.updated;
  }

  /**
   * Returns Guava's live view for the subtype: an empty set when it is absent, and writes to it
   * change this notification.
   */
  @Nonnull
  public Set<String> getAdded(TPDNotificationSubType subType) {
    return this.added.get(subType);
  }

  @Nonnull
  public Set<String> getRemoved(TPDNotificationSubType subType) {
    return this.removed.get(subType);
  }

  @Nonnull
  public Set<String> getUpdated(TPDNotificationSubType subType) {
    return this.updated.get(subType);
  }

  /**
   * Only the three UID multimaps count; cluster, domain and member entries do not stop a
   * notification from being empty.
   */
  public boolean isEmpty() {
    return (added.isEmpty() && removed.isEmpty() && updated.isEmpty());
  }

  public boolean contains(TPDNotificationSubType subType) {
    if (added.containsKey(subType) || removed.containsKey(subType) || updated.containsKey(subType))
      return true;
    return false;
  }

  public TPDUpdateNotification makeCopy() {
    return makeCopy(null);
  }

  /**
   * A null list copies every subtype; otherwise only listed subtypes present in the original are
   * copied, so an empty list yields empty maps. Cluster and domain sets are always copied in full,
   * while oldestInitiatingEvent and the TPDUpdatedMembers values are shared by reference.
   */
  public TPDUpdateNotification makeCopy(List<TPDNotificationSubType> subTypes) {
    TPDUpdateNotification copy = new TPDUpdateNotification(this.arrayUID, this.type, this.oldestInitiatingEvent);

    copy.clusterUIDs.addAll(this.clusterUIDs);
    copy.fedClusterUIDs.addAll(this.fedClusterUIDs);

    copy.domainUIDs.addAll(this.domainUIDs);

    copy.added = makeMapCopy(added, subTypes);
    copy.removed = makeMapCopy(removed, subTypes);
    copy.updated = makeMapCopy(updated, subTypes);

    copy.members = makeMembersCopy(members, subTypes);

    return copy;
  }

  // accumulates another notification of the same type into this one
  public void add(TPDUpdateNotification other) {
    // Only the types are compared; this notification keeps its own array UID and initiating event.
    // Multimap merging unions the UID sets per subtype, while a members entry from other replaces
    // any entry this one holds for the same subtype.
    if (this.type != other.type)
      throw new RuntimeException("Must be of the same type");

    this.clusterUIDs.addAll(other.clusterUIDs);
    this.fedClusterUIDs.addAll(other.fedClusterUIDs);

    this.domainUIDs.addAll(other.domainUIDs);

    this.added.putAll(other.added);
    this.removed.putAll(other.removed);
    this.updated.putAll(other.updated);

    this.members.putAll(other.members);
  }

  /**
   * keys() repeats a subtype once per value, and the set collapses those repeats, leaving each
   * subtype that has any added, removed or updated UID.
   */
  public Set<TPDNotificationSubType> getSubTypes() {
    Set<TPDNotificationSubType> subTypes = new HashSet<>();
    addSubTypes(subTypes, added);
    addSubTypes(subTypes, removed);
    addSubTypes(subTypes, updated);

    return subTypes;
  }

  /**
   * Drops UIDs that are removed from "added" and "updated", and UIDs that are added from "updated"
   */
  public void removeConflicts() {
    // The sets from get are live views, so removeAll edits the maps directly and drops a subtype
    // key once its set is empty. Example: added {a,b}, removed {b} and updated {a,b,c} for
    // VOLUME_GENERAL leave added {a} and updated {a,c} after this loop.
    for (TPDNotificationSubType remSubType : removed.keySet()) {
      if (added.containsKey(remSubType)) {
        added.get(remSubType).removeAll(removed.get(remSubType)); // added = remove
      }
      if (updated.containsKey(remSubType)) {
        updated.get(remSubType).removeAll(removed.get(remSubType)); // updated = remove
      }
    }

    // Runs after the first loop, so it uses added already stripped of removed UIDs; in the example
    // above, updated shrinks from {a,c} to {c}, while removed itself is never changed.
    for (TPDNotificationSubType addSubType : added.keySet()) {
      if (updated.containsKey(addSubType)) {
        updated.get(addSubType).removeAll(added.get(addSubType)); // updated = added
      }
    }
  }

  @Override
  public String toString() {
    StringBuilder buf = new StringBuilder();

    buf.append(this.type.toString()).append(": ").append(arrayUID);

    if (this.clusterUIDs.size() > 0) {
      buf.append("\n").append("Clusters: ");
      buf.append(this.clusterUIDs);
    }

    if (this.fedClusterUIDs.size() > 0) {
      buf.append("\n").append("FedClusters: ");
      buf.append(this.fedClusterUIDs);
    }

    if (this.domainUIDs.size() > 0) {
      buf.append("\n").append("Domains: ");
      buf.append(this.domainUIDs);
    }

    // Each section appears only when non-empty, and the helper lists subtypes and UIDs in
    // unspecified hash-set order.
    if (this.added.size() > 0) {
      buf.append("\n").append("Added: ");
      buf.append(toString(this.added));
    }

    if (this.removed.size() > 0) {
      buf.append("\n").append("Removed: ");
      buf.append(toString(this.removed));
    }

    if (this.updated.size() > 0) {
      buf.append("\n").append("Updated: ");
      buf.append(toString(this.updated));
    }

    return buf.toString();
  }

  /**
   * Returns a new set, so a UID removed under several subtypes appears once, and changes by the
   * caller do not reach this notification.
   */
  public Collection<String> getAllRemovedUIDs() {
    Set<String> allUIDs = new HashSet<>();

    allUIDs.addAll(removed.values());

    return allUIDs;
  }

  private void addSubTypes(Set<TPDNotificationSubType> dest, HashMultimap<TPDNotificationSubType, String> src) {
    if (src == null)
      return;

    dest.addAll(src.keys());
  }

  private HashMultimap<TPDNotificationSubType, String> makeMapCopy(HashMultimap<TPDNotificationSubType, String> orig,
      List<TPDNotificationSubType> subTypes) {
    HashMultimap<TPDNotificationSubType, String> copy = HashMultimap.create();

    // The result is always a fresh multimap, so the copy never shares a map with the original,
    // even when the source is null or empty.
    if (orig == null || orig.isEmpty())
      return copy;

    if (subTypes == null) {
      copy.putAll(orig);
    }
    else {
      subTypes.forEach(subType -> {
        if (orig.containsKey(subType)) {
          copy.putAll(subType, orig.get(subType));
        }
      });
    }

    return copy;
  }

  private Map<TPDNotificationSubType, TPDUpdatedMembers> makeMembersCopy(Map<TPDNotificationSubType, TPDUpdatedMembers> orig,
      List<TPDNotificationSubType> subTypes) {
    Map<TPDNotificationSubType, TPDUpdatedMembers> copy = new HashMap<>();

    if (orig == null || orig.isEmpty())
      return copy;

    if (subTypes == null) {
      copy.putAll(orig);
    }
    else {
      subTypes.forEach(subType -> {
        if (orig.containsKey(subType)) {
          copy.put(subType, orig.get(subType));
        }
      });
    }

    return copy;
  }

  private String toString(HashMultimap<TPDNotificationSubType, String> map) {
    StringBuilder buf = new StringBuilder();

    // For a map holding VOLUME_GENERAL with a and b, this yields a newline, a tab line reading
    // VOLUME_GENERAL: a, b, (with a and b in no fixed order), then a closing newline; a null or
    // empty map gives an empty string.
    if (map == null || map.isEmpty())
      return buf.toString();

    buf.append("\n");

    for (TPDNotificationSubType subType : map.keySet()) {
      buf.append("\n\t").append(subType.toString()).append(":");

      Set<String> values = map.get(subType);
      for (String value : values) {
        buf.append(" ").append(value).append(",");
      }
    }

    buf.append("\n");

    return buf.toString();
  }

}
