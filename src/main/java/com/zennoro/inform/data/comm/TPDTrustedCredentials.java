/*
 * Holds the address, login and connection status of one remote system, and can flatten all of it
 * into a single separator-joined string and rebuild it. setSystemAddress splits an optional
 * ":port" suffix off the address and resolves the rest to fill hostName and ipAddress, so the
 * three address fields change together. The connection state, detail state and timestamp fields
 * are plain setters that callers drive. equalProperties compares every field, including the
 * password and the certificate fingerprint. toProperties writes twenty tokens in a fixed order
 * that fromProperties reads back by position, so the two must change in step.
 */
package com.zennoro.inform.data.comm;

import com.zennoro.inform.api.internal.tracker.TPDArrayQuickIndexes;
import com.zennoro.inform.data.base.TPDNoIdBaseObject;
import com.zennoro.inform.data.util.TPDCompareUtil;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.util.Calendar;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.conn.util.InetAddressUtils;

public class TPDTrustedCredentials extends TPDNoIdBaseObject
{

	private static final long serialVersionUID = 1L;

	private String systemAddress;

	private String ipAddress;

	private String hostName;

	/**
	 * -1 means no port has been given; setSystemAddress only overwrites it when the address
	 * carries a ":port" suffix.
	 */
	private int port = -1;

	private String userName;

	private String password;

	private boolean secure = true;

	private Boolean connect;

	private Boolean save;

	private Calendar lastConnect;

	private Calendar lastDisconnect;

	private TPDConnectionState connectionState = TPDConnectionState.NOT_CONNECTED;

	private TPDConnectionDetailState connectionDetailState = TPDConnectionDetailState.NO_CONNECTION_ATTEMPT;

	private Calendar lastUpdated;

	private String certFingerprint;

	/**
	 * Joins the tokens written by toProperties; fromProperties passes it to String.split, which
	 * treats it as a regular expression.
	 */
	public static final String PROP_SEP = "ZWFzdGVyZWdnCg==";

	/**
	 * Written in place of a null array UID so that the last token is never empty.
	 */
	public static final String PROP_EMPTY = "EMPTY";

	public TPDTrustedCredentials()
	{

		// 130 random bits printed in base 32 give at most 26 digits; the same value becomes both
		// UID and parentUID, so a new object is its own parent.
		String newUID = new BigInteger(130, new SecureRandom()).toString(32);
		setUID(newUID);
		setParentUID(newUID);
	}

	public TPDTrustedCredentials(String UID, String parentUID)
	{

		super(UID, parentUID);
	}

	public String getSystemAddress()
	{

		return systemAddress;
	}

	public String getHostName()
	{

		return hostName;
	}

	public InetAddress getInetAddress() throws UnknownHostException
	{

		// Resolves the stored address on each call rather than using the cached ipAddress, so it
		// can throw even when ipAddress is already set.
		return InetAddress.getByName(systemAddress);
	}

	public String getIpAddress()
	{

		return ipAddress;
	}

	public int getPort()
	{

		return port;
	}

	public String getUserName()
	{

		return userName;
	}

	public String getPassword()
	{

		return password;
	}

	public void updateIpAddress()
	{

		// Re-resolves the stored address to refresh hostName and ipAddress; the port was stripped
		// on the first call, so the split branch is not taken again and port keeps its value.
		setSystemAddress(systemAddress);
	}

	public void setSystemAddress(String systemAddress)
	{

		if (systemAddress.contains(":") && !InetAddressUtils.isIPv6Address(systemAddress))
		{
			String[] tokens = systemAddress.split(":");
			this.systemAddress = tokens[0];
			port = Integer.parseInt(tokens[1]);
			secure = isSecure();
		}
		else
		{
			this.systemAddress = systemAddress;
		}

		try
		{
			// getByName may perform a DNS lookup and getHostName a reverse lookup, so this setter
			// can block on the network.
			InetAddress inet = InetAddress.getByName(this.systemAddress);
			hostName = inet.getHostName();
			ipAddress = inet.getHostAddress();
		}
		catch (UnknownHostException e)
		{
			// When the name cannot be resolved, both fields take the address exactly as it was
			// passed to this method.
			hostName = systemAddress;
			ipAddress = systemAddress;
		}
	}

	public void setPort(int port)
	{

		this.port = port;
	}

	public void setUserName(String userName)
	{

		this.userName = userName;
	}

	public void setPassword(String password)
	{

		this.password = password;
	}

	public void setSecure(boolean secure)
	{

		this.secure = secure;
	}

	public boolean isSecure()
	{

		return secure;
	}

	public Boolean isConnect()
	{

		return connect;
	}

	public void setConnect(Boolean connect)
	{

		this.connect = connect;
	}

	public Boolean isSave()
	{

		return save;
	}

	public void setSave(Boolean save)
	{

		this.save = save;
	}

	public Calendar getLastConnect()
	{

		return lastConnect;
	}

	public void setLastConnect(Calendar lastConnect)
	{

		this.lastConnect = lastConnect;
	}

	public void updateLastConnect()
	{

		setLastConnect(Calendar.getInstance());
	}

	public Calendar getLastDisconnect()
	{

		return lastDisconnect;
	}

	public void setLastDisconnect(Calendar lastDisconnect)
	{

		this.lastDisconnect = lastDisconnect;
	}

	public void updateLastDisconnect()
	{

		setLastDisconnect(Calendar.getInstance());
	}

	@Nonnull
	public TPDConnectionState getConnectionState()
	{

		return connectionState;
	}

	/**
	 * Used to set the connection state with information (according to TPDConnectionState).
	 * 
	 * @return returns the old value of the connections state.
	 */
	public TPDConnectionState setConnectionState(@Nonnull TPDConnectionState connectionState)
	{

		// Returning the previous state lets the caller see whether this call changed it.
		TPDConnectionState oldState = this.connectionState;
		this.connectionState = connectionState;
		return oldState;
	}

	@Nonnull
	public TPDConnectionDetailState getConnectionDetailState()
	{

		return connectionDetailState;
	}

	public void setConnectionDetailState(@Nonnull TPDConnectionDetailState connectionDetailState)
	{

		this.connectionDetailState = connectionDetailState;
	}

	@Nonnull
	public TPDCredentialsState getCredentialsState()
	{

		// SAVED is reported only when both a user name and a password are set; an empty string
		// still counts as set.
		if (userName == null || password == null)
		{
			return TPDCredentialsState.NONE;
		}

		return TPDCredentialsState.SAVED;
	}

	public void setLastUpdated(Calendar lastConnect)
	{

		lastUpdated = lastConnect;
	}

	public void updateLastUpdated()
	{

		setLastUpdated(Calendar.getInstance());
	}

	public Calendar getLastUpdated()
	{

		return lastUpdated;
	}

	@Override
	public boolean equalProperties(Object obj)
	{

		// A null obj fails this instanceof check, so the method returns false for it.
		if (!(obj instanceof TPDTrustedCredentials))
		{
			return false;
		}
		if (!super.equalProperties(obj))
		{
			return false;
		}
		TPDTrustedCredentials other = (TPDTrustedCredentials) obj;
		if (!StringUtils.equals(systemAddress, other.systemAddress))
		{
			return false;
		}
		if (!StringUtils.equals(hostName, other.hostName))
		{
			return false;
		}
		if (!StringUtils.equals(ipAddress, other.ipAddress))
		{
			return false;
		}
		if (port != other.port)
		{
			return false;
		}
		if (!StringUtils.equals(userName, other.userName))
		{
			return false;
		}
		if (!StringUtils.equals(password, other.password))
		{
			return false;
		}
		if (secure != other.secure)
		{
			return false;
		}
		if (connect != other.connect)
		{
			return false;
		}
		if (save != other.save)
		{
			return false;
		}
		if (!TPDCompareUtil.equals(lastConnect, other.lastConnect))
		{
			return false;
		}
		if (!TPDCompareUtil.equals(lastDisconnect, other.lastDisconnect))
		{
			return false;
		}
		if (connectionState != other.connectionState)
		{
			return false;
		}
		if (connectionDetailState != other.connectionDetailState)
		{
			return false;
		}
		if (!TPDCompareUtil.equals(lastUpdated, other.lastUpdated))
		{
			return false;
		}
		if (!StringUtils.equals(certFingerprint, other.certFingerprint))
		{
			return false;
		}
		return true;
	}

	public String toProperties()
	{

		// Token order: 0 UID, 1 parentUID, 2-4 the address fields, 5 port, 6-7 the login, 8-10 the
		// flags, 11-12 the connect times, 13-14 the states, 15 lastUpdated, 16 the fingerprint,
		// 17-18 the atlas times, 19 the array UID.
		StringBuilder properties = new StringBuilder(UID);

		properties.append(PROP_SEP).append(parentUID);
		properties.append(PROP_SEP).append(systemAddress);
		properties.append(PROP_SEP).append(hostName);
		properties.append(PROP_SEP).append(ipAddress);
		properties.append(PROP_SEP).append(port);
		properties.append(PROP_SEP).append(userName);
		properties.append(PROP_SEP).append(password);
		properties.append(PROP_SEP).append(secure);
		properties.append(PROP_SEP).append(connect);
		properties.append(PROP_SEP).append(save);
		// A null calendar is written as -1 milliseconds, which makeCalendar turns back into null.
		properties.append(PROP_SEP).append(lastConnect == null ? -1 : lastConnect.getTimeInMillis());
		properties.append(PROP_SEP).append(lastDisconnect == null ? -1 : lastDisconnect.getTimeInMillis());
		// The connection state is written without a null check, so this relies on the field
		// holding a value, as the getter's @Nonnull promises.
		properties.append(PROP_SEP).append(connectionState.getStateValue());
		properties.append(PROP_SEP).append(connectionDetailState == null ? -1 : connectionDetailState.getStateValue());
		properties.append(PROP_SEP).append(lastUpdated == null ? -1 : lastUpdated.getTimeInMillis());
		properties.append(PROP_SEP).append(certFingerprint);
		properties.append(PROP_SEP).append(getAtlasCreated() == null ? -1 : getAtlasCreated().getTimeInMillis());
		properties.append(PROP_SEP).append(getAtlasModified() == null ? -1 : getAtlasModified().getTimeInMillis());
		properties.append(PROP_SEP).append(arrayUID != null ? arrayUID : PROP_EMPTY);

		return properties.toString();
	}

	public static TPDTrustedCredentials fromProperties(String properties)
	{

		// Tokens are read purely by position, so the order here must match toProperties exactly.
		String[] tokens = properties.split(PROP_SEP);

		TPDTrustedCredentials trustedCred = new TPDTrustedCredentials(tokens[0], tokens[1]);

		trustedCred.systemAddress = tokens[2];
		trustedCred.hostName = tokens[3];
		trustedCred.ipAddress = tokens[4];
		trustedCred.port = Integer.parseInt(tokens[5]);
		// A null user name or password was written as "null" and is read back as null.
		trustedCred.userName = "null".equals(tokens[6]) ? null : tokens[6];
		trustedCred.password = "null".equals(tokens[7]) ? null : tokens[7];
		trustedCred.secure = Boolean.parseBoolean(tokens[8]);
		// Boolean.parseBoolean returns false for "null", so a null connect or save flag is read
		// back as false, not null.
		trustedCred.connect = Boolean.parseBoolean(tokens[9]);
		trustedCred.save = Boolean.parseBoolean(tokens[10]);
		trustedCred.lastConnect = makeCalendar(Long.parseLong(tokens[11]));
		trustedCred.lastDisconnect = makeCalendar(Long.parseLong(tokens[12]));
		trustedCred.connectionState = TPDConnectionState.getState(Integer.parseInt(tokens[13]));
		// -1 marks a null detail state; in that case the object keeps its field default,
		// NO_CONNECTION_ATTEMPT.
		int detailState = Integer.parseInt(tokens[14]);
		if (detailState != -1)
		{
			trustedCred.connectionDetailState = TPDConnectionDetailState.getState(detailState);
		}
		trustedCred.lastUpdated = makeCalendar(Long.parseLong(tokens[15]));
		trustedCred.certFingerprint = tokens[16];

		// A string with fewer than 18 tokens carries no atlas timestamps, so both are set to the
		// current time.
		if (tokens.length < 18)
		{
			trustedCred.setAtlasCreated(Calendar.getInstance());
			trustedCred.setAtlasModified(Calendar.getInstance());
		}
		else
		{
			trustedCred.setAtlasCreated(makeCalendar(Long.parseLong(tokens[17])));
			trustedCred.setAtlasModified(makeCalendar(Long.parseLong(tokens[18])));
		}

		// Without a 20th token, the array UID is looked up in TPDArrayQuickIndexes by the stored
		// IP address; if no entry matches, it stays unset.
		if (tokens.length < 20)
		{
			TPDCommInfo commInfo = TPDArrayQuickIndexes.getInstance().findCommByIP(trustedCred.ipAddress);
			if (commInfo != null)
			{
				trustedCred.setArrayUID(commInfo.getArrayUID());
			}
		}
		else
		{
			// PROP_EMPTY stands for a null array UID in toProperties and is turned back into null
			// here.
			trustedCred.setArrayUID(tokens[19].equals(PROP_EMPTY) ? null : tokens[19]);
		}

		return trustedCred;
	}

	public void setCertFingerprint(String fingerprint)
	{

		certFingerprint = fingerprint;
	}

	public String getCertFingerprint()
	{

		return certFingerprint;
	}

	public boolean isConnected()
	{

		// Only CONNECTED counts as connected; CONNECTING is reported separately by isConnecting.
		return connectionState.equals(TPDConnectionState.CONNECTED);
	}

	public boolean isConnecting()
	{

		return connectionState.equals(TPDConnectionState.CONNECTING);
	}

	private static Calendar makeCalendar(long milliseconds)
	{

		// -1 is the marker that toProperties writes for a missing calendar; any other value,
		// including 0, becomes a real time.
		if (milliseconds == -1)
		{
			return null;
		}

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(milliseconds);
		return calendar;
	}
}
