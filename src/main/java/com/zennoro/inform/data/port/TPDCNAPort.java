package com.zennoro.inform.data.port;

import com.zennoro.inform.data.base.TPDXlatType;
import com.zennoro.inform.data.util.TPDCompareUtil;

import java.math.BigInteger;

/**
 * An FC-over-Ethernet port. It adds WWNs and a connection type to the properties of TPDPort.
 */
public class TPDCNAPort extends TPDPort {

  private static final long serialVersionUID = 1L;

  /**
   * The portWWN of an fc port. 
   */
  private BigInteger     portWWN         = null /* NULL allowed */;
  /**
   * The nodeWWN of an fc port. 
   */
  private BigInteger     nodeWWN         = null /* NULL allowed */;
  /**
   * The connectionType of an fc port. 
   */
  private TPDXlatType    connectionType  = null /* NULL allowed */;

  public TPDCNAPort() {
    super();
  }

  public TPDCNAPort(String uid, String pUid) {
    super(uid, pUid);
  }
 
  /**
   * Setter for the property {@link #portWWN}.
   * 
   * @param portWWN
   *          {@link #portWWN}
   */
  public void setPortWWN(final BigInteger portWWN) {
    this.portWWN = portWWN;
  }

  /**
   * Setter for the property {@link #nodeWWN}.
   * 
   * @param nodeWWN
   *          {@link #nodeWWN}
   */
  public void setNodeWWN(final BigInteger nodeWWN) {
    this.nodeWWN = nodeWWN;
  }


  /**
   * Setter for the property {@link #connectionType}.
   * 
   * @param connectionType
   *          {@link #connectionType}
   */
  public void setConnectionType(final TPDXlatType connectionType) {
    this.connectionType = connectionType;
  }

  /**
   * Getter for the property {@link #portWWN}.
   * 
   * @return {@link #portWWN}
   */
  public BigInteger getPortWWN() {
    return portWWN;
  }

  /**
   * Getter for the property {@link #nodeWWN}.
   * 
   * @return {@link #nodeWWN}
   */
  public BigInteger getNodeWWN() {
    return nodeWWN;
  }

  /**
   * Getter for the property {@link #connectionType}.
   * 
   * @return {@link #connectionType}
   */
  public TPDXlatType getConnectionType() {
    return connectionType;
  }


  /**
   * Checks for the types being equal, then use the supplied comparison fields to check equality.
   * Compare all properties of node except the "id" of the object
   * @param obj the object to compare too.
   * @return true if all the properties match, else false.
   */
  @Override
  public boolean equalProperties(Object obj) {
    if (obj == null)
      return false;

    if (!(obj instanceof TPDCNAPort))
      return false;

    // The superclass fields are compared first, then the WWNs by value; any of them may be null.
    if (!super.equalProperties(obj))
      return false;

    TPDCNAPort other = (TPDCNAPort) obj;

    if (!TPDCompareUtil.equals(this.portWWN, other.portWWN))
      return false;

    if (!TPDCompareUtil.equals(this.nodeWWN, other.nodeWWN))
      return false;

    if (!TPDCompareUtil.equalProperties(this.connectionType, other.connectionType))
      return false;

    return true;
  }

}
