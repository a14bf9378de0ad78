package com.zennoro.inform.data.task.translator;

import com.zennoro.inform.data.task.TPDRecurrenceRange;
import com.zennoro.inform.util.TPDI18N;

/**
 * A range is a single number or range between a lower and upper bound.
 */
public class TPDRange extends TPDRecurrenceRange implements Comparable<TPDRecurrenceRange> {

    //localized properties keys
    private static final String TPDHours_00_Single   = "TPDHours.00.Single";
    private static final String TPDSchedule_Range    = "TPDSchedule.Range";
    private static final String TPDMinutes_ANY       = "TPDMinutes.ANY";
    private static final String TPDHours_ANY         = "TPDHours.ANY";
    private static final String TPDDoM_ANY           = "TPDDoM.ANY";
    private static final String TPDMonths_ANY        = "TPDMonths.ANY";
    private static final String TPDDoW_ANY           = "TPDDoW.ANY";

    private static final long serialVersionUID = -3472317254732315424L;

    /**
   * Constructor for a single number.
   */
  public TPDRange(final int fromDate) {
    super(fromDate);
  }

  /**
   * Constructor for a normal range between two numbers.
   */
  public TPDRange(final int fromDate, final int toDate) {
    super(fromDate, toDate);

    // set single number by from and to being the same
    if (getFrom() == getTo()) {
      // An upper bound equal to the lower one is stored as -1, the single-number marker. So new
      // TPDRange(5, 5) prints as "5", not "5-5", and compares like TPDRange(5).
      setTo(-1);
    }
  }

  /**
   * Construct a new <code>TPDRange</code> from the supplied range.
   */
  public TPDRange(final TPDRecurrenceRange range) {
    // Goes through the two-argument constructor so a copied range with equal bounds is also
    // collapsed to a single number.
    this(range.getFrom(), range.getTo());
  }

  /**
   * Express range in standard TPD internal notation.
   *
   * @return string representation of the range in TPD internal notation
   */
  @Override
  public String toString() {
    if (isAny()) {
      return "*";
    }
    if (isSingleNumber()) {
      return String.valueOf(getFrom());
    }
    return String.valueOf(getFrom()) + "-" + String.valueOf(getTo());
  }

  /**
   * Express range for minutes units in user's locale.
   *
   * @return string representation of the range in the user's locale
   */
  public String toLocalizedMinutesString() {
    if (isAny()) {
      return TPDI18N.formatWithBundle("LOCALIZED_API",
          TPDMinutes_ANY);
    }
    if (isSingleNumber()) {
      // Minutes need no suffix, so a single value is shown as the plain number.
      return String.valueOf(getFrom());
    }
    return TPDI18N.formatWithBundle("LOCALIZED_API",
        TPDSchedule_Range, getFrom(), getTo());
  }

  /**
   * Express range for hours units in user's locale.
   *
   * @return string representation of the range in the user's locale
   */
  public String toLocalizedHoursString() {
    if (isAny()) {
      return TPDI18N.formatWithBundle("LOCALIZED_API",
          TPDHours_ANY);
    }
    if (isSingleNumber()) {
      return formatHoursSingle(getFrom());
    }
    final String from = formatHoursSingle(getFrom());
    final String to = formatHoursSingle(getTo());
    return TPDI18N.formatWithBundle("LOCALIZED_API",
        TPDSchedule_Range, from, to);
  }

  private String formatHoursSingle(final int intVal) {
    // Pads hours to two digits, e.g. 7 becomes "07", before inserting them into the localized
    // pattern.
    final String num = String.format("%02d", intVal);
    return TPDI18N.formatWithBundle("LOCALIZED_API",
        TPDHours_00_Single, num);
  }

  /**
   * Express range for day of month units in user's locale.
   *
   * @return string representation of the range in the user's locale
   */
  public String toLocalizedDoMString() {
    if (isAny()) {
      return TPDI18N.formatWithBundle("LOCALIZED_API",
          TPDDoM_ANY);
    }
    if (isSingleNumber()) {
      // The bundle key is built from the value itself, e.g. "TPDDoM.SUFFIX.3", so every possible
      // value needs its own entry in the bundle.
      return TPDI18N.formatWithBundle("LOCALIZED_API",
          "TPDDoM.SUFFIX." + getFrom(), String.valueOf(getFrom()));
    }
    final String from = TPDI18N.formatWithBundle("LOCALIZED_API",
        "TPDDoM.SUFFIX." + getFrom(), String.valueOf(getFrom()));
    final String to = TPDI18N.formatWithBundle("LOCALIZED_API",
        "TPDDoM.SUFFIX." + getTo(), String.valueOf(getTo()));
    return TPDI18N.formatWithBundle("LOCALIZED_API",
       TPDSchedule_Range, from, to);
  }

  /**
   * Express range for month units in user's locale.
   *
   * @return string representation of the range in the user's locale
   */
  public String toLocalizedMonthsString() {
    if (isAny()) {
      return TPDI18N.formatWithBundle("LOCALIZED_API",
          TPDMonths_ANY);
    }
    if (isSingleNumber()) {
      // Uses the same per-value key scheme as the day-of-month strings, with the
      // "TPDMonths.SUFFIX." prefix.
      return TPDI18N.formatWithBundle("LOCALIZED_API",
          "TPDMonths.SUFFIX." + getFrom(), String.valueOf(getFrom()));
    }
    final String from = TPDI18N.formatWithBundle("LOCALIZED_API",
        "TPDMonths.SUFFIX." + getFrom(), String.valueOf(getFrom()));
    final String to = TPDI18N.formatWithBundle("LOCALIZED_API",
        "TPDMonths.SUFFIX." + getTo(), String.valueOf(getTo()));
    return TPDI18N.formatWithBundle("LOCALIZED_API",
        TPDSchedule_Range, from, to);
  }

  /**
   * Express range for day of week units in user's locale.
   *
   * @return string representation of the range in the user's locale
   */
  public String toLocalizedDoWString() {
    if (isAny()) {
      return TPDI18N.formatWithBundle("LOCALIZED_API",
          TPDDoW_ANY);
    }
    if (isSingleNumber()) {
      // Uses the same per-value key scheme, with the "TPDDoW.SUFFIX." prefix.
      return TPDI18N.formatWithBundle("LOCALIZED_API",
          "TPDDoW.SUFFIX." + getFrom(), String.valueOf(getFrom()));
    }
    final String from = TPDI18N.formatWithBundle("LOCALIZED_API",
        "TPDDoW.SUFFIX." + getFrom(), String.valueOf(getFrom()));
    final String to = TPDI18N.formatWithBundle("LOCALIZED_API",
        "TPDDoW.SUFFIX." + getTo(), String.valueOf(getTo()));
    return TPDI18N.formatWithBundle("LOCALIZED_API",
        TPDSchedule_Range, from, to);
  }

  /**
   * Returns true if this range is the ANY range.
   *
   * @return boolean true if this range is the ANY range
   */
  public boolean isAny() {
    return this.equals(TPDRecurrenceRange.ANY);
  }

  /**
   * Returns true if this range is a single number.
   *
   * @return boolean true if this range is a single number
   */
  public boolean isSingleNumber() {
    // ANY is excluded first, so the ANY range is never reported as a single number, whatever upper
    // bound it holds.
    return !isAny() && (getTo() == -1);
  }

  /**
   * Returns true if two ranges overlap.<br>
   * Example 1: 3-10 vs. 5-15 overlap, so true.<br>
   * Example 2: 3-5 vs. 10-15 do not overlap, so false.
   *
   * @return boolean true if this range overlaps with <code>that</code> range
   */
  public boolean overlapsWithRange(final TPDRange that) {
    // Equal ranges, including two ANY ranges, always overlap.
    if (this.equals(that)) {
      return true;
    }
    if (this.isSubsetOfRange(that) || that.isSubsetOfRange(this)) {
      return true;
    }
    // Partial overlap where neither range contains the other. Example: 3-10 vs. 5-15 gives 3 <= 5,
    // and 10 lies within 5..15, so true.
    if (this.getFrom() <= that.getFrom()) {
      return ((this.getTo() >= that.getFrom()) && (this.getTo() <= that.getTo()));
    }
    // Mirror case where that range starts first, e.g. 5-15 vs. 3-10.
    return ((that.getTo() >= this.getFrom()) && (that.getTo() <= this.getTo()));
  }

  /**
   * Returns true if this range is a subset of <code>that</code>.
   * The range 20-40 is a subset of the range 1-60, true.
   *
   * @return boolean true if this range is a subset of <code>that</code> range
   */
  public boolean isSubsetOfRange(final TPDRange that) {
    if (this.equals(that)) {
      return true;
    }
    // ANY is only a subset of itself, and that case was handled by the equality check above.
    if (this.isAny()) {
      return false;
    }
    // Any other range counts as a subset of ANY.
    if (that.isAny()) {
      return true;
    }
    // handle case where this (subset) range is a single number.
    if (this.isSingleNumber()) {
      // A single number is a subset when its value lies inside that range's bounds, e.g. 7 within
      // 1-60.
      return (this.getFrom() >= that.getFrom())
            && (this.getFrom() <= that.getTo());
    } else {
      return ((this.getFrom() >= that.getFrom())
            && (this.getTo() <= that.getTo()));
    }
  }

  /**
   * Returns true if ranges are adjacent to each other.
   * For example <code>10-15</code> and <code>16-22</code> are adjacent,
   * so the result is true, but <code>10-13</code> and <code>15-20</code>
   * are not, so the result is false.
   *
   * @return boolean true if this range is adjacent to <code>that</code> range
   */
  public boolean isAdjacentToRange(final TPDRange that) {
    // overlapping ranges are not adjacent
    if (this.overlapsWithRange(that)) {
      return false;
    }
    // ANY is never adjacent to anything; its bounds must not be compared numerically.
    if (this.isAny() || that.isAny()) {
      return false;
    }
    // both single numbers
    if (isSingleNumber() && that.isSingleNumber()) {
      // Two single numbers are adjacent when they differ by exactly one, e.g. 4 and 5.
      return Math.abs(this.getFrom() - that.getFrom()) == 1;
    }
    // this is a single number
    if (isSingleNumber()) {
      // A single number directly before the range, e.g. 9 and 10-15.
      if (this.getFrom() + 1 == that.getFrom()) {
        return true;
      }
      // A single number directly after the range, e.g. 16 and 10-15.
      if (this.getFrom() - 1 == that.getTo()) {
        return true;
      }
      return false;
    }
    // that is a single number
    if (that.isSingleNumber()) {
      if (that.getFrom() + 1 == this.getFrom()) {
        return true;
      }
      if (that.getFrom() - 1 == this.getTo()) {
        return true;
      }
      return false;
    }
    // none are single numbers
    if (this.getTo() + 1 == that.getFrom()) {
      return true;
    }
    if (that.getTo() + 1 == this.getFrom()) {
      return true;
    }
    return false;
  }

  /**
   * Builds a new range that combines this range and <code>range</code>,
   * where the two ranges overlap or are adjacent.
   * If the two ranges are not overlapped or adjacent, returns <code>null</code>.
   * If either range is the ANY range, a range with the value <code>-99</code>
   * is returned.
   *
   * @return the combined range, or <code>null</code>
   */
  public TPDRange createContiguousRange(final TPDRange range) {
    // The adjacency test only adds cases where the ranges touch without overlapping, since
    // isAdjacentToRange returns false for overlapping ranges.
    if (this.overlapsWithRange(range) || this.isAdjacentToRange(range)) {
      // ANY absorbs any range it is combined with, so no bounds are merged here.
      if ((this.isAny()) || (range.isAny())) {
        // either range is ANY
        return new TPDRange(-99);
      }
      // case both this (the called object) and range are single numbers
      if (this.isSingleNumber() && range.isSingleNumber()) {
        // Single numbers store -1 as their upper bound, so their from value is passed as the "to"
        // here. Otherwise two singles such as 4 and 5 would merge into 4 to -1 instead of 4-5.
        return constructContiguousRange(this.getFrom(), range.getFrom(),
            this.getFrom(), range.getFrom());
      }
      // this (called object) is single number and range is a regular range.
      if (this.isSingleNumber()) {
        return constructContiguousRange(this.getFrom(), range.getFrom(),
           this.getFrom(), range.getTo());
      }
      // range is single number and this (called object) is a regular range.
      if (range.isSingleNumber()) {
        return constructContiguousRange(this.getFrom(), range.getFrom(),
              this.getTo(), range.getFrom());
      }
      // general case: this (called object) and range are regular ranges.
      return constructContiguousRange(this.getFrom(), range.getFrom(),
            this.getTo(), range.getTo());
    }
    // Ranges with a gap between them, e.g. 10-13 and 15-20, cannot be combined.
    return null;
  }

  private TPDRange constructContiguousRange(final int thisFrom, final int rangeFrom,
      final int thisTo, final int rangeTo) {
    // Takes the smaller lower bound and the larger upper bound, e.g. 3-10 and 8-15 give 3-15.
    final int minFrom = (thisFrom < rangeFrom) ? thisFrom : rangeFrom;
    final int maxTo = (thisTo > rangeTo) ? thisTo : rangeTo;
    // If the merged bounds end up equal, the constructor turns the result into a single number.
    return new TPDRange(minFrom, maxTo);
  }

  @Override
  public int compareTo(final TPDRecurrenceRange range) {
    // Orders by lower bound, then by upper bound. Because a single number keeps -1 as its upper
    // bound, 5 sorts before 5-8.
    if (getFrom() < range.getFrom()) {
      return -1;
    } else if (getFrom() > range.getFrom()) {
      return 1;
    } else {
      if (getTo() < range.getTo()) {
        return -1;
      } else if (getTo() > range.getTo()) {
        return 1;
      }
    }
    return 0;
  }

}
