/*
 * Holds one direction of packet counters: the tick count when read, packets, bytes, errors and
 * drops. All are doubles that start at -1 until set. Each setter stores only its own field.
 */
package com.zennoro.inform.data.stats;

public class TPDRcipCounts
{
  private double ticksAtRead = -1;

  private double packets     = -1;

  private double bytes       = -1;

  private double errors      = -1;

  private double dropped     = -1;

  public void setTicksAtRead(double ticksAtRead)
  {
    this.ticksAtRead = ticksAtRead;
  }

  public void setPackets(double packets)
  {
    this.packets = packets;
  }

  public void setBytes(double bytes)
  {
    this.bytes = bytes;
  }

  public void setErrors(double errors)
  {
    this.errors = errors;
  }

  public void setDropped(double dropped)
  {
    this.dropped = dropped;
  }

  public double getTicksAtRead()
  {
    return ticksAtRead;
  }

  public double getPackets()
  {
    return packets;
  }

  public double getBytes()
  {
    return bytes;
  }

  public double getErrors()
  {
    return errors;
  }

  public double getDropped()
  {
    return dropped;
  }
}
