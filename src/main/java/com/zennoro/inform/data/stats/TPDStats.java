/*
 * Holds one set of I/O counters as doubles: operations, bytes, errors, ticks and pending size.
 * TPDStatsRecord keeps one instance for reads and one for writes. Every field starts at -1 and
 * keeps it until its setter runs, so -1 marks a value that was never supplied, not a count.
 */
package com.zennoro.inform.data.stats;

import java.io.Serializable;

public class TPDStats implements Serializable
{
  private static final long serialVersionUID = 1L;

  private double            operations       = -1;

  private double            bytes            = -1;

  private double            errors           = -1;

  private double            ticks            = -1;

  private double            pendingSize      = -1;

  public void setOperations(double operations)
  {
    this.operations = operations;
  }

  public void setBytes(double bytes)
  {
    this.bytes = bytes;
  }

  public void setErrors(double errors)
  {
    this.errors = errors;
  }

  public void setTicks(double ticks)
  {
    this.ticks = ticks;
  }

  public void setPendingSize(double pendingSize)
  {
    this.pendingSize = pendingSize;
  }

  public double getOperations()
  {
    return operations;
  }

  public double getBytes()
  {
    return bytes;
  }

  public double getErrors()
  {
    return errors;
  }

  public double getTicks()
  {
    return ticks;
  }

  public double getPendingSize()
  {
    return pendingSize;
  }
}
