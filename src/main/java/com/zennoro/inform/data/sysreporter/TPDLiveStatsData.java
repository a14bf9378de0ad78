/*
 * Extends the live sampler data with one sample's results: a list of per-object values, one
 * aggregated value, and lists of object names added and removed. It is a plain holder; every field
 * is null until its setter runs.
 */
package com.zennoro.inform.data.sysreporter;

import com.zennoro.inform.data.base.TPDBaseObject;

import java.util.List;

public class TPDLiveStatsData extends TPDLiveSamplerData {
  private static final long    serialVersionUID = 7801000993135068034L;
  /**
   * Setters store the given lists as they are, without copying, so the caller and this object
   * share them.
   */
  private List<TPDBaseObject>  individualData;
  private TPDBaseObject        aggregatedData;
  private List<String>         objectsAdded;
  private List<String>         objectsRemoved;
  public List<TPDBaseObject> getIndividualData() {
    return individualData;
  }
  public void setIndividualData(List<TPDBaseObject> individualData) {
    this.individualData = individualData;
  }
  public TPDBaseObject getAggregatedData() {
    return aggregatedData;
  }
  public void setAggregatedData(TPDBaseObject aggregatedData) {
    this.aggregatedData = aggregatedData;
  }
  public List<String> getObjectsAdded() {
    return objectsAdded;
  }
  public void setObjectsAdded(List<String> objectsAdded) {
    this.objectsAdded = objectsAdded;
  }
  public List<String> getObjectsRemoved() {
    return objectsRemoved;
  }
  public void setObjectsRemoved(List<String> objectsRemoved) {
    this.objectsRemoved = objectsRemoved;
  }
}
