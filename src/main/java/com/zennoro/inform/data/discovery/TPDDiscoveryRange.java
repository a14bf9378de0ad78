/*
 * Describes an IPv4 address span on one /24 network: a start address, an optional end and optional
 * addresses to leave out. validate checks the range's own consistency, isOverlaps compares last
 * octets to detect a clash with another range, and compareTo sorts by start and then end address.
 * TPDDiscoverySettings.addRange runs the package-level validate and isOverlaps before storing a
 * range.
 */
package com.zennoro.inform.data.discovery;

import com.zennoro.inform.data.util.TPDCompareUtil;

import java.io.Serializable;
import java.net.InetAddress;
import java.util.List;

public final class TPDDiscoveryRange implements Serializable, Comparable<TPDDiscoveryRange>
{

	private static final long serialVersionUID = 1L;

	private InetAddress from = null;

	private InetAddress to = null;

	/**
	 * Addresses inside the range to skip; null means none.
	 */
	private List<InetAddress> exclude = null;

	public TPDDiscoveryRange(InetAddress from, InetAddress to, List<InetAddress> exclude)
	{

		this.from = from;
		this.to = to;
		this.exclude = exclude;
	}

	public TPDDiscoveryRange(InetAddress from, InetAddress to)
	{

		this(from, to, null);
	}

	public TPDDiscoveryRange()
	{

	}

	public void setFrom(InetAddress from)
	{

		this.from = from;
	}

	public void setTo(InetAddress to)
	{

		this.to = to;
	}

	public void setExclude(List<InetAddress> exclude)
	{

		this.exclude = exclude;
	}

	public InetAddress getFrom()
	{

		return from;
	}

	public InetAddress getTo()
	{

		return to;
	}

	public List<InetAddress> getExclude()
	{

		return exclude;
	}

	void validate()
	{

		// from is required; without to, the range is the single address from.
		if (from == null)
		{
			throw new IllegalArgumentException("Discovery range must contain the 'from' property");
		}

		// With neither an end nor exclusions there is nothing further to check.
		if ((to == null) && (exclude == null))
		{
			return;
		}

		byte[] fromBytes = from.getAddress();
		byte[] toBytes = null;

		if (to != null)
		{
			toBytes = to.getAddress();
			validateIPs(fromBytes, toBytes, true);
		}

		if (exclude != null)
		{
			for (InetAddress excludeIp : exclude)
			{
				byte[] excludeBytes = excludeIp.getAddress();
				validateIPs(fromBytes, excludeBytes, false);
				// last octets are compared as unsigned values
				if ((excludeBytes[3] & 0xFF) < (fromBytes[3] & 0xFF))
				{
					throw new IllegalArgumentException("Exclude IP Address must be within the range");
				}
				if ((toBytes != null) && ((excludeBytes[3] & 0xFF) > (toBytes[3] & 0xFF)))
				{
					throw new IllegalArgumentException("Exclude IP Address must be within the range");
				}
			}
		}
	}

	/**
	 * A range without to is the single address from. Ranges on different /24 networks never
	 * overlap. For example 10-20 overlaps 15-30 and also 5-25.
	 */
	boolean isOverlaps(TPDDiscoveryRange other)
	{

		byte[] thisFromBytes = from.getAddress();
		// A missing end is treated as equal to the start, so both ranges always have two bounds to
		// compare.
		byte[] thisToBytes = (to != null ? to : from).getAddress();
		byte[] otherFromBytes = other.from.getAddress();
		byte[] otherToBytes = (other.to != null ? other.to : other.from).getAddress();

		// Only the two start addresses are checked for a shared network; validate has already
		// required each end to share its start's network.
		if (!isSameNetwork(thisFromBytes, otherFromBytes))
		{
			return false;
		}

		// True when the other range starts inside this one, for example other 15-30 against this
		// 10-20.
		if (((otherFromBytes[3] & 0xFF) >= (thisFromBytes[3] & 0xFF)) && ((otherFromBytes[3] & 0xFF) <= (thisToBytes[3] & 0xFF)))
		{
			return true;
		}

		// True when the other range ends inside this one, for example other 5-15 against this
		// 10-20.
		if (((otherToBytes[3] & 0xFF) >= (thisFromBytes[3] & 0xFF)) && ((otherToBytes[3] & 0xFF) <= (thisToBytes[3] & 0xFF)))
		{
			return true;
		}

		// the other range fully encloses this one
		if (((otherFromBytes[3] & 0xFF) <= (thisFromBytes[3] & 0xFF)) && ((otherToBytes[3] & 0xFF) >= (thisToBytes[3] & 0xFF)))
		{
			return true;
		}

		return false;
	}

	private void validateIPs(byte[] ip1bytes, byte[] ip2bytes, boolean checkIfPrior)
	{

		if (!isSameNetwork(ip1bytes, ip2bytes))
		{
			throw new IllegalArgumentException("All IP Addresses must be from the same network");
		}

		if (checkIfPrior && ((ip1bytes[3] & 0xFF) > (ip2bytes[3] & 0xFF)))
		{
			throw new IllegalArgumentException("Discover range 'from' must be less than 'to'");
		}
	}

	private boolean isSameNetwork(byte[] ip1bytes, byte[] ip2bytes)
	{

		// Compares only the first three bytes, so two addresses count as the same network when
		// they share a /24 prefix.
		return (ip1bytes[0] == ip2bytes[0]) && (ip1bytes[1] == ip2bytes[1]) && (ip1bytes[2] == ip2bytes[2]);
	}

	@Override
	public int hashCode()
	{

		int result = from != null ? from.hashCode() : 0;
		result = (31 * result) + (to != null ? to.hashCode() : 0);
		// Hashes the same three fields that equals compares, so equal ranges get equal hash codes.
		result = (31 * result) + (exclude != null ? exclude.hashCode() : 0);
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{

		if (obj == null)
		{
			return false;
		}
		if (!(obj instanceof TPDDiscoveryRange))
		{
			return false;
		}
		TPDDiscoveryRange other = (TPDDiscoveryRange) obj;
		if (!TPDCompareUtil.objectEquals(from, other.from))
		{
			return false;
		}
		if (!TPDCompareUtil.objectEquals(to, other.to))
		{
			return false;
		}
		if (!TPDCompareUtil.equals(exclude, other.exclude))
		{
			return false;
		}
		return true;
	}

	@Override
	public int compareTo(TPDDiscoveryRange other)
	{

		// Sorts by start address and then by end; exclusions play no part, so compareTo can return
		// 0 for ranges that equals treats as different.
		int compareFrom = getCompare(from, other.from);
		if (compareFrom != 0)
		{
			return compareFrom;
		}

		int compareTo = getCompare(to, other.to);
		if (compareTo != 0)
		{
			return compareTo;
		}

		return 0;
	}

	private int getCompare(InetAddress thisIp, InetAddress otherIp)
	{

		// A null address sorts before any address that is set.
		if ((thisIp != null) && (otherIp == null))
		{
			return 1;
		}
		if ((thisIp == null) && (otherIp != null))
		{
			return -1;
		}
		if ((thisIp == null) && (otherIp == null))
		{
			return 0;
		}

		byte[] thisBytes = thisIp.getAddress();
		byte[] otherBytes = otherIp.getAddress();

		for (int i = 0; i < thisBytes.length; i++)
		{
			int compare = Byte.compare(thisBytes[i], otherBytes[i]);
			if (compare < 0)
			{
				return -1;
			}
			else if (compare > 0)
			{
				return 1;
			}
		}

		return 0;
	}

}
