/*
 * Abstract base for per-array trackers that pairs the array's IP address with the array UID held
 * by the base object. Subclasses add their own data and implement validateTracker. They are built
 * through a generic, self-typed Builder so subclass builders can chain the shared setIpAddress
 * with their own setters. getUID joins the array UID with the concrete class name, so trackers of
 * different subclasses for one array get different UIDs.
 */
package com.zennoro.inform.comm.tcl.tracker;

import com.zennoro.inform.data.base.TPDNoStateNoIdBaseObject;
import com.zennoro.inform.data.exception.TPDConnectionException;
import com.zennoro.inform.datastore.HasUID;

import java.io.Serializable;

import javax.annotation.Nonnull;

public abstract class TPDTclDataTracker extends TPDNoStateNoIdBaseObject implements Serializable, HasUID
{
	private static final long serialVersionUID = -2604421933606572193L;
	private final String ipAddress;

	protected TPDTclDataTracker(String ipAddress, String arrayUID)
	{
		// The array UID is passed for both base-constructor arguments.
		super(arrayUID, arrayUID);
		this.ipAddress = ipAddress;
	}

	public String getIpAddress()
	{
		return ipAddress;
	}

	@Override
	public String getUID()
	{
		// For example, arrayUID "A1" on a TPDTclInterfaceDataTracker gives
		// "A1TPDTclInterfaceDataTracker".
		return arrayUID + getClass().getSimpleName();
	}

	/**
	 * Subclasses throw when their loaded data is missing or empty, so callers can treat the
	 * tracker as unusable.
	 */
	public abstract void validateTracker() throws TPDConnectionException;

	protected TPDTclDataTracker(Builder builder)
	{
		super(builder);
		this.ipAddress = builder.getIpAddress();
	}

	/**
	 * T is the concrete builder type returned by the chaining setters.
	 */
	public static class Builder<T extends Builder> extends TPDNoStateNoIdBaseObject.Builder<TPDTclDataTracker.Builder>
	{
		protected String ipAddress;

		public Builder()
		{
			super();
		}

		public Builder(String ipAddress)
		{
			super();
			this.ipAddress = ipAddress;
		}

		public Builder(TPDNoStateNoIdBaseObject copy)
		{
			super(copy);
		}

		public Builder(TPDTclDataTracker copy)
		{
			super(copy);
			this.ipAddress = copy.ipAddress;
		}

		public String getIpAddress()
		{
			return ipAddress;
		}

		public T setIpAddress(@Nonnull String ipAddress)
		{
			this.ipAddress =  ipAddress;
			// The unchecked cast returns the subclass builder so calls chain without casts.
			return (T)this;
		}

	}

	public static TPDTclDataTracker.Builder newBuilder(String ipAddress)
	{
		return new TPDTclDataTracker.Builder(ipAddress);
	}

	public static TPDTclDataTracker.Builder newBuilder(TPDTclDataTracker copy)
	{
		return new TPDTclDataTracker.Builder(copy);
	}

}
