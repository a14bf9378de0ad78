/*
 * Keeps the global discovery configuration: when discovery last ran, whether it repeats and how
 * often, and the list of address ranges. addRange validates each new range and rejects any that
 * overlaps a stored one. getDiscoveryList expands the stored ranges into one address string per
 * host to probe.
 */
package com.zennoro.inform.data.discovery;

import com.zennoro.inform.data.base.TPDNoStateNoIdBaseObject;
import com.zennoro.inform.data.util.TPDCompareUtil;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public final class TPDDiscoverySettings extends TPDNoStateNoIdBaseObject
{

	private static final long serialVersionUID = 1L;

	public static final int INTERVAL_MINIMUM = 20;

	public static final int INTERVAL_DEFAULT = 20;

	private Calendar lastRun = null;

	private boolean continuous = false;

	private int interval = INTERVAL_DEFAULT;

	private List<TPDDiscoveryRange> ranges = null;

	public TPDDiscoverySettings()
	{

		// The UID and parent are fixed strings, so every instance carries the same identity.
		parentUID = "GLOBAL-ALL";
		UID = makeUID();
	}

	public static String makeUID()
	{

		StringBuilder buf = new StringBuilder();
		buf.append("GLOBAL-ALL").append("-discovery");
		return buf.toString();
	}

	public void setLastRun(Calendar lastRun)
	{

		this.lastRun = lastRun;
	}

	public void setContinuous(boolean continuous)
	{

		this.continuous = continuous;
	}

	public void setInterval(int interval)
	{

		this.interval = interval;
	}

	public void setRanges(List<TPDDiscoveryRange> ranges)
	{

		this.ranges = ranges;
	}

	public void addRange(TPDDiscoveryRange range)
	{

		// The list is created on the first added range.
		if (ranges == null)
		{
			ranges = new ArrayList<TPDDiscoveryRange>();
		}

		// An invalid range throws here, before the list is touched.
		range.validate();

		// The first range is added directly; the contains check below then finds it and returns.
		if (ranges.isEmpty())
		{
			ranges.add(range);
		}

		// A range equal to a stored one is ignored rather than rejected as an overlap.
		if (ranges.contains(range))
		{
			return;
		}

		// An overlap with any stored range rejects the new one and leaves the list unchanged.
		for (TPDDiscoveryRange existing : ranges)
		{
			if (existing.isOverlaps(range))
			{
				throw new IllegalArgumentException("New range overlaps with the existing ranges");
			}
		}
		ranges.add(range);
	}

	public Calendar getLastRun()
	{

		return lastRun;
	}

	public boolean isContinuous()
	{

		return continuous;
	}

	public int getInterval()
	{

		return interval;
	}

	public List<TPDDiscoveryRange> getRanges()
	{

		return ranges;
	}

	public boolean isConfigured()
	{

		// True only once at least one range is stored.
		return (ranges != null) && !ranges.isEmpty();
	}

	public List<String> getDiscoveryList() throws UnknownHostException
	{

		if (ranges == null)
		{
			// Returns null when no ranges were ever set, and an empty list when the range list is
			// empty.
			return null;
		}

		List<String> discoveryList = new ArrayList<String>();

		for (TPDDiscoveryRange range : ranges)
		{
			InetAddress fromInet = range.getFrom();
			InetAddress toInet = range.getTo();
			List<InetAddress> exclude = range.getExclude();

			byte[] fromBytes = fromInet.getAddress();
			// A range without to covers only its from address.
			byte[] toBytes = (toInet != null ? toInet : fromInet).getAddress();

			// iterate the last octet as an unsigned value
			for (int b = fromBytes[3] & 0xFF; b <= (toBytes[3] & 0xFF); b++)
			{
				// Only the last byte is rewritten for each host; the first three stay fixed.
				fromBytes[3] = (byte) b;
				InetAddress ip = Inet4Address.getByAddress(fromBytes);

				if (exclude != null)
				{
					// InetAddress equality compares the IP addresses, so an exclusion matches
					// regardless of any host name it was built with.
					if (!exclude.contains(ip))
					{
						discoveryList.add(ip.getHostAddress());
					}
				}
				else
				{
					discoveryList.add(ip.getHostAddress());
				}
			}
		}

		return discoveryList;
	}

	@Override
	public boolean equalProperties(Object obj)
	{

		if (obj == null)
		{
			return false;
		}

		if (!(obj instanceof TPDDiscoverySettings))
		{
			return false;
		}

		if (!super.equalProperties(obj))
		{
			return false;
		}

		TPDDiscoverySettings other = (TPDDiscoverySettings) obj;

		if (!TPDCompareUtil.equals(lastRun, other.lastRun))
		{
			return false;
		}
		if (continuous != other.continuous)
		{
			return false;
		}
		if (interval != other.interval)
		{
			return false;
		}
		if (!TPDCompareUtil.equals(ranges, other.ranges))
		{
			return false;
		}

		return true;
	}
}
