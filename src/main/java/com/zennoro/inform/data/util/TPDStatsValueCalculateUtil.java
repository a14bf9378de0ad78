/*
 * Turns pairs of cumulative counter snapshots, a current and a previous record, into per-interval
 * figures. The delta methods subtract previous from current for read, write and total counters:
 * TPDStatsRecord uses its read and write stats, and TPDRcipStatsRecord uses its Rx and Tx counts.
 * getElapsedMicroSeconds gives the gap between the two records' ticksAtRead. Callers pass those
 * deltas as plain doubles into the stateless rate and ratio helpers that follow.
 */
package com.zennoro.inform.data.util;

import com.zennoro.inform.data.stats.TPDRcipStatsRecord;
import com.zennoro.inform.data.stats.TPDStatsRecord;

public class TPDStatsValueCalculateUtil
{
	/**
	 * Divisor that scales both byte figures and tick-per-packet figures down by a thousand; it is
	 * decimal, not 1024.
	 */
	private static final int KB = 1000;

	// *************************************************************
	// DELTA CALCULATIONS
	// *************************************************************
	public static Double getDeltaReadPackets(TPDStatsRecord cRec, TPDStatsRecord pRec)
	{
		// Counters are cumulative, so the delta is current minus previous with no clamping, and a
		// current value below the previous one gives a negative result. A null on either side
		// yields 0 rather than an exception, and every other delta method follows this rule.
		return (cRec != null && pRec != null) ?
				cRec.getReadStats().getOperations() - pRec.getReadStats().getOperations() :
				0D;
	}

	public static Double getDeltaWritePackets(TPDStatsRecord cRec, TPDStatsRecord pRec)
	{
		return (cRec != null && pRec != null) ?
				cRec.getWriteStats().getOperations() - pRec.getWriteStats().getOperations() :
				0D;
	}

	public static Double getDeltaTotalPackets(TPDStatsRecord cRec, TPDStatsRecord pRec)
	{
		// Sums the read and write deltas; each of those repeats the null check, so either path
		// returns 0 when a record is missing.
		return (cRec != null && pRec != null) ?
				getDeltaReadPackets(cRec, pRec) + getDeltaWritePackets(cRec, pRec) :
				0D;
	}

	public static Double getDeltaReadBytes(TPDStatsRecord cRec, TPDStatsRecord pRec)
	{
		return (cRec != null && pRec != null) ? cRec.getReadStats().getBytes() - pRec.getReadStats().getBytes() : 0D;
	}

	public static Double getDeltaWriteBytes(TPDStatsRecord cRec, TPDStatsRecord pRec)
	{
		return (cRec != null && pRec != null) ?
				cRec.getWriteStats().getBytes() - pRec.getWriteStats().getBytes() :
				0D;
	}

	public static Double getDeltaTotalBytes(TPDStatsRecord cRec, TPDStatsRecord pRec)
	{
		return (cRec != null && pRec != null) ?
				getDeltaReadBytes(cRec, pRec) + getDeltaWriteBytes(cRec, pRec) :
				0D;
	}

	public static Double getDeltaReadTicks(TPDStatsRecord cRec, TPDStatsRecord pRec)
	{
		return (cRec != null && pRec != null) ?
				cRec.getReadStats().getTicks() - pRec.getReadStats().getTicks() :
				0D;
	}

	public static Double getDeltaWriteTicks(TPDStatsRecord cRec, TPDStatsRecord pRec)
	{
		return (cRec != null && pRec != null) ?
				cRec.getWriteStats().getTicks() - pRec.getWriteStats().getTicks() :
				0D;
	}

	public static Double getDeltaTotalTicks(TPDStatsRecord cRec, TPDStatsRecord pRec)
	{
		return (cRec != null && pRec != null) ?
				getDeltaReadTicks(cRec, pRec) + getDeltaWriteTicks(cRec, pRec) :
				0D;
	}

	/**
	 * Returns 1 rather than 0 when either record is null, so a rate built on it never divides by
	 * zero; with null records the deltas are also 0, so such rates come out as 0.
	 */
	public static double getElapsedMicroSeconds(TPDStatsRecord current, TPDStatsRecord previous)
	{
		return (current != null && previous != null) ?
				current.getTicksAtRead() - previous.getTicksAtRead() :
				1D;
	}

	// *************************************************************
	// IOPS CALCULATIONS
	// *************************************************************
	public static Double getIops(double deltaPackets, double elapsedMicroSecs)
	{
		// Scales packets per microsecond up to packets per second, and only an elapsed value of
		// exactly 0 or -1 short-circuits to 0. Example: 500 packets over 250000 microseconds gives
		// 500 / 250000 * 1000000 = 2000.
		return (elapsedMicroSecs == 0D || elapsedMicroSecs == -1D) ?
				0D :
				(deltaPackets / elapsedMicroSecs) * 1000000;
	}

	// *************************************************************
	// KBPS CALCULATIONS
	// *************************************************************
	public static Double getKbps(double deltaBytes, double elapsedMicroSecs)
	{
		// Bytes per microsecond times 1000000 gives bytes per second, which is then divided by KB.
		// Example: 4000000 bytes over 2000000 microseconds gives 2 * 1000000 / 1000 = 2000.
		return (elapsedMicroSecs == 0D || elapsedMicroSecs == -1D) ?
				0D :
				(((deltaBytes / elapsedMicroSecs) * 1000000) / KB);
	}

	// *************************************************************
	// IO SIZE CALCULATIONS
	// *************************************************************
	public static Double getIosize(double deltaPackets, double deltaBytes)
	{
		// With no packets there is no average size, so 0 is returned instead of dividing by zero.
		if (deltaPackets == 0)
			return 0D;
		// Average bytes per packet scaled by KB: 8192000 bytes over 1000 packets gives 8192 / 1000
		// = 8.192.
		return (deltaBytes / deltaPackets) / KB;
	}

	// *************************************************************
	// SERVICE TIME CALCULATIONS
	// *************************************************************
	public static Double getServiceTime(double deltaPackets, double deltaTick)
	{
		if (deltaPackets == 0)
			return 0D;
		// Ticks per packet divided by KB: 50000 ticks over 10 packets gives 50000 / (10 * 1000) =
		// 5.
		return deltaTick / (deltaPackets * KB);
	}

	// ********************************************************************************************************
	// ********************************************************************************************************
	// *********** THIS IS FOR TPDRcipStats.
	// ********************************************************************************************************
	// ********************************************************************************************************

	// *************************************************************
	// DELTA CALCULATIONS
	// *************************************************************
	public static Double getDeltaReadPackets(TPDRcipStatsRecord cRec, TPDRcipStatsRecord pRec)
	{
		// Same contract as the TPDStatsRecord overloads, but reads come from the Rx counts and
		// writes from the Tx counts; the argument type picks which set runs.
		return (cRec != null && pRec != null) ?
				cRec.getRxCounts().getPackets() - pRec.getRxCounts().getPackets() :
				0D;
	}

	public static Double getDeltaWritePackets(TPDRcipStatsRecord cRec, TPDRcipStatsRecord pRec)
	{
		return (cRec != null && pRec != null) ?
				cRec.getTxCounts().getPackets() - pRec.getTxCounts().getPackets() :
				0D;
	}

	public static Double getDeltaTotalPackets(TPDRcipStatsRecord cRec, TPDRcipStatsRecord pRec)
	{
		return (cRec != null && pRec != null) ?
				getDeltaReadPackets(cRec, pRec) + getDeltaWritePackets(cRec, pRec) :
				0D;
	}

	public static Double getDeltaReadBytes(TPDRcipStatsRecord cRec, TPDRcipStatsRecord pRec)
	{
		return (cRec != null && pRec != null) ? cRec.getRxCounts().getBytes() - pRec.getRxCounts().getBytes() : 0D;
	}

	public static Double getDeltaWriteBytes(TPDRcipStatsRecord cRec, TPDRcipStatsRecord pRec)
	{
		return (cRec != null && pRec != null) ? cRec.getTxCounts().getBytes() - pRec.getTxCounts().getBytes() : 0D;
	}

	public static Double getDeltaTotalBytes(TPDRcipStatsRecord cRec, TPDRcipStatsRecord pRec)
	{
		return (cRec != null && pRec != null) ? getDeltaReadBytes(cRec, pRec) + getDeltaWriteBytes(cRec, pRec) : 0D;
	}

	public static Double getDeltaReadTicks(TPDRcipStatsRecord cRec, TPDRcipStatsRecord pRec)
	{
		// Here the tick delta comes from each count block's ticksAtRead rather than from a
		// separate tick counter.
		return (cRec != null && pRec != null) ? cRec.getRxCounts().getTicksAtRead() - pRec.getRxCounts().getTicksAtRead() : 0D;
	}

	public static Double getDeltaWriteTicks(TPDRcipStatsRecord cRec, TPDRcipStatsRecord pRec)
	{
		return (cRec != null && pRec != null) ? cRec.getTxCounts().getTicksAtRead() - pRec.getTxCounts().getTicksAtRead() : 0D;
	}

	public static Double getDeltaTotalTicks(TPDRcipStatsRecord cRec, TPDRcipStatsRecord pRec)
	{
		// Total ticks are the same as read ticks.
		return (cRec != null && pRec != null) ? getDeltaReadTicks(cRec, pRec) : 0D;
	}

	public static Double getDeltaReadErrors(TPDRcipStatsRecord cRec, TPDRcipStatsRecord pRec)
	{
		return (cRec != null && pRec != null) ? cRec.getRxCounts().getErrors() - pRec.getRxCounts().getErrors() : 0D;
	}

	public static Double getDeltaWriteErrors(TPDRcipStatsRecord cRec, TPDRcipStatsRecord pRec)
	{
		return (cRec != null && pRec != null) ? cRec.getTxCounts().getErrors() - pRec.getTxCounts().getErrors() : 0D;
	}

	public static Double getDeltaTotalErrors(TPDRcipStatsRecord cRec, TPDRcipStatsRecord pRec)
	{
		return (cRec != null && pRec != null) ? getDeltaReadErrors(cRec, pRec) + getDeltaWriteErrors(cRec, pRec) : 0D;
	}

	public static Double getDeltaReadDrops(TPDRcipStatsRecord cRec, TPDRcipStatsRecord pRec)
	{
		return (cRec != null && pRec != null) ? cRec.getRxCounts().getDropped() - pRec.getRxCounts().getDropped() : 0D;
	}

	public static Double getDeltaWriteDrops(TPDRcipStatsRecord cRec, TPDRcipStatsRecord pRec)
	{
		return (cRec != null && pRec != null) ? cRec.getTxCounts().getDropped() - pRec.getTxCounts().getDropped() : 0D;
	}

	public static Double getDeltaTotalDrops(TPDRcipStatsRecord cRec, TPDRcipStatsRecord pRec)
	{
		return (cRec != null && pRec != null) ? getDeltaReadDrops(cRec, pRec) + getDeltaWriteDrops(cRec, pRec) : 0D;
	}

	/**
	 * Uses the record-level ticksAtRead, not the Rx or Tx value, and like the other overload
	 * returns 1 when either record is null.
	 */
	public static double getElapsedMicroSeconds(TPDRcipStatsRecord current, TPDRcipStatsRecord previous)
	{
		return (current != null && previous != null) ?
				current.getTicksAtRead() - previous.getTicksAtRead() :
				1D;
	}

	// *************************************************************
	// Errors CALCULATIONS
	// *************************************************************
	public static Double getErrors(double deltaErrors, double deltaTick)
	{
		// Returns 0 when no errors occurred in the interval; otherwise ticks per error divided by
		// KB, so 20000 ticks with 4 errors gives 20000 / 4000 = 5. The int 0 widens to double
		// before boxing.
		return (deltaErrors == 0) ? 0 : deltaTick / (deltaErrors * KB);
	}

	// *************************************************************
	// Drops CALCULATIONS
	// *************************************************************
	public static Double getDrops(double deltaDrops, double deltaTick)
	{
		// Same shape as getErrors but for dropped packets: 0 drops gives 0, otherwise deltaTick /
		// (deltaDrops * 1000).
		return (deltaDrops == 0) ? 0 : deltaTick / (deltaDrops * KB);
	}
}
