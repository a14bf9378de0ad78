/*
 * Holds per-bucket I/O histograms as six value lists: read, write and total for a time axis of
 * buckets 0 to 31 and for a size axis of buckets 0 to 15. A movable display window on each axis
 * controls what the getters report. Callers set the lists, call calcSums to total each list over
 * its full bucket range, then call calPercent, which turns each list into rounded whole-number
 * percentages of that total; the percent getters and the calcSum*PercentList methods depend on
 * that order. Windowed getters return inclusive sub-views between the from and to indexes, while
 * the before/after getters fold the buckets outside the window into single sums.
 */
package com.zennoro.inform.data.sysreporter;

import java.util.ArrayList;
import java.util.List;

public class TPDSysReporterHistogram extends TPDSysReporterData
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Raw per-bucket values for the time axis; calcSums reads indexes 0 to 31, so each time list
	 * needs at least 32 entries.
	 */
	private List<Double> timeRead;
	private List<Double> timeWrite;
	private List<Double> timeTotal;
	private List<Double> timeReadPercent;
	private List<Double> timeWritePercent;
	private List<Double> timeTotalPercent;
	/**
	 * Size-axis bucket values; calcSums reads indexes 0 to 15, so each size list needs at least 16
	 * entries.
	 */
	private List<Double> sizeRead;
	private List<Double> sizeWrite;
	private List<Double> sizeTotal;
	private List<Double> sizeReadPercent;
	private List<Double> sizeWritePercent;
	private List<Double> sizeTotalPercent;
	/**
	 * Totals filled by calcSums (the size ones can also be set publicly); the convert methods
	 * divide by them, so they must be in place before calPercent runs.
	 */
	private double timeReadSum;
	private double timeWriteSum;
	private double timeTotalSum;
	private double sizeReadSum;
	private double sizeWriteSum;
	private double sizeTotalSum;

	/**
	 * Inclusive window on the time axis, inside the fixed full range timeStartIndex to
	 * timeEndIndex; setTimeIndex replaces the window without any range check.
	 */
	private int timeFromIndex = 6;
	private int timeToIndex = 15;
	private int timeStartIndex = 0;
	private int timeEndIndex = 31;
	
	/**
	 * Same scheme for the size axis: a default window of 3 to 11 inside the full range 0 to 15.
	 */
	private int sizeFromIndex = 3;
	private int sizeToIndex = 11;
	private int sizeStartIndex = 0;
	private int sizeEndIndex = 15;
	
	/**
	 * Sums the time-read buckets left of the window, from bucket 0 through timeFromIndex - 1; with
	 * the default from of 6 that is buckets 0 to 5. Returns 0.0 when the window starts at bucket
	 * 0.
	 */
	public double getBeforeTimeRead()
	{
		List<Double> tr = null;
		double dl = 0.0;
		if (getTimeFromIndex() > timeStartIndex)
		{
			tr = subList(timeRead, timeStartIndex, getTimeFromIndex() - 1);
			if (tr != null)
			{
				dl = calcSumDouble(tr);
			}
		}
		return dl;
	}

	public List<Double> getTimeRead()
	{
		// Returns a view backed by timeRead rather than a copy, so a change made through either
		// one shows in the other.
		return subList(timeRead, getTimeFromIndex(), getTimeToIndex());
	}

	/**
	 * Sums the buckets right of the window, timeToIndex + 1 through 31; with the default to of 15
	 * that is buckets 16 to 31. This sum, the window sum and getBeforeTimeRead together add up to
	 * the full range total.
	 */
	public double getAfterTimeRead()
	{
		List<Double> tr = null;
		double dl = 0.0;
		if (getTimeToIndex() < timeEndIndex)
		{
			tr = subList(timeRead, getTimeToIndex() + 1, timeEndIndex);
			if (tr != null)
			{
				dl = calcSumDouble(tr);
			}
		}
		return dl;
	}

	public void setTimeRead(List<Double> timeRead)
	{
		this.timeRead = timeRead;
	}

	public int getTimeFromIndex()
	{
		return timeFromIndex;
	}

	public int getTimeToIndex()
	{
		return timeToIndex;
	}

	/**
	 * No validation: a from greater than to + 1, or a to past the end of the lists, makes the
	 * windowed getters throw IndexOutOfBoundsException from List.subList.
	 */
	public void setTimeIndex(final int from, final int to)
	{
		timeFromIndex = from;
		timeToIndex = to;
	}

	/**
	 * Totals each list over its fixed full range only, so entries past index 31 (time) or 15
	 * (size) are ignored. A null list throws NullPointerException and a shorter list throws
	 * IndexOutOfBoundsException.
	 */
	public void calcSums()
	{
		List<Double> tr = subList(timeRead, timeStartIndex, timeEndIndex);
		setTimeReadSum(calcSumDouble(tr));
		tr = subList(timeWrite, timeStartIndex, timeEndIndex);
		setTimeWriteSum(calcSumDouble(tr));
		tr = subList(timeTotal, timeStartIndex, timeEndIndex);
		setTimeTotalSum(calcSumDouble(tr));
		List<Double> dl = subList(sizeRead, sizeStartIndex, sizeEndIndex);
		setSizeReadSum(calcSumDouble(dl));
		dl = subList(sizeWrite, sizeStartIndex, sizeEndIndex);
		setSizeWriteSum(calcSumDouble(dl));
		dl = subList(sizeTotal, sizeStartIndex, sizeEndIndex);
		setSizeTotalSum(calcSumDouble(dl));
	}

	/**
	 * Replaces all six percent lists; if calcSums has not run, every sum is 0.0 and every
	 * percentage comes out 0.0.
	 */
	public void calPercent()
	{
		setTimeReadPercent(convertReadTimeToPercentage());
		setTimeWritePercent(convertWriteTimeToPercentage());
		setTimeTotalPercent(convertTotalTimeToPercentage());
		setSizeReadPercent(convertReadSizeToPercentage());
		setSizeWritePercent(convertWriteSizeToPercentage());
		setSizeTotalPercent(convertTotalSizeToPercentage());
	}
	
	/**
	 * Sums timeRead at the given indexes into the full list, not positions relative to the window.
	 * An empty index list gives 0.0, and a repeated index is counted each time it appears.
	 */
	public double calcSumTimeReadList(List<Integer> list)
	{
		List<Double> al = new ArrayList<Double>();		
		for (int i = 0; i < list.size(); i++)
		{			
			al.add(timeRead.get(list.get(i)));
		}
		return calcSumDouble(al);
	}
	
	/**
	 * Reads the stored percent list, so calPercent must have run first; otherwise timeReadPercent
	 * is null and this throws NullPointerException.
	 */
	public double calcSumTimeReadPercentList(List<Integer> list)
	{
		List<Double> al = new ArrayList<Double>();		
		for (int i = 0; i < list.size(); i++)
		{			
			al.add(timeReadPercent.get(list.get(i)));
		}
		return calcSumDouble(al);
	}

	public double calcSumTimeWriteList(List<Integer> list)
	{
		List<Double> al = new ArrayList<Double>();		
		for (int i = 0; i < list.size(); i++)
		{			
			al.add(timeWrite.get(list.get(i)));
		}
		return calcSumDouble(al);
	}
	
	public double calcSumTimeWritePercentList(List<Integer> list)
	{
		List<Double> al = new ArrayList<Double>();		
		for (int i = 0; i < list.size(); i++)
		{			
			al.add(timeWritePercent.get(list.get(i)));
		}
		return calcSumDouble(al);
	}

	public double calcSumTimeTotalList(List<Integer> list)
	{
		List<Double> al = new ArrayList<Double>();		
		for (int i = 0; i < list.size(); i++)
		{			
			al.add(timeTotal.get(list.get(i)));
		}
		return calcSumDouble(al);
	}

	public double calcSumTimeTotalPercentList(List<Integer> list)
	{
		List<Double> al = new ArrayList<Double>();		
		for (int i = 0; i < list.size(); i++)
		{			
			al.add(timeTotalPercent.get(list.get(i)));
		}
		return calcSumDouble(al);
	}
	
	/**
	 * Same pattern as calcSumTimeReadList, applied to the size-read buckets.
	 */
	public double calcSumSizeReadList(List<Integer> list)
	{
		List<Double> al = new ArrayList<Double>();		
		for (int i = 0; i < list.size(); i++)
		{			
			al.add(sizeRead.get(list.get(i)));
		}
		return calcSumDouble(al);
	}

	public double calcSumSizeReadPercentList(List<Integer> list)
	{
		List<Double> al = new ArrayList<Double>();		
		for (int i = 0; i < list.size(); i++)
		{			
			al.add(sizeReadPercent.get(list.get(i)));
		}
		return calcSumDouble(al);
	}
	
	public double calcSumSizeWriteList(List<Integer> list)
	{
		List<Double> al = new ArrayList<Double>();		
		for (int i = 0; i < list.size(); i++)
		{			
			al.add(sizeWrite.get(list.get(i)));
		}
		return calcSumDouble(al);
	}
	
	public double calcSumSizeWritePercentList(List<Integer> list)
	{
		List<Double> al = new ArrayList<Double>();		
		for (int i = 0; i < list.size(); i++)
		{			
			al.add(sizeWritePercent.get(list.get(i)));
		}
		return calcSumDouble(al);
	}

	public double calcSumSizeTotalList(List<Integer> list)
	{
		List<Double> al = new ArrayList<Double>();		
		for (int i = 0; i < list.size(); i++)
		{			
			al.add(sizeTotal.get(list.get(i)));
		}
		return calcSumDouble(al);
	}

	public double calcSumSizeTotalPercentList(List<Integer> list)
	{
		List<Double> al = new ArrayList<Double>();		
		for (int i = 0; i < list.size(); i++)
		{			
			al.add(sizeTotalPercent.get(list.get(i)));
		}
		return calcSumDouble(al);
	}
		
	/**
	 * Unboxes each element, so a null entry throws NullPointerException; an empty list sums to
	 * 0.0.
	 */
	private double calcSumDouble(List<Double> list)
	{
		double sum = 0.0;
		for(Double num : list)
		{
			sum += num;
		}
		return sum;
	}

	/**
	 * Moves the size window without checks, with the same failure cases as setTimeIndex.
	 */
	public void setSizeIndex(int from, int to)
	{
		sizeFromIndex = from;
		sizeToIndex = to;
	}

	public int getSizeFromIndex()
	{
		return sizeFromIndex;
	}

	public int getSizeToIndex()
	{
		return sizeToIndex;
	}

	/**
	 * Same before/window/after split as the time-read methods, applied here to the write list and
	 * below to the total list.
	 */
	public double getBeforeTimeWrite()
	{
		List<Double> tr = null;
		double dl = 0.0;
		if (getTimeFromIndex() > timeStartIndex)
		{
			tr = subList(timeWrite, timeStartIndex, getTimeFromIndex() - 1);
			if (tr != null)
			{
				dl = calcSumDouble(tr);
			}
		}
		return dl;
	}

	public List<Double> getTimeWrite()
	{
		return subList(timeWrite, getTimeFromIndex(), getTimeToIndex());
	}

	public double getAfterTimeWrite()
	{
		List<Double> tr = null;
		double dl = 0.0;
		if (getTimeToIndex() < timeEndIndex)
		{
			tr = subList(timeWrite, getTimeToIndex() + 1, timeEndIndex);
			if (tr != null)
			{
				dl = calcSumDouble(tr);
			}
		}
		return dl;
	}

	public void setTimeWrite(List<Double> timeWrite)
	{
		this.timeWrite = timeWrite;
	}
	
	public double getBeforeTimeTotal()
	{
		List<Double> tr = null;
		double dl = 0.0;
		if (getTimeFromIndex() > timeStartIndex)
		{
			tr = subList(timeTotal, timeStartIndex, getTimeFromIndex() - 1);
			if (tr != null)
			{
				dl = calcSumDouble(tr);
			}
		}
		return dl;
	}

	public List<Double> getTimeTotal()
	{
		return subList(timeTotal, getTimeFromIndex(), getTimeToIndex());
	}

	public double getAfterTimeTotal()
	{
		List<Double> tr = null;
		double dl = 0.0;
		if (getTimeToIndex() < timeEndIndex)
		{
			tr = subList(timeTotal, getTimeToIndex() + 1, timeEndIndex);
			if (tr != null)
			{
				dl = calcSumDouble(tr);
			}
		}
		return dl;
	}

	public void setTimeTotal(List<Double> timeTotal)
	{
		this.timeTotal = timeTotal;
	}
	
	/**
	 * Size-axis version: sums buckets 0 through sizeFromIndex - 1, which is buckets 0 to 2 for the
	 * default window.
	 */
	public double getBeforeSizeKBRead()
	{
		List<Double> tr = null;
		double dl = 0.0;
		if (getSizeFromIndex() > sizeStartIndex)
		{
			tr = subList(sizeRead, sizeStartIndex, getSizeFromIndex() - 1);
			if (tr != null)
			{
				dl = calcSumDouble(tr);
			}
		}
		return dl;
	}

	public List<Double> getSizeKBRead()
	{
		return subList(sizeRead, getSizeFromIndex(), getSizeToIndex());
	}

	/**
	 * Sums buckets sizeToIndex + 1 through 15, which is buckets 12 to 15 by default.
	 */
	public double getAfterSizeKBRead()
	{
		List<Double> tr = null;
		double dl = 0.0;
		if (getSizeToIndex() < sizeEndIndex)
		{
			tr = subList(sizeRead, getSizeToIndex() + 1, sizeEndIndex);
			if (tr != null)
			{
				dl = calcSumDouble(tr);
			}
		}
		return dl;
	}

	public void setSizeKBRead(List<Double> sizeRead)
	{
		this.sizeRead = sizeRead;
	}
	
	public double getBeforeSizeKBWrite()
	{
		List<Double> tr = null;
		double dl = 0.0;
		if (getSizeFromIndex() > sizeStartIndex)
		{
			tr = subList(sizeWrite, sizeStartIndex, getSizeFromIndex() - 1);
			if (tr != null)
			{
				dl = calcSumDouble(tr);
			}
		}
		return dl;
	}

	public List<Double> getSizeKBWrite()
	{
		return subList(sizeWrite, getSizeFromIndex(), getSizeToIndex());
	}

	public double getAfterSizeKBWrite()
	{
		List<Double> tr = null;
		double dl = 0.0;
		if (getSizeToIndex() < sizeEndIndex)
		{
			tr = subList(sizeWrite, getSizeToIndex() + 1, sizeEndIndex);
			if (tr != null)
			{
				dl = calcSumDouble(tr);
			}
		}
		return dl;
	}

	public void setSizeKBWrite(List<Double> sizeWrite)
	{
		this.sizeWrite = sizeWrite;
	}
	
	public double getBeforeSizeKBTotal()
	{
		List<Double> tr = null;
		double dl = 0.0;
		if (getSizeFromIndex() > sizeStartIndex)
		{
			tr = subList(sizeTotal, sizeStartIndex, getSizeFromIndex() - 1);
			if (tr != null)
			{
				dl = calcSumDouble(tr);
			}
		}
		return dl;
	}

	public List<Double> getSizeKBTotal()
	{
		return subList(sizeTotal, getSizeFromIndex(), getSizeToIndex());
	}

	public double getAfterSizeKBTotal()
	{
		List<Double> tr = null;
		double dl = 0.0;
		if (getSizeToIndex() < sizeEndIndex)
		{
			tr = subList(sizeTotal, getSizeToIndex() + 1, sizeEndIndex);
			if (tr != null)
			{
				dl = calcSumDouble(tr);
			}
		}
		return dl;
	}
	
	/**
	 * Converts each time-read bucket into a whole-number percentage of timeReadSum. For example, a
	 * bucket of 3 against a sum of 7 gives 100*3/7 = 42.857, which rounds to 43.0. Every entry is
	 * converted, including any past index 31, and the rounded values need not add up to exactly
	 * 100.
	 */
	public List<Double> convertReadTimeToPercentage()
	{
		List<Double> percentageValue = new ArrayList<Double>();		
		if (timeReadSum != 0.0)
		{
			for (Double d : timeRead)
			{			
				// Math.round yields a long here; casting it back to double keeps the list type but
				// drops the fraction.
				percentageValue.add((double) Math.round(100 * d / timeReadSum));
			}
		}
		else
		{
			// A zero sum yields one 0.0 per bucket, which avoids dividing by zero and keeps the
			// output as long as the input.
			for (Double d : timeRead)
			{							
				percentageValue.add(0.0);
			}
		}
		return percentageValue;
	}
	
	/**
	 * Each of the five remaining converters repeats this logic against its own list and sum.
	 */
	public List<Double> convertWriteTimeToPercentage()
	{
		List<Double> percentageValue = new ArrayList<Double>();
		
		if (timeWriteSum != 0.0)
		{
			for (Double d : timeWrite)
			{
				percentageValue.add((double) Math.round(100 * d / timeWriteSum));
			}
		}
		else
		{
			for (Double d : timeWrite)
			{						
				percentageValue.add(0.0);
			}
		}
		return percentageValue;
	}
	
	public List<Double> convertTotalTimeToPercentage()
	{
		List<Double> percentageValue = new ArrayList<Double>();
		
		if (timeTotalSum != 0.0)
		{
			for (Double d : timeTotal)
			{		
				percentageValue.add((double) Math.round(100 * d / timeTotalSum));
			}
		}
		else
		{
			for (Double d : timeTotal)
			{						
				percentageValue.add(0.0);
			}
		}
		return percentageValue;
	}
	
	public List<Double> convertReadSizeToPercentage()
	{
		List<Double> percentageValue = new ArrayList<Double>();
		
		if (sizeReadSum != 0.0)
		{
			for (Double d : sizeRead)
			{		
				percentageValue.add((double) Math.round(100 * d / sizeReadSum));
			}
		}
		else
		{
			for (Double d : sizeRead)
			{						
				percentageValue.add(0.0);
			}
		}
		return percentageValue;
	}
	
	public List<Double> convertWriteSizeToPercentage()
	{
		List<Double> percentageValue = new ArrayList<Double>();
		
		if (sizeWriteSum != 0.0)
		{
			for (Double d : sizeWrite)
			{		
				percentageValue.add((double) Math.round(100 * d / sizeWriteSum));
			}
		}
		else
		{
			for (Double d : sizeWrite)
			{						
				percentageValue.add(0.0);
			}
		}
		return percentageValue;
	}
	
	public List<Double> convertTotalSizeToPercentage()
	{
		List<Double> percentageValue = new ArrayList<Double>();
		
		if (sizeTotalSum != 0.0)
		{
			for (Double d : sizeTotal)
			{		
				percentageValue.add((double) Math.round(100 * d / sizeTotalSum));
			}
		}
		else
		{
			for (Double d : sizeTotal)
			{						
				percentageValue.add(0.0);
			}
		}
		return percentageValue;
	}
		
	public void setSizeKBTotal(List<Double> sizeTotal)
	{
		this.sizeTotal = sizeTotal;
	}

	public double getTimeReadSum()
	{
		return timeReadSum;
	}

	/**
	 * The time sums can only be set through calcSums, while the size sums below have public
	 * setters that let callers replace the totals the converters divide by.
	 */
	private void setTimeReadSum(double timeReadSum)
	{
		this.timeReadSum = timeReadSum;
	}

	public double getTimeWriteSum()
	{
		return timeWriteSum;
	}

	private void setTimeWriteSum(double timeWriteSum)
	{
		this.timeWriteSum = timeWriteSum;
	}

	public double getTimeTotalSum()
	{
		return timeTotalSum;
	}

	private void setTimeTotalSum(double timeTotalSum)
	{
		this.timeTotalSum = timeTotalSum;
	}

	public double getSizeReadSum()
	{
		return sizeReadSum;
	}

	public void setSizeReadSum(double sizeReadSum)
	{
		this.sizeReadSum = sizeReadSum;
	}

	public double getSizeWriteSum()
	{
		return sizeWriteSum;
	}

	public void setSizeWriteSum(double sizeWriteSum)
	{
		this.sizeWriteSum = sizeWriteSum;
	}

	public double getSizeTotalSum()
	{
		return sizeTotalSum;
	}

	public void setSizeTotalSum(double sizeTotalSum)
	{
		this.sizeTotalSum = sizeTotalSum;
	}

	/**
	 * Returns the windowed view of the percent list built by calPercent; before that call the list
	 * is null and this throws.
	 */
	public List<Double> getTimeReadPercent()
	{
		return subList(timeReadPercent, getTimeFromIndex(), getTimeToIndex());
	}

	public void setTimeReadPercent(List<Double> timeReadPercent)
	{
		this.timeReadPercent = timeReadPercent;
	}

	public List<Double> getTimeWritePercent()
	{
		return subList(timeWritePercent, getTimeFromIndex(), getTimeToIndex());
	}

	public void setTimeWritePercent(List<Double> timeWritePercent)
	{
		this.timeWritePercent = timeWritePercent;
	}

	public List<Double> getTimeTotalPercent()
	{
		return subList(timeTotalPercent, getTimeFromIndex(), getTimeToIndex());
	}

	public void setTimeTotalPercent(List<Double> timeTotalPercent)
	{
		this.timeTotalPercent = timeTotalPercent;
	}

	public List<Double> getSizeReadPercent()
	{
		return subList(sizeReadPercent, getSizeFromIndex(), getSizeToIndex());
	}

	public void setSizeReadPercent(List<Double> sizeReadPercent)
	{
		this.sizeReadPercent = sizeReadPercent;
	}

	public List<Double> getSizeWritePercent()
	{
		return subList(sizeWritePercent, getSizeFromIndex(), getSizeToIndex());
	}

	public void setSizeWritePercent(List<Double> sizeWritePercent)
	{
		this.sizeWritePercent = sizeWritePercent;
	}

	public List<Double> getSizeTotalPercent()
	{
		return subList(sizeTotalPercent, getSizeFromIndex(), getSizeToIndex());
	}

	public void setSizeTotalPercent(List<Double> sizeTotalPercent)
	{
		this.sizeTotalPercent = sizeTotalPercent;
	}

	// Inclusive toIndex
	private <T> List<T> subList(List<T> src, int fromIndex, int toIndex)
	{
		// Adds one because List.subList excludes its upper bound. The result is a live view of
		// src, and it becomes unusable if src is structurally changed afterwards.
		return src.subList(fromIndex, toIndex + 1);
	}
}
