/*
 * Holds one region IO density record: a space total, max/avg/min IO rates, and per-bucket space
 * and IO-rate lists, with separate read and write copies. Derived getters pass a list through up
 * to three steps. getBucketsForColumnMultiplier merges adjacent buckets into wider columns.
 * getCumulative turns values into totals running from the last bucket back. getPercentage or
 * getPercentageWithOutCumul then scale the result to percent. getColumnHeadersForColumnMultiplier
 * supplies the header values for each column width. setXitem splits a colon-separated string into
 * group-by values.
 */
package com.zennoro.inform.data.ao;

import com.zennoro.inform.data.base.TPDNoStateNoIdBaseObject;
import com.zennoro.inform.data.provisioning.TPDVolume;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * RegionIODensity info record.
 */

public class TPDRegionIODensityInfoRecord extends TPDNoStateNoIdBaseObject {

	private static final long serialVersionUID = 1L;
	/**
	 * Rates and space start at -1 and the bucket lists at null. Every derived getter calls size()
	 * on the list it uses, so the matching setter must run first.
	 */
	private long spaceBytes = -1;
	private double maxIORate = -1;
	private double avgIORate = -1;
	private double minIORate = -1;
	private List<Double> spaceMBBuckets = null;
	private List<Double> ioRateBuckets = null;
	private boolean percentCalc;
	private TPDVolume volume = null;
	private String xitem;
	private List<String> groupbyColumnValues;
	private double readMaxIORate = -1;
	private double readMinIORate = -1;
	private double readAvgIORate = -1;
	private List<Double> readSpaceMBBuckets = null;
	private List<Double> readIORateBuckets = null;
	private double writeMaxIORate = -1;
	private double writeMinIORate = -1;
	private double writeAvgIORate = -1;
	private List<Double> writeSpaceMBBuckets = null;
	private List<Double> writeIORateBuckets = null;

	/**
	 * Each header list's length matches the column count that getBucketsForColumnMultiplier makes
	 * from a 24-bucket list: 24 values for 2, 12 for 4 and 8 for 8. Any other multiplier gives
	 * null.
	 */
	public List<Double> getColumnHeadersForColumnMultiplier(int columnMultiplier) {

		if (columnMultiplier == 2) {
			return COL_HEADERS_2;
		}
		if (columnMultiplier == 4) {
			return COL_HEADERS_4;
		}
		if (columnMultiplier == 8) {
			return COL_HEADERS_8;
		}
		return null;

	}


	protected String getXitem() {
		return xitem;
	}

	public void setXitem(String xitem) {
		this.xitem = xitem;
		// Parsing runs on every set, so the group-by values follow the latest xitem.
		// StringTokenizer skips empty tokens: "a::b" yields [a, b] and an empty string yields an
		// empty list. A null xitem makes the StringTokenizer constructor throw
		// NullPointerException.
		parseXitemData();
	}

	private void parseXitemData() {
		// A new list replaces the old one instead of being appended to, so values from an earlier
		// xitem do not carry over.
		groupbyColumnValues = new ArrayList<String>();
		StringTokenizer stok = new StringTokenizer(getXitem(), ":");
		while (stok.hasMoreTokens()) {
			groupbyColumnValues.add(stok.nextToken());
		}

	}

	public List<String> getGroupByColumnValues() {
		// Before any setXitem call, a one-entry "-" placeholder list is built and cached, so later
		// calls return that same list until setXitem replaces it.
		if (groupbyColumnValues == null) {
			groupbyColumnValues = new ArrayList<String>();
			groupbyColumnValues.add("-");

		}
		return groupbyColumnValues;

	}

	public TPDVolume getVoulme() {
		return volume;
	}

	public void setVoulme(TPDVolume volume) {
		this.volume = volume;
	}

	
	public String getCpgName() {
		// The CPG name has no field of its own; it is read from and written to the inherited name
		// field.
		return name;
	}

	public void setCpgName(String cpgName) {
		this.name = cpgName;
	}

	public long getSpaceBytes() {
		return spaceBytes;
	}

	public void setSpaceBytes(long spaceBytes) {
		this.spaceBytes = spaceBytes;
	}

	public double getMaxIORate() {
		return maxIORate;
	}

	public void setMaxIORate(double maxIORate) {
		this.maxIORate = maxIORate;
	}

	public double getAvgIORate() {
		return avgIORate;
	}

	public void setAvgIORate(double avgIORate) {
		this.avgIORate = avgIORate;
	}

	public double getMinIORate() {
		return minIORate;
	}

	public void setMinIORate(double minIORate) {
		this.minIORate = minIORate;
	}

	public boolean isPercentCalc() {
		return percentCalc;
	}

	public void setPercentCalc(boolean percentCalc) {
		this.percentCalc = percentCalc;
	}

	public List<Double> getSpaceMBBucketsCumulative() {
		return getCumulative(spaceMBBuckets);
	}

	public List<Double> getIORateBucketsCumulative() {
		return getCumulative(ioRateBuckets);
	}

	public List<Double> getSpaceMBBucketsPercentage() {
		return getPercentage(spaceMBBuckets);

	}

	public List<Double> getIORateBucketsPercentage() {
		return getPercentage(ioRateBuckets);
	}

	/**
	 * Merged running totals stay in the buckets' own units, with no scaling to percent.
	 */
	public List<Double> getIORateBucketsCumulativeWithoutPercentage(int multiplier) {
		List<Double> multipliedIORateBucket = getIORateBucketsForColumnMultiplier(multiplier);
		return getCumulative(multipliedIORateBucket);
	}

	public List<Double> getSpaceMBBucketsCumulativeWithoutPercentage(int multiplier) {
		List<Double> multipliedSpaceMBBuckets = getSpaceMBBucketsForColumnMultiplier(multiplier);
		return getCumulative(multipliedSpaceMBBuckets);
	}

	public List<Double> getIORateBucketsPercentage(int multiplier) {
		List<Double> multipliedIORateBuckets = getIORateBucketsForColumnMultiplier(multiplier);
		return getPercentage(multipliedIORateBuckets);
	}

	public List<Double> getSpaceMBBucketsPercentage(int multiplier) {
		List<Double> multipliedSpaceMBBuckets = getSpaceMBBucketsForColumnMultiplier(multiplier);
		return getPercentage(multipliedSpaceMBBuckets);
	}

	/**
	 * Percentages come first and running totals second, so each entry is the share of all buckets
	 * from this one to the last. For example, [1, 1, 2] gives [25, 25, 50] and then [100, 75, 50].
	 */
	public List<Double> getSpaceMBBucketsCumulativePercentage() {
		// first get percentages then cumulate them
		List<Double> buckets = getPercentage(spaceMBBuckets);
		return getCumulative(buckets);
	}

	public List<Double> getIORateBucketsCumulativePercentage() {
		List<Double> buckets = getPercentage(ioRateBuckets);
		return getCumulative(buckets);
	}

	/**
	 * The order here is the reverse: running totals first, then division by the first total, which
	 * is the sum of all merged buckets. Merged [1, 1, 2] gives [4, 3, 2] and then [100, 75, 50],
	 * the same result as the no-argument form.
	 */
	public List<Double> getSpaceMBBucketsCumulativePercentage(int multiplier) {
		List<Double> multipliedSpaceMBBuckets = getSpaceMBBucketsForColumnMultiplier(multiplier);
		List<Double> buckets = getCumulative(multipliedSpaceMBBuckets);
		return getPercentageWithOutCumul(buckets);
	}

	public List<Double> getIORateBucketsCumulativePercentage(int multiplier) {
		List<Double> multipliedIORateBuckets = getIORateBucketsForColumnMultiplier(multiplier);
		List<Double> buckets = getCumulative(multipliedIORateBuckets);
		return getPercentageWithOutCumul(buckets);
	}

	/**
	 * Builds suffix sums by walking from the last bucket to the first and then reversing, so entry
	 * i is the sum of buckets i through the end. For example, [1, 2, 3] gives 3, 5, 6, reversed to
	 * [6, 5, 3]. The input list is left unchanged.
	 */
	public List<Double> getCumulative(List<Double> buckets) {
		int len = buckets.size();
		double sum = 0d;
		List<Double> newBucket = new ArrayList<Double>(len);
		for (int i = len - 1; i >= 0; i--) {
			sum += buckets.get(i);
			newBucket.add(new Double(sum));
		}

		Collections.reverse(newBucket);

		return newBucket;
	}

	/**
	 * A first pass sums the list; a second scales each entry to percent of that sum, in the same
	 * order. For example, [1, 3] gives [25, 75].
	 */
	public List<Double> getPercentage(List<Double> buckets) {
		int len = buckets.size();
		List<Double> newBucket = new ArrayList<Double>(len);
		double total = 0d;
		Iterator<Double> iter = buckets.iterator();
		while (iter.hasNext()) {
			Double val = iter.next();
			total += val.doubleValue();

		}

		for (int i = 0; i < len; i++) {
			double val = buckets.get(i);

			// A zero total, as with an empty or all-zero list, gives 0 for every entry instead of
			// the NaN that 0/0 would give.
			if (total != 0) {
				newBucket.add(new Double((val * 100) / total));
			} else {
				newBucket.add(new Double(0));
			}

		}
		return newBucket;
	}

	/**
	 * Expects a getCumulative result, whose first entry is the total of all buckets, and expresses
	 * each entry as a percent of it. For example, [6, 5, 3] gives [100, 83.3, 50]. A first entry
	 * of 0 gives all zeros.
	 */
	private List<Double> getPercentageWithOutCumul(List<Double> buckets) {
		int len = buckets.size();
		List<Double> newBucket = new ArrayList<Double>(len);
		double lastElementOfBucket = 0d;
		if (buckets != null && buckets.size() > 0) {
			lastElementOfBucket = buckets.get(0);
		}

		for (int i = len - 1; i >= 0; i--) {
			double val = buckets.get(i);

			if (lastElementOfBucket != 0) {
				newBucket.add(new Double((val * 100) / lastElementOfBucket));
			} else {
				newBucket.add(new Double(0));
			}

		}
		Collections.reverse(newBucket);
		return newBucket;
	}

	public List<Double> getSpaceMBBuckets() {

		return spaceMBBuckets;
	}

	public List<Double> getSpaceMBBucketsForColumnMultiplier(int columnMultiplier) {
		return getBucketsForColumnMultiplier(columnMultiplier, spaceMBBuckets);
	}

	public void setSpaceMBBuckets(List<Double> spaceMBBuckets) {
		this.spaceMBBuckets = spaceMBBuckets;
	}

	public List<Double> getIORateBuckets() {
		return ioRateBuckets;
	}

	public List<Double> getIORateBucketsForColumnMultiplier(int columnMultiplier) {
		return getBucketsForColumnMultiplier(columnMultiplier, ioRateBuckets);
	}

	public void setIORateBuckets(List<Double> ioRate) {
		ioRateBuckets = ioRate;
	}

	/**
	 * There is one header per raw bucket, 24 in all, doubling at each step from 1/64 to 131072.
	 */
	private static final List<Double>	COL_HEADERS_2		= Arrays
																	.asList(new Double[] { 1.0 / 64, 1.0 / 32, 1.0 / 16, 1.0 / 8,
																			1.0 / 4, 1.0 / 2, 1.0, 2.0, 4.0, 8.0, 16.0, 32.0, 64.0,
																			128.0, 256.0, 512.0, 1024.0, 2048.0, 4096.0, 8192.0,
																			16384.0, 32768.0, 65536.0, 131072.0 });
	/**
	 * This list holds every second COL_HEADERS_2 value, 12 in all. Each merged pair is labelled by
	 * its last header; for example, the buckets under 1/64 and 1/32 merge under 1/32.
	 */
	private static final List<Double>	COL_HEADERS_4		= Arrays
																	.asList(new Double[] { 1.0 / 32, 1.0 / 8, 1.0 / 2, 2.0, 8.0,
																			32.0, 128.0, 512.0, 2048.0, 8192.0, 32768.0, 131072.0 });
	/**
	 * This list holds every third COL_HEADERS_2 value, 8 in all, again the last header of each
	 * merged triple; for example, 1/64, 1/32 and 1/16 merge under 1/16.
	 */
	private static final List<Double>	COL_HEADERS_8		= Arrays
																	.asList(new Double[] { 1.0 / 16, 1.0 / 2, 4.0, 32.0, 256.0,
																			2048.0, 16384.0, 131072.0 });

	/**
	 * Multiplier 2 returns the field's own list object, so changes made to the result reach the
	 * record.
	 */
	private List<Double> getBucketsForColumnMultiplier(int columnMultiplier, List<Double> buckets) 
	{
		if (columnMultiplier == 2) {
			return buckets;
		}
		// Buckets are summed in non-overlapping pairs, so 24 become 12. With an odd count the last
		// bucket is left out; for example, 5 buckets give 2 columns.
		if (columnMultiplier == 4) {

			List<Double> list = new ArrayList<Double>();
			for (int i = 0; i <= buckets.size() - 2; i = i + 2) {
				double d = buckets.get(i).doubleValue() + buckets.get(i + 1).doubleValue();

				Double val = new Double(d);
				list.add(val);
			}

			return list;
		}
		// Multiplier 8 sums buckets in groups of three, so 24 become 8, matching COL_HEADERS_8. A
		// remainder of one or two buckets is left out.
		if (columnMultiplier == 8) {

			List<Double> list = new ArrayList<Double>();
			for (int i = 0; i <= buckets.size() - 3; i = i + 3) {

				double d = buckets.get(i).doubleValue() + buckets.get(i + 1).doubleValue()
						+ buckets.get(i + 2).doubleValue();

				Double val = new Double(d);
				list.add(val);
			}

			return list;
		}
		// Any other multiplier returns null, which getCumulative and getPercentage cannot take.
		// Callers pass 2, 4 or 8, except the read and write cumulative-percentage overloads, which
		// fall back to the raw list.
		return null;
	}

	public double getReadMaxIORate() {
		return readMaxIORate;
	}

	public void setReadMaxIORate(double readMaxIORate) {
		this.readMaxIORate = readMaxIORate;
	}

	public double getReadMinIORate() {
		return readMinIORate;
	}

	public void setReadMinIORate(double readMinIORate) {
		this.readMinIORate = readMinIORate;
	}

	public double getReadAvgIORate() {
		return readAvgIORate;
	}

	public void setReadAvgIORate(double readAvgIORate) {
		this.readAvgIORate = readAvgIORate;
	}

	public List<Double> getReadSpaceMBBuckets() {
		return readSpaceMBBuckets;
	}

	public void setReadSpaceMBBuckets(List<Double> readSpaceMBBuckets) {
		this.readSpaceMBBuckets = readSpaceMBBuckets;
	}

	public List<Double> getReadIORateBuckets() {
		return readIORateBuckets;
	}

	public void setReadIORateBuckets(List<Double> readIORateBuckets) {
		this.readIORateBuckets = readIORateBuckets;
	}

	public double getWriteMaxIORate() {
		return writeMaxIORate;
	}

	public void setWriteMaxIORate(double writeMaxIORate) {
		this.writeMaxIORate = writeMaxIORate;
	}

	public double getWriteMinIORate() {
		return writeMinIORate;
	}

	public void setWriteMinIORate(double writeMinIORate) {
		this.writeMinIORate = writeMinIORate;
	}

	public double getWriteAvgIORate() {
		return writeAvgIORate;
	}

	public void setWriteAvgIORate(double writeAvgIORate) {
		this.writeAvgIORate = writeAvgIORate;
	}

	public List<Double> getWriteSpaceMBBuckets() {
		return writeSpaceMBBuckets;
	}

	public void setWriteSpaceMBBuckets(List<Double> writeSpaceMBBuckets) {
		this.writeSpaceMBBuckets = writeSpaceMBBuckets;
	}

	public List<Double> getWriteIORateBuckets() {
		return writeIORateBuckets;
	}

	public void setWriteIORateBuckets(List<Double> writeIORateBuckets) {
		this.writeIORateBuckets = writeIORateBuckets;
	}

	/**
	 * The read and write getters below repeat the combined ones over the read and write lists.
	 */
	public List<Double> getReadIORateBucketsCumulative() {
		return getCumulative(readIORateBuckets);
	}

	public List<Double> getReadIORateBucketsPercentage() {
		return getPercentage(readIORateBuckets);
	}

	public List<Double> getReadIORateBucketsCumulativeWithoutPercentage(int multiplier) {
		List<Double> buckets = getReadIORateBucketsForColumnMultiplier(multiplier);
		return getCumulative(buckets);
	}

	public List<Double> getReadIORateBucketsPercentage(int multiplier) {
		List<Double> buckets = getReadIORateBucketsForColumnMultiplier(multiplier);
		return getPercentage(buckets);
	}

	public List<Double> getReadIORateBucketsCumulativePercentage() {
		// first get percentages then cumulate them
		List<Double> buckets = getPercentage(readIORateBuckets);
		return getCumulative(buckets);
	}

	public List<Double> getReadIORateBucketsCumulativePercentage(int multiplier) {
		List<Double> multipliedReadIORateBuckets = getReadIORateBucketsForColumnMultiplier(multiplier);
		// unsupported multipliers fall back to the raw buckets
		List<Double> cumulativeBuckets = getCumulative(
				multipliedReadIORateBuckets != null ? multipliedReadIORateBuckets : readIORateBuckets);
		return getPercentageWithOutCumul(cumulativeBuckets);
	}

	public List<Double> getReadIORateBucketsForColumnMultiplier(int columnMultiplier) {
		return getBucketsForColumnMultiplier(columnMultiplier, readIORateBuckets);
	}

	public List<Double> getReadSpaceMBBucketsCumulative() {
		return getCumulative(readSpaceMBBuckets);
	}

	public List<Double> getReadSpaceMBBucketsPercentage() {
		return getPercentage(readSpaceMBBuckets);
	}

	public List<Double> getReadSpaceMBBucketsCumulativeWithoutPercentage(int multiplier) {
		List<Double> buckets = getReadSpaceMBBucketsForColumnMultiplier(multiplier);
		return getCumulative(buckets);
	}

	public List<Double> getReadSpaceMBBucketsPercentage(int multiplier) {
		List<Double> buckets = getReadSpaceMBBucketsForColumnMultiplier(multiplier);
		return getPercentage(buckets);
	}

	public List<Double> getReadSpaceMBBucketsCumulativePercentage() {
		// first get percentages then cumulate them
		List<Double> buckets = getPercentage(readSpaceMBBuckets);
		return getCumulative(buckets);
	}

	public List<Double> getReadSpaceMBBucketsCumulativePercentage(int multiplier) {
		List<Double> multipliedReadSpaceMBBuckets = getReadSpaceMBBucketsForColumnMultiplier(multiplier);
		// As in the read IO-rate overload, a multiplier of 3 gives cumulative percentages over the
		// unmerged read space buckets.
		List<Double> cumulativeBuckets = getCumulative(
				multipliedReadSpaceMBBuckets != null ? multipliedReadSpaceMBBuckets : readSpaceMBBuckets);
		return getPercentageWithOutCumul(cumulativeBuckets);
	}

	public List<Double> getReadSpaceMBBucketsForColumnMultiplier(int columnMultiplier) {
		return getBucketsForColumnMultiplier(columnMultiplier, readSpaceMBBuckets);
	}

	public List<Double> getWriteIORateBucketsCumulative() {
		return getCumulative(writeIORateBuckets);
	}

	public List<Double> getWriteIORateBucketsPercentage() {
		return getPercentage(writeIORateBuckets);
	}

	public List<Double> getWriteIORateBucketsCumulativeWithoutPercentage(int multiplier) {
		List<Double> buckets = getWriteIORateBucketsForColumnMultiplier(multiplier);
		return getCumulative(buckets);
	}

	public List<Double> getWriteIORateBucketsPercentage(int multiplier) {
		List<Double> buckets = getWriteIORateBucketsForColumnMultiplier(multiplier);
		return getPercentage(buckets);
	}

	public List<Double> getWriteIORateBucketsCumulativePercentage() {
		// first get percentages then cumulate them
		List<Double> buckets = getPercentage(writeIORateBuckets);
		return getCumulative(buckets);
	}

	public List<Double> getWriteIORateBucketsCumulativePercentage(int multiplier) {
		List<Double> multipliedWriteIORateBuckets = getWriteIORateBucketsForColumnMultiplier(multiplier);
		List<Double> cumulativeBuckets = getCumulative(
				multipliedWriteIORateBuckets != null ? multipliedWriteIORateBuckets : writeIORateBuckets);
		return getPercentageWithOutCumul(cumulativeBuckets);
	}

	public List<Double> getWriteIORateBucketsForColumnMultiplier(int columnMultiplier) {
		return getBucketsForColumnMultiplier(columnMultiplier, writeIORateBuckets);
	}

	public List<Double> getWriteSpaceMBBucketsCumulative() {
		return getCumulative(writeSpaceMBBuckets);
	}

	public List<Double> getWriteSpaceMBBucketsPercentage() {
		return getPercentage(writeSpaceMBBuckets);
	}

	public List<Double> getWriteSpaceMBBucketsCumulativeWithoutPercentage(int multiplier) {
		List<Double> buckets = getWriteSpaceMBBucketsForColumnMultiplier(multiplier);
		return getCumulative(buckets);
	}

	public List<Double> getWriteSpaceMBBucketsPercentage(int multiplier) {
		List<Double> buckets = getWriteSpaceMBBucketsForColumnMultiplier(multiplier);
		return getPercentage(buckets);
	}

	public List<Double> getWriteSpaceMBBucketsCumulativePercentage() {
		// first get percentages then cumulate them
		List<Double> buckets = getPercentage(writeSpaceMBBuckets);
		return getCumulative(buckets);
	}

	public List<Double> getWriteSpaceMBBucketsCumulativePercentage(int multiplier) {
		List<Double> multipliedWriteSpaceMBBuckets = getWriteSpaceMBBucketsForColumnMultiplier(multiplier);
		List<Double> cumulativeBuckets = getCumulative(
				multipliedWriteSpaceMBBuckets != null ? multipliedWriteSpaceMBBuckets : writeSpaceMBBuckets);
		return getPercentageWithOutCumul(cumulativeBuckets);
	}

	public List<Double> getWriteSpaceMBBucketsForColumnMultiplier(int columnMultiplier) {
		return getBucketsForColumnMultiplier(columnMultiplier, writeSpaceMBBuckets);
	}
}
