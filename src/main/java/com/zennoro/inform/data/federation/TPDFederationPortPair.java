/*
 * Each constructor fills one pair of port fields, sets the other pair to null, and sets isOIU to
 * show which pair is in use. The UID, array fields and name all come from the first port; the name
 * joins both port names with a comma.
 */
package com.zennoro.inform.data.federation;

import com.zennoro.inform.data.base.TPDNoStateNoIdBaseObject;
import com.zennoro.inform.data.oiu.OIUPort;
import com.zennoro.inform.data.port.TPDPort;

/**
 * A pair of ports, either two TPD ports or two OIU ports.
 */
public class TPDFederationPortPair extends TPDNoStateNoIdBaseObject
{
  private static final long serialVersionUID = 1L;

  private boolean isOIU = false;

  private TPDPort port = null;
  private TPDPort pairedPort = null;

  private OIUPort portOIU = null;
  private OIUPort pairedPortOIU = null;

  public TPDFederationPortPair(TPDPort port, TPDPort pairedPort)
  {
    this.UID = port.getUID();
    this.name = port.getName() + ", " + pairedPort.getName();
    this.port = port;
    this.pairedPort = pairedPort;
    this.portOIU = null;
    this.pairedPortOIU = null;
    this.arrayUID = port.getArrayUID();
    this.arrayName = port.getArrayName();
    this.isOIU = false;
  }

  /**
   * For OIU ports the UID is the first port's WWN, and the array UID and array name come from its
   * node WWN and node name.
   */
  public TPDFederationPortPair(OIUPort port, OIUPort pairedPort)
  {
    this.UID = port.getPortWWN();
    this.name = port.getName() + ", " + pairedPort.getName();
    this.port = null;
    this.pairedPort = null;
    this.portOIU = port;
    this.pairedPortOIU = pairedPort;
    this.arrayUID = port.getNodeWWN();
    this.arrayName = port.getNodeName();
    this.isOIU = true;
  }

  public TPDPort getPort()
  {
    return port;
  }

  public TPDPort getPairedPort()
  {
    return pairedPort;
  }

  public OIUPort getOIUPort()
  {
    return portOIU;
  }

  public OIUPort getOIUPairedPort()
  {
    return pairedPortOIU;
  }

  public boolean isOIUType()
  {
    return isOIU;
  }
}
