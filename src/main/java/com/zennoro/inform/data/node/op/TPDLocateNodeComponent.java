/*
 * Extends the node locate request with a component id, which, unlike the timer and node id, can be
 * changed after construction through setComponentId.
 */
package com.zennoro.inform.data.node.op;

public class TPDLocateNodeComponent extends TPDLocateNode {
  private long compId = 0;

  public TPDLocateNodeComponent(int timer, long nodeId, long componentId) {
    super(timer, nodeId);
    this.compId = componentId;
  }

  public long getComponentId() {
    return this.compId;
  }

  public void setComponentId(long compId) {
    this.compId = compId;
  }
}
