package com.zennoro.inform.oiu.objects;

/**
 * Units ordered by powers of 1024; conversions rely on ordinal order, so new constants must keep
 * this sequence and extend both factor tables.
 */
public enum CapacityUnit {

	iB, KiB, MiB, GiB, TiB, PiB;

	/**
	 * Indexed by ordinal difference, entry n is 1024 to the n. The last two use a float literal so
	 * the product is not computed in int, which would overflow past 1024 cubed.
	 */
	final static float ordFloatFactor[] = { 1, 1024, 1024 * 1024, 1024 * 1024 * 1024, 1024F * 1024 * 1024 * 1024, 1024F * 1024 * 1024 * 1024 * 1024
	};

	/**
	 * Shift amounts matching the factors, 10 bits per step: converting 3 GiB to MiB shifts left by
	 * 10, giving 3072.
	 */
	final static long ordShift[] = { 0, 10, 20, 30, 40, 50
	};

	/**
	 * Returns def for null, empty or unknown names instead of throwing; matching is case
	 * sensitive, so "kib" also yields def.
	 */
	public static CapacityUnit valueOf(final String value, final CapacityUnit def) {
		try {
			if (value == null || value.isEmpty())
				return def;
			return CapacityUnit.valueOf(value);
		} catch (final IllegalArgumentException iae) {
			return def;
		}
	}

	/**
	 * Null yields an empty string rather than throwing.
	 */
	public static String units(final CapacityUnit unit) {
		if (unit == null)
			return "";
		switch (unit) {
		case iB:
			return "iB";
		case KiB:
			return "KiB";
		case MiB:
			return "MiB";
		case GiB:
			return "GiB";
		case TiB:
			return "TiB";
		case PiB:
			return "PiB";
		default:
			return "";
		}
	}

	/**
	 * Convert a capacity size into a different capacity size by searching the
	 * iB, KiB, MiB, GiB, TiB or PiB values in the original unit and multiplying
	 * or dividing by the necessary factor of 1024
	 * 
	 * @param value
	 *            The original value
	 * @param from
	 *            The original unit type
	 * @param to
	 *            The type to convert to
	 * @return The converted value. No rounding applied
	 */
	public static double valueOf(final double value, final CapacityUnit from, final CapacityUnit to) {
		// A null unit on either side returns the value unchanged rather than failing.
		if (from == null || to == null || from.ordinal() == to.ordinal())
			return value;

		// Positive when converting to a smaller unit, so the value grows: 2 GiB to MiB is 2 times
		// 1024, giving 2048.
		final int difference = from.ordinal() - to.ordinal();
		if (difference < 0)
			return value / Math.pow(1024, Math.abs(difference));
		return value * Math.pow(1024, difference);
	}

	/**
	 * Convert a capacity size into a different capacity size by searching the
	 * iB, KiB, MiB, GiB, TiB or PiB values in the original unit and multiplying
	 * or dividing by the necessary factor of 1024
	 * 
	 * @param value
	 *            The original value
	 * @param from
	 *            The original unit type
	 * @param to
	 *            The type to convert to
	 * @return The converted value. No rounding applied
	 */
	public static Long valueOf(final Long value, final CapacityUnit from, final CapacityUnit to) {
		// The unit check comes before the null check, so a null value with equal or null units is
		// returned as is.
		if (from == null || to == null || from.ordinal() == to.ordinal())
			return value;
		if (value == null)
			return null;
		return longValueOf(value, from, to);
	}

	/**
	 * Convert a capacity size into a different capacity size by searching the
	 * iB, KiB, MiB, GiB, TiB or PiB values in the original unit and multiplying
	 * or dividing by the necessary factor of 1024
	 * 
	 * @param value
	 *            The original value
	 * @param from
	 *            The original unit type
	 * @param to
	 *            The type to convert to
	 * @return The converted value. No rounding applied
	 */
	public static long longValueOf(final long value, final CapacityUnit from, final CapacityUnit to) {
		// Unlike the boxed overload, a null unit here throws NullPointerException.
		final int oDiff = to.ordinal() - from.ordinal();
		if (oDiff == 0)
			return value;

		// Right shift truncates toward negative infinity: 1023 iB to KiB gives 0. Left shifts can
		// overflow silently for large values or big unit gaps.
		return oDiff > 0 ? (value >> (int) ordShift[oDiff]) : (value << (int) ordShift[-oDiff]);
	}

	public static float floatValueOf(final long value, final CapacityUnit from, final CapacityUnit to) {
		// Widening to float keeps only 24 bits of precision, so large byte counts lose their low
		// digits.
		final float fValue = value;
		return floatValueOf(fValue, from, to);
	}

	public static float floatValueOf(final float value, final CapacityUnit from, final CapacityUnit to) {
		// A null unit throws NullPointerException here.
		final int oDiff = to.ordinal() - from.ordinal();
		if (oDiff != 0)
			return oDiff > 0 ? (value / ordFloatFactor[oDiff]) : (value * ordFloatFactor[-oDiff]);
		return value;
	}
}
