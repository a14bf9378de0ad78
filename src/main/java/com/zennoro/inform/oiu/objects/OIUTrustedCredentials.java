/*
 * Extends the base trusted-credential record with an address parsed into host name, IP text, port
 * and an optional array ID, plus an array type, a second port and task progress fields.
 * setSystemAddress splits the address and resolves the host through InetAddress, and
 * updateIpAddress repeats that with the stored value. toProperties flattens the record into one
 * string of 33 values joined by PROP_SEP, and fromProperties splits it back by position, so both
 * must list the values in the same order. equalProperties checks the base class first, then each
 * field declared here and several inherited ones.
 */
package com.zennoro.inform.oiu.objects;

import com.zennoro.inform.api.internal.tracker.TPDArrayQuickIndexes;
import com.zennoro.inform.data.comm.TPDCommInfo;
import com.zennoro.inform.data.comm.TPDConnectionDetailState;
import com.zennoro.inform.data.comm.TPDConnectionState;
import com.zennoro.inform.data.comm.TPDTrustedCredentials;
import com.zennoro.inform.data.util.TPDCompareUtil;
import com.zennoro.inform.oiu.utils.EnumToStringConverter;
import com.zennoro.inform.oiu.utils.SourceArrayTypeEnum;
import com.zennoro.inform.oiu.utils.TextToEnumConverter;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.util.Calendar;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.conn.util.InetAddressUtils;

public class OIUTrustedCredentials extends TPDTrustedCredentials {

	private static final long serialVersionUID = 1L;
	private String systemAddress = null;
	private String ipAddress = null;
	private String hostName = null;
	/**
	 * Stays -1 until a port is parsed from the address or restored by fromProperties.
	 */
	private int port = -1;
	/**
	 * Defaults to true, so a record built without any setter counts as secure.
	 */
	private boolean secure = true;
	private boolean oiu = true;

	/**
	 * Defaults to TPAR rather than null, and equalProperties calls equals on it directly.
	 */
	private SourceArrayTypeEnum oiuArrayType = SourceArrayTypeEnum.TPAR;
	private String oiuArrayId = null;
	private int oiuPort = -1;

	private String taskURI;
	private String taskType;
	private String taskState;
	private String state;
	private String parentTaskUri;
	/**
	 * Both step counters stay -1 until set, and getStep and getMaxStep box that -1 as an Integer.
	 */
	private int step = -1;
	private int maxStep = -1;
	private boolean pauseSupported;
	private boolean resumeSupported;
	private boolean stopSupported;
	
	/**
	 * Separator between serialized values; String.split reads it as a regular expression, and if
	 * it ever occurs inside a stored value the positional tokens in fromProperties shift.
	 */
	public static final String PROP_SEP = "ZWFzdGVyZWdnCg==";
	public static final String PROP_EMPTY = "EMPTY";


	public OIUTrustedCredentials() {
		super();

		// A random non-negative number below 2^130, written in base 32, so the UID has at most 26
		// characters (130 / 5).
		String newUID = new BigInteger(130, new SecureRandom()).toString(32);
		setUID(newUID);
		// A new record gets the same value as UID and parent UID.
		setParentUID(newUID);
	}

	/**
	 * Generates no UID; fromProperties uses this constructor so the stored IDs are kept.
	 */
	public OIUTrustedCredentials(String UID, String parentUID) {
		super(UID, parentUID);
	}

	@Override
	public void updateIpAddress() {
		// Re-parses and resolves the stored address; after a port was split off in the plain form,
		// only the host part is passed back in, so port keeps its earlier value.
		setSystemAddress(systemAddress);
	}

	@Override
	public void setSystemAddress(String systemAddress) {
		// A null argument throws NullPointerException at contains, and a non-numeric port throws
		// NumberFormatException; only UnknownHostException is caught.
		try {

			secure = isSecure();

			// For "arrayhost:5783@A1", oiuArrayId becomes "A1", port becomes 5783, and hostName is
			// resolved from "arrayhost".
			if (systemAddress.contains("@")) {
				String[] tokens = systemAddress.split("@");
				
				// Only the text between the first and second "@" is kept; any later segments are
				// dropped.
				oiuArrayId = tokens[1];
				this.systemAddress = systemAddress;
				
				if(tokens[0].contains(":")){
					String[] tokensIpAddress = tokens[0].split(":");
					
					InetAddress inet = InetAddress.getByName(tokensIpAddress[0]);
					hostName =  inet.getHostName();
					
					port = Integer.parseInt(tokensIpAddress[1]);
				} else {
					InetAddress inet = InetAddress.getByName(tokens[0]);
					
					hostName =  inet.getHostName();
				}
				
				// In the "@" form ipAddress holds the whole input string, not a resolved address.
				ipAddress = systemAddress;
			} else {
				// An IPv6 literal also contains colons, but they are not a port separator, so it
				// is resolved whole; "arrayhost:5989" becomes systemAddress "arrayhost" with port
				// 5989.
				if (systemAddress.contains(":") && !InetAddressUtils.isIPv6Address(systemAddress)) {
					String[] tokens = systemAddress.split(":");
					this.systemAddress = tokens[0];
					this.port = Integer.parseInt(tokens[1]);
				} else {
					this.systemAddress = systemAddress;
				}
	
				InetAddress inet = InetAddress.getByName(this.systemAddress);
	
				hostName = inet.getHostName();
	
				// getHostAddress gives the numeric address text, while getHostName on the line
				// above may do a reverse lookup when the input was an IP literal.
				ipAddress = inet.getHostAddress();
			}
		} catch (UnknownHostException e) {
			// On a failed lookup both fields fall back to the raw argument; port and systemAddress
			// keep whatever was assigned before the exception.
			hostName = systemAddress;
			ipAddress = systemAddress;
		}
	}
	
	@Override
	public String getSystemAddress() {
		return systemAddress;
	}
	
	@Override
	public String getIpAddress() {
		return ipAddress;
	}

	@Override
	public String getHostName() {
		return hostName;
	}

	@Override
	public int getPort() {
		return port;
	}

	@Override
	public boolean isSecure() {
		return secure;
	}
	
	/**
	 * Reads the same flag as isOIU.
	 */
	public boolean isOiu() {
		return oiu;
	}

	@Override
	public void setSecure(boolean secure) {
		this.secure = secure;
	}

	public boolean isOIU() {
		return oiu;
	}
	
	public void setOIU(boolean oiu) {
		this.oiu = oiu;
	}

	public SourceArrayTypeEnum getOiuArrayType() {
		return oiuArrayType;
	}

	public void setOiuArrayType(SourceArrayTypeEnum oiuArrayType) {
		this.oiuArrayType = oiuArrayType;
	}

	public String getOiuArrayId() {
		return oiuArrayId;
	}

	public void setOiuArrayId(String oiuArrayId) {
		this.oiuArrayId = oiuArrayId;
	}

	public int getOiuPort() {
		return oiuPort;
	}

	public void setOiuPort(int oiuPort) {
		this.oiuPort = oiuPort;
	}

	@Override
	public boolean equalProperties(Object obj) {
		if (!(obj instanceof OIUTrustedCredentials)) {
			return false;
		}
		
		if(!super.equalProperties(obj)){
			return false;
		}

		OIUTrustedCredentials other = (OIUTrustedCredentials) obj;

		if (!StringUtils.equals(systemAddress, other.systemAddress)) {
			return false;
		}
		if (!StringUtils.equals(hostName, other.hostName)) {
			return false;
		}
		if (!StringUtils.equals(ipAddress, other.ipAddress)) {
			return false;
		}
		if (port != other.port) {
			return false;
		}
		if (!StringUtils.equals(getUserName(), other.getUserName())) {
			return false;
		}
		if (!StringUtils.equals(getPassword(), other.getPassword())) {
			return false;
		}
		if (isSecure() != other.isSecure()) {
			return false;
		}
		if (isConnect() != other.isConnect()) {
			return false;
		}
		if (isSave() != other.isSave()) {
			return false;
		}
		if (!TPDCompareUtil.equals(getLastConnect(), other.getLastConnect())) {
			return false;
		}
		if (!TPDCompareUtil.equals(getLastDisconnect(), other.getLastDisconnect())) {
			return false;
		}
		if (getConnectionState() != other.getConnectionState()) {
			return false;
		}
		if (getConnectionDetailState() != other.getConnectionDetailState()) {
			return false;
		}
		if (!TPDCompareUtil.equals(getLastUpdated(), other.getLastUpdated())) {
			return false;
		}
		if (!StringUtils.equals(getCertFingerprint(), other.getCertFingerprint())) {
			return false;
		}
		if (oiu != other.oiu) {
			return false;
		}
		if (!oiuArrayType.equals(other.oiuArrayType)) {
			return false;
		}
		if (!StringUtils.equals(oiuArrayId, other.oiuArrayId)) {
			return false;
		}
		if (oiuPort != other.oiuPort) {
			return false;
		}

		if (!StringUtils.equals(taskURI, other.taskURI)) {
			return false;
		}
		if (!StringUtils.equals(taskType, other.taskType)) {
			return false;
		}
		if (!StringUtils.equals(taskState, other.taskState)) {
			return false;
		}
		if (!StringUtils.equals(state, other.state)) {
			return false;
		}
		if (!StringUtils.equals(parentTaskUri, other.parentTaskUri)) {
			return false;
		}
		if (step != other.step) {
			return false;
		}
		if (maxStep != other.maxStep) {
			return false;
		}
		if (pauseSupported != other.pauseSupported) {
			return false;
		}
		if (resumeSupported != other.resumeSupported) {
			return false;
		}
		if (stopSupported != other.stopSupported) {
			return false;
		}

		return true;
	}

	@Override
	public String toProperties() {

		// A null String field is appended as the text "null" and, except for the user name and
		// password, comes back from fromProperties as the string "null", not as null.
		StringBuilder properties = new StringBuilder(UID);
		properties.append(PROP_SEP).append(parentUID);
		properties.append(PROP_SEP).append(systemAddress);
		properties.append(PROP_SEP).append(hostName);
		properties.append(PROP_SEP).append(ipAddress);
		properties.append(PROP_SEP).append(getPort());
		properties.append(PROP_SEP).append(getUserName());
		properties.append(PROP_SEP).append(getPassword());
		properties.append(PROP_SEP).append(isSecure());
		properties.append(PROP_SEP).append(isConnected());
		properties.append(PROP_SEP).append(isSave());
		properties.append(PROP_SEP).append(getLastConnect() == null ? -1 : getLastConnect().getTimeInMillis());
		properties.append(PROP_SEP).append(getLastDisconnect() == null ? -1 : getLastDisconnect().getTimeInMillis());
		// Unlike the detail state on the next line, the connection state has no -1 fallback, so it
		// must be non-null when this runs.
		properties.append(PROP_SEP).append(getConnectionState().getStateValue());
		properties.append(PROP_SEP).append(getConnectionDetailState() == null ? -1 : getConnectionDetailState().getStateValue());
		properties.append(PROP_SEP).append(getLastUpdated() == null ? -1 : getLastUpdated().getTimeInMillis());
		properties.append(PROP_SEP).append(getCertFingerprint());
		properties.append(PROP_SEP).append(this.oiu);
		properties.append(PROP_SEP).append(EnumToStringConverter.getSourceArrayTypeString(this.oiuArrayType));
		properties.append(PROP_SEP).append(this.oiuArrayId);
		properties.append(PROP_SEP).append(this.oiuPort);
		properties.append(PROP_SEP).append(getAtlasCreated() == null ? -1 : getAtlasCreated().getTimeInMillis());
		properties.append(PROP_SEP).append(getAtlasModified() == null ? -1 : getAtlasModified().getTimeInMillis());
		properties.append(PROP_SEP).append(taskURI);
		properties.append(PROP_SEP).append(taskType);
		properties.append(PROP_SEP).append(taskState);
		properties.append(PROP_SEP).append(state);
		properties.append(PROP_SEP).append(parentTaskUri);
		properties.append(PROP_SEP).append(step);
		properties.append(PROP_SEP).append(maxStep);
		properties.append(PROP_SEP).append(pauseSupported);
		properties.append(PROP_SEP).append(resumeSupported);
		properties.append(PROP_SEP).append(stopSupported);

		return properties.toString();
	}

	public static OIUTrustedCredentials fromProperties(String properties) {
		// Fewer than 33 tokens throws ArrayIndexOutOfBoundsException, and a malformed number
		// throws NumberFormatException; split drops trailing empty tokens, but the last value is
		// always a boolean, so it is never empty.
		String[] tokens = properties.split(PROP_SEP);

		OIUTrustedCredentials trustedCred = new OIUTrustedCredentials(tokens[0], tokens[1]);

		trustedCred.systemAddress = tokens[2];
		trustedCred.hostName = tokens[3];
		trustedCred.ipAddress = tokens[4];
		trustedCred.port = Integer.parseInt(tokens[5]);
		// A null user name or password was written as "null" and is read back as null.
		trustedCred.setUserName("null".equals(tokens[6]) ? null : tokens[6]);
		trustedCred.setPassword("null".equals(tokens[7]) ? null : tokens[7]);
		trustedCred.setSecure(Boolean.parseBoolean(tokens[8]));
		trustedCred.setConnect(Boolean.parseBoolean(tokens[9]));
		trustedCred.setSave(Boolean.parseBoolean(tokens[10]));
		trustedCred.setLastConnect(makeCalendar(Long.parseLong(tokens[11])));
		trustedCred.setLastDisconnect(makeCalendar(Long.parseLong(tokens[12])));
		trustedCred.setConnectionState(TPDConnectionState.getState(Integer.parseInt(tokens[13])));
		
		int detailState = Integer.parseInt(tokens[14]);
		// -1 is what toProperties writes for a null detail state, so the field is left unset here.
		if(detailState != -1){
			trustedCred.setConnectionDetailState(TPDConnectionDetailState.getState(detailState));
		}

		trustedCred.setLastUpdated(makeCalendar(Long.parseLong(tokens[15])));
		trustedCred.setCertFingerprint(tokens[16]);
		
		trustedCred.setOIU(Boolean.parseBoolean(tokens[17]));
		trustedCred.setOiuArrayType(TextToEnumConverter.getSourceArrayTypeEnum(tokens[18]));
		trustedCred.setOiuArrayId(tokens[19]);
		trustedCred.setOiuPort(Integer.parseInt(tokens[20]));
		
		trustedCred.setAtlasCreated(makeCalendar(Long.parseLong(tokens[21])));
		trustedCred.setAtlasModified(makeCalendar(Long.parseLong(tokens[22])));
		
		trustedCred.setTaskURI(tokens[23]);
		trustedCred.setTaskType(tokens[24]);
		trustedCred.setTaskState(tokens[25]);
		trustedCred.setState(tokens[26]);
		trustedCred.setParentTaskUri(tokens[27]);
		trustedCred.setStep(Integer.parseInt(tokens[28]));
		trustedCred.setMaxStep(Integer.parseInt(tokens[29]));
		trustedCred.setPauseSupported(Boolean.parseBoolean(tokens[30]));
		trustedCred.setResumeSupported(Boolean.parseBoolean(tokens[31]));
		trustedCred.setStopSupported(Boolean.parseBoolean(tokens[32]));
		
		// The array UID is not part of the serialized string; it is restored by looking up
		// ipAddress in the shared index and stays unset when no entry matches.
		TPDCommInfo commInfo = TPDArrayQuickIndexes.getInstance().findCommByIP(trustedCred.ipAddress);

		if(commInfo != null){
			trustedCred.setArrayUID(commInfo.getArrayUID());
		}

		return trustedCred;
	}

	/**
	 * Turns the -1 sentinel back into null; any other value becomes a Calendar in the default time
	 * zone, so an instant exactly one millisecond before the epoch would also come back as null.
	 */
	private static Calendar makeCalendar(long milliseconds) {
		if (milliseconds == -1) {
			return null;
		}

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(milliseconds);

		return calendar;
	}

	
	/**
	 * Returns the same field as getTaskType.
	 */
	public String getType(){
		return taskType;
	}

	public String getState() {
		return state;
	}

	public String getTaskState() {
		return taskState;
	}

	/**
	 * Boxes the int field, so it never returns null and gives -1 when no step was set.
	 */
	public Integer getStep() {
		return step;
	}

	public Integer getMaxStep() {
		return maxStep;
	}

	public String getParentTaskUri() {
		return parentTaskUri;
	}

	public Boolean isPauseSupported() {
		return pauseSupported;
	}

	public Boolean isResumeSupported() {
		return resumeSupported;
	}

	public Boolean isStopSupported() {
		return stopSupported;
	}

	public void setTaskURI(String taskURI) {
		this.taskURI = taskURI;
	}

	public void setTaskType(String taskType) {
		this.taskType = taskType;
	}

	public void setTaskState(String taskState) {
		this.taskState = taskState;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setParentTaskUri(String parentTaskUri) {
		this.parentTaskUri = parentTaskUri;
	}

	public void setStep(int step) {
		this.step = step;
	}

	public void setMaxStep(int maxStep) {
		this.maxStep = maxStep;
	}

	public void setPauseSupported(boolean pauseSupported) {
		this.pauseSupported = pauseSupported;
	}

	public void setResumeSupported(boolean resumeSupported) {
		this.resumeSupported = resumeSupported;
	}

	public void setStopSupported(boolean stopSupported) {
		this.stopSupported = stopSupported;
	}

	public String getTaskURI() {
		return taskURI;
	}

	public String getTaskType() {
		return taskType;
	}

}
