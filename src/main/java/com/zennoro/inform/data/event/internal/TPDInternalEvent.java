/*
 * Collects the component IDs touched by one internal event into three sets (ADD, REMOVE, MODIFY),
 * stamped with a random ID and a creation time and optionally linked to the refresh event that
 * started it. Every public add overload ends in the private add(TPDComponentID, CompClassType),
 * which keeps the sets consistent, so callers cannot bypass its rules. Consumers read the sets
 * with get, getNames, getIDs and getCount, or take them with remove(CompClassType). Whoever set
 * finishedLatch can wait on it until markDone is called.
 */
package com.zennoro.inform.data.event.internal;

import com.zennoro.inform.comm.tcl.event.TPDRefreshEvent;

import java.math.BigInteger;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CountDownLatch;

public class TPDInternalEvent {

  public static enum CompClassType {
    UNKNOWN, ADD, REMOVE,
    MODIFY
  };

  private TPDEventComponentType                    compType               = TPDEventComponentType.UNKNOWN;

  private ConcurrentMap<CompClassType, Set<TPDComponentID>> componentsMap;

  private String                                   eventUID;

  private TPDRefreshEvent                          initiatingRefreshEvent;

  private Date                                     createDate;

  private long                                     handledAt;

	/**
	 * Counts down the latch only if one was assigned, but records handledAt in either case.
	 */
	public void markDone() {
    if(finishedLatch != null) {
      finishedLatch.countDown();
    }
    this.handledAt = System.currentTimeMillis();
  }

  public CountDownLatch                            finishedLatch;

  public TPDInternalEvent(TPDEventComponentType compType) {
    this(compType, null);
  }

  public TPDInternalEvent(TPDEventComponentType compType, TPDRefreshEvent currentRefreshEvent) {
    this.compType = compType;
    // Builds 130 random bits and prints them in base 32, giving at most 26 characters.
    this.eventUID = new BigInteger(130, new Random()).toString(32);
    this.createDate = new Date();
    this.initiatingRefreshEvent = currentRefreshEvent;

    // Fills all three keys up front so that get, getCount and isEmpty find a set for ADD, REMOVE
    // and MODIFY. UNKNOWN gets no entry, so get(UNKNOWN) returns null.
    componentsMap = new ConcurrentHashMap<CompClassType, Set<TPDComponentID>>();
    Set<TPDComponentID> add = new HashSet<TPDComponentID>();
    componentsMap.put(CompClassType.ADD, add);
    Set<TPDComponentID> remove = new HashSet<TPDComponentID>();
    componentsMap.put(CompClassType.REMOVE, remove);
    Set<TPDComponentID> modify = new HashSet<TPDComponentID>();
    componentsMap.put(CompClassType.MODIFY, modify);
  }

  public TPDRefreshEvent getInitiatingRefreshEvent() {
    return this.initiatingRefreshEvent;
  }

  public String getEventUID() {
    return eventUID;
  }

  public Date getCreateDate() {
    return createDate;
  }

  public void add(long id, String name, CompClassType classType) {
    add(new TPDComponentID(id, name), classType);
  }

  public void add(long id, CompClassType classType) {
    add(id, null, classType);
  }

  public void add(String name, CompClassType classType) {
    // An id of -1 marks a name-only component, and getIDs skips it.
    add(-1, name, classType);
  }

  public void add(Collection<TPDComponentID> compIDs, CompClassType classType) {
    for (TPDComponentID compID : compIDs) {
      // Each element goes through the reconciling add, so merge order within the collection can
      // matter.
      add(compID.copy(), classType);
    }
  }

  /**
   * Merges in the order ADD, REMOVE, MODIFY. As a result, a MODIFY from other for an ID already in
   * ADD or REMOVE here (or just merged) is dropped.
   */
  public void add(TPDInternalEvent other) {
    add(other.get(CompClassType.ADD), CompClassType.ADD);
    add(other.get(CompClassType.REMOVE), CompClassType.REMOVE);
    add(other.get(CompClassType.MODIFY), CompClassType.MODIFY);
  }

  public Set<TPDComponentID> get(CompClassType classType) {
    return componentsMap.get(classType);
  }

  public TPDEventComponentType getCompType() {
    return compType;
  }

  /**
   * Puts a fresh empty set back so the key stays present for the other methods. The returned set
   * is the old one and is no longer held by this event.
   */
  public Set<TPDComponentID> remove(CompClassType classType) {
    Set<TPDComponentID> removed = componentsMap.remove(classType);
    componentsMap.put(classType, new HashSet<TPDComponentID>());
    return removed;
  }

  public void remove(List<TPDComponentID> compIDs, CompClassType classType) {
    // Plain removal with no reconciliation across the other sets.
    componentsMap.get(classType).removeAll(compIDs);
  }

  public boolean isEmpty() {
    return componentsMap.get(CompClassType.ADD).isEmpty()
        && componentsMap.get(CompClassType.MODIFY).isEmpty()
        && componentsMap.get(CompClassType.REMOVE).isEmpty();
  }

  public int getCount(CompClassType classType) {
    return componentsMap.get(classType).size();
  }

  public Set<String> getNames(CompClassType classType) {
    Set<String> names = new HashSet<String>();
    Set<TPDComponentID> components = componentsMap.get(classType);
    for (TPDComponentID component : components) {
      // Components added by id only have a null name and are left out.
      if (component.getName() != null) {
        names.add(component.getName());
      }
    }
    return names;
  }

  public Set<Long> getIDs(CompClassType classType) {
    Set<Long> ids = new HashSet<Long>();
    Set<TPDComponentID> components = componentsMap.get(classType);
    for (TPDComponentID component : components) {
      if (component.getId() != -1) {
        ids.add(component.getId());
      }
    }
    return ids;
  }

  public String toString() {
    StringBuilder buf = new StringBuilder();
    buf.append("Internal Event Type = " + compType.toString());
    buf.append(toStringSummary());
    return buf.toString();
  }

  public String toStringSummary() {
    StringBuilder buf = new StringBuilder();
    if (componentsMap != null) {
      for (Map.Entry<CompClassType, Set<TPDComponentID>> entry : componentsMap.entrySet()) {
        buf.append("{").append(entry.getKey().toString());
        for (TPDComponentID compID : entry.getValue()) {
          buf.append("[").append(compID.toString()).append("]");
        }
        buf.append("}");
      }
    }
    return buf.toString();
  }

  /**
   * Example: MODIFY x then ADD x leaves x only in ADD, while ADD x then MODIFY x ignores the
   * MODIFY. ADD and REMOVE never clear each other, so one ID can sit in both.
   */
  private void add(TPDComponentID compID, CompClassType classType) {
    if (classType == CompClassType.ADD) {
      Set<TPDComponentID> modify = componentsMap.get(CompClassType.MODIFY);
      if (modify.contains(compID)) {
        modify.remove(compID);
      }
    } else if (classType == CompClassType.REMOVE) {
      Set<TPDComponentID> modify = componentsMap.get(CompClassType.MODIFY);
      if (modify.contains(compID)) {
        modify.remove(compID);
      }
    } else if (classType == CompClassType.MODIFY) {
      Set<TPDComponentID> remove = componentsMap.get(CompClassType.REMOVE);
      Set<TPDComponentID> add = componentsMap.get(CompClassType.ADD);
      if (remove.contains(compID) || add.contains(compID)) {
        return;
      }
    }

    componentsMap.get(classType).add(compID);
  }
}
