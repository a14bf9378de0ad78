/*
 * Extends the queue type with a node ID and an ASIC ID, which stay -1 until set and take part in
 * equality.
 */
package com.zennoro.inform.data.stats;

public class TPDNodeXcbQueue extends TPDXcbQueue
{
  private long nodeID = -1L;

  private long asicID = -1L;

  public void setNodeID(long nodeID)
  {
    this.nodeID = nodeID;
  }

  public void setAsicID(long asicID)
  {
    this.asicID = asicID;
  }

  public long getNodeID()
  {
    return nodeID;
  }

  public long getAsicID()
  {
    return asicID;
  }

  /**
   * Two objects are equal only when the superclass equality holds and both IDs match.
   */
  public boolean equals(Object obj)
  {
    if (obj == null)
    {
      return false;
    }

    if (obj instanceof TPDNodeXcbQueue == false)
    {
      return false;
    }

    if (!super.equals(obj))
    {
      return false;
    }

    TPDNodeXcbQueue other = (TPDNodeXcbQueue) obj;

    if (nodeID != other.nodeID)
    {
      return false;
    }

    if (asicID != other.asicID)
    {
      return false;
    }

    return true;
  }

  /**
   * Hashes only the two IDs, which equal objects always share. With both IDs at -1, each folds to
   * 0 and the result is 0.
   */
  public int hashCode()
  {
    int result = (int) (nodeID ^ (nodeID >>> 32));
    result = 31 * result + (int) (asicID ^ (asicID >>> 32));
    return result;
  }
}
