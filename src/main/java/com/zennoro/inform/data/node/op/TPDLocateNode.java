/*
 * Carries a locate request for a node: the node id goes to TPDBaseOpID and the timer is kept here.
 */
package com.zennoro.inform.data.node.op;

import com.zennoro.inform.data.base.op.TPDBaseOpID;

public class TPDLocateNode extends TPDBaseOpID {
  private int timer = -1;

  public TPDLocateNode(int timer, long nodeId) {
    super(nodeId);
    this.timer = timer;
  }

  public int getTimer() {
    return this.timer;
  }
}
