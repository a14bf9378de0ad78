/*
 * Returns shared instances so that equal values can reuse one object: time zones go through a
 * Guava interner, Longs through ObjectDeDuper, and strings come back as given.
 */
package com.zennoro.inform.data.util;

import com.google.common.collect.Interner;
import com.google.common.collect.Interners;
import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.data.ObjectDeDuper;

import java.util.TimeZone;

public class DeDuper {
	protected static Logger logger = Logger.getLogger(DeDuper.class);
	
	/**
	 * A strong interner keeps every interned zone reachable, so equal zones always map to the
	 * first instance seen.
	 */
	static Interner<TimeZone> zoneInterner = Interners.newStrongInterner();
	
	public static TimeZone intern(TimeZone zone, String msg) {
		return zoneInterner.intern(zone);
	}
	
	public static Long intern(Long value, String msg) {
		return ObjectDeDuper.getInstance().deDupe(value);
	}
	
	public static String intern(String value, String msg) {
		return value;
	}
}
