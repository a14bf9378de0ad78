/*
 * Mutable disk location given as cage, optional cage side, magazine and disk number, plus a last
 * flag, where -1 and NONE mean unset. Its text form is cage:side.magazine:disk. Equality covers
 * all five fields, but ordering compares only cage, side, magazine and disk, in that order.
 */
package com.zennoro.inform.data.base;

public class TPDDiskPosition implements TPDUpdateable, Comparable<TPDDiskPosition> {

  private static final long serialVersionUID = 1L;

  private long cage = -1;

  private TPDCageSide side = TPDCageSide.NONE;

  private long magazine = -1;

  private long disk = -1;

  private boolean last = false;

  public TPDDiskPosition() {
  }

  public void setCage(final long cage) {
    this.cage = cage;
  }

  public void setSide(final TPDCageSide side) {
    this.side = side;
  }

  public void setMagazine(final long magazine) {
    this.magazine = magazine;
  }

  public void setDisk(final long disk) {
    this.disk = disk;
  }

  public void setLast(final boolean last) {
    this.last = last;
  }

  /**
   * Get the cage number for this disk.
   *
   * @return a long for the cage number
   */
  public long getCage() {
    return cage;
  }

  /**
   * Get the cage side for this disk.
   *
   * @return a TPDCageSide for the cage side
   */
  public TPDCageSide getSide() {
    return side;
  }

  /**
   * Get the magazine number for this disk.
   *
   * @return a long for the magazine number
   */
  public long getMagazine() {
    return magazine;
  }

  /**
   * Get the disk number for this disk.
   *
   * @return a long for the disk number
   */
  public long getDisk() {
    return disk;
  }

  public boolean isLast() {
    return last;
  }

  @Override
  public String toString() {
    final StringBuilder buf = new StringBuilder();

    buf.append(cage);
    buf.append(":");
    if (side != TPDCageSide.NONE) {
      // The side is printed as its ordinal minus one, so cage 2, a side with ordinal 1, magazine 3
      // and disk 5 give 2:0.3:5; with side NONE the side part is left out, giving 2:3:5.
      buf.append(side.ordinal() - 1);
      buf.append(".");
    }
    buf.append(magazine);
    buf.append(":");
    buf.append(disk);
    return buf.toString();
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    final TPDDiskPosition that = (TPDDiskPosition) o;

    if (cage != that.cage) {
      return false;
    }
    if (disk != that.disk) {
      return false;
    }
    if (last != that.last) {
      return false;
    }
    if (magazine != that.magazine) {
      return false;
    }
    if (side != that.side) {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Each long is folded into an int by XOR of its high and low halves and then combined with
    // multiplier 31, covering the same fields that equals checks.
    int result = (int) (cage ^ (cage >>> 32));
    result = 31 * result + (side != null ? side.hashCode() : 0);
    result = 31 * result + (int) (magazine ^ (magazine >>> 32));
    result = 31 * result + (int) (disk ^ (disk >>> 32));
    result = 31 * result + (last ? 1 : 0);
    return result;
  }

  @Override
  public boolean equalProperties(final Object obj) {
    return equals(obj);
  }

  @Override
  public int compareTo(final TPDDiskPosition obj) {
    if (obj == null) {
      return 0;
    }

    if (cage != obj.cage) {
      return (int) (cage - obj.cage);
    }
    // Sides are ordered by their state values, not by their ordinals. Because last is ignored
    // here, compareTo returns 0 for positions that differ only in last, even though equals treats
    // them as different.
    if (side != obj.side) {
      return side.getStateValue() - obj.side.getStateValue();
    }
    if (magazine != obj.magazine) {
      return (int) (magazine - obj.magazine);
    }
    if (disk != obj.disk) {
      return (int) (disk - obj.disk);
    }

    return 0;
  }

}
