/*
 * Holds a port type, connected-device value and speed set by the constructor, plus a count that
 * starts at 0. All four fields are package-private, so code in this package can change them
 * directly, while the getters only read them.
 */
package com.zennoro.inform.data.node;

import com.zennoro.inform.data.base.TPDXlatType;
import com.zennoro.inform.data.port.TPDPortType;

public class TPDPortsCountByTypes {
  // maintain the types during creation
  TPDPortType type = null;

  TPDXlatType deviceConnected = null;

  TPDXlatType speed = null;

  // modified at runtime
  int count = 0;

  public TPDPortsCountByTypes(TPDPortType type, TPDXlatType deviceConnected, TPDXlatType speed) {
    this.type = type;
    this.deviceConnected = deviceConnected;
    this.speed = speed;
  }

  public TPDPortType getType() {
    return type;
  }

  public TPDXlatType getDeviceConnected() {
    return deviceConnected;
  }

  public TPDXlatType getSpeed() {
    return speed;
  }

  public int getCount() {
    return count;
  }

}
