package com.zennoro.inform.data.comm;

import com.zennoro.inform.data.base.TPDEnumInterface;

/**
 * Enum describing the connection detail state.
 */
public enum TPDConnectionDetailState implements TPDEnumInterface
{    
	/** No connection attempt - State unchanged (Do not use if connecting). */
	NO_CONNECTION_ATTEMPT(0),
	/** Connect in progress. */
	CONNECT_IN_PROGRESS(1),
	/** Connection established. */
	CONNECTION_ESTABLISHED(2),
	/** Unable to connect with details provided or the connection timed out. */
	UNABLE_CONNECT(3),
	/** Cannot connect with invalid credentials or missing password. */
	INVALID_CREDENTIALS(4),
	/** TPD disconnected by the TPD Panel or the array is unable to start communication with the TPD Panel. */
	USER_DISCONNECTED(5),
	/** Communication was making progress but the link was lost (technical issue maybe) causing an interruption. */
	LOST_CONNECTION(6),
	/** The user role does not have the correct domain permissions to run a TPD connections service. */
	USER_INVALID_DOMAIN(7),
	/** The user role does not have the correct system permissions to run a TPD connections service. */
	USER_INVALID_ROLE(8),
	/** The certificate is not available in the array - need to upload. */
	CACERT_UPLOAD_NEEDED(9),
	/** The certificate is available in the array so needs to be verified. */
	CERT_VALIDATION_NEEDED(10),
	/** Connection failed as the InForm version on the array is an unsupported version. */
	UNSUPPORTED_INFORM_VERSION(11),
	/** The maximum limit of connected arrays allowed for concurrent communication has been reached. Try connecting after disconnecting another array. */
	MAX_ARRAYS_CONNECTED(12),
	/** Connection not accepted because the system serial number is not F Class (e.g 7 series). */
	UNSUPPORTED_FCLASS(13),
	/** Connection not accepted because the system serial number is not T Class  (e.g 10 series). */
	UNSUPPORTED_TCLASS(14),
	/** Connection removed because a connection to the same array was entered with another IP address. */
	CONNECTION_REMOVED(15),
	/** A connection to the array cannot be made as the connection limit with a TCL client service has been reached. Try again when a TCL Client service has been disconnected from the array. */
	TOO_MANY_CLI_CONNECTIONS(16),
	/** Cache refresh needed */	
	CACHE_REFRESH_NEEDED(17),
	/** Cache refresh in progress */
	CACHE_REFRESH_IN_PROGRESS(18),
	/** Cache refresh completed */
	CACHE_REFRESH_COMPLETED(19),
	/** Cache refresh failed */
	CACHE_REFRESH_FAILED(20);
	
	/**
	 * The numeric code is the lookup key for getState. Values must stay unique and stable, or
	 * getState will return the wrong constant.
	 */
	private int value = 0;
	
	private TPDConnectionDetailState(int value) {
		this.value = value;
	}
	
	/**
	 * @return the state value
	 */
	public int getStateValue() {
		return value;
	}
	
	/**
	 * Get the proper resource bundle key associated with this enum.
	 *
	 * @return the simple class name and the constant name separated by a dot
	 */
	public String getKey()
	{
		// For example, "TPDConnectionDetailState.LOST_CONNECTION". super.toString is used so that
		// an override of toString cannot change the key.
		return getClass().getSimpleName()+'.'+super.toString();
	}
	
	/**
	 * A linear scan over the values. An unknown code returns null rather than throwing.
	 */
	public static TPDConnectionDetailState getState(int value) {
		for (TPDConnectionDetailState state : TPDConnectionDetailState.values()) {
			if (state.value == value) {
				return state;
			}
		}
		return null;
	}
	
	public String toEnumString() {
		return super.toString();
	}
}
