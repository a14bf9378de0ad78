package com.zennoro.inform.data.comm;

/**
 * Response to the TPD Connection request.
 */
public class TPDConnectResponse 
{
	/**
	 * The array identity.
	 */
	private String arrayUID = null;
	
	/**
	 * The array connection state. If positive will be {@link TPDConnectionState#CONNECTED} .
	 */
	private TPDConnectionState connectionState = null;
	
	/**
	 * The connection detail state defining the reason for the connection failure.
	 */
	private TPDConnectionDetailState connectionDetailState = null;

	/**
	 * Create the connection status result.
	 * @param arrayUID - the connected array identity.
	 * @param connectionState - the connection state.
	 * @param connectionDetailState - the connection detail state.
	 */
	public TPDConnectResponse(String arrayUID, TPDConnectionState connectionState, TPDConnectionDetailState connectionDetailState)
	{
		this.arrayUID = arrayUID;
		this.connectionState = connectionState;
		this.connectionDetailState = connectionDetailState;
	}
	
	/**
	 * Create the connection status result where the array UID is not valid.
	 * @param connectionState - the connection state.
	 * @param connectionDetailState - the connection detail state.
	 */
	public TPDConnectResponse(TPDConnectionState connectionState, TPDConnectionDetailState connectionDetailState)
	{
		this.connectionState = connectionState;
		this.connectionDetailState = connectionDetailState;
	}
	
	/**
	 * @return the arrayUID
	 */
	public String getArrayUID() {
		return arrayUID;
	}

	/**
	 * @param arrayUID - the arrayUID to set
	 */
	public void setArrayUID(String arrayUID) {
		this.arrayUID = arrayUID;
	}

	/**
	 * @return the connectionState
	 */
	public TPDConnectionState getConnectionState() {
		return connectionState;
	}

	/**
	 * @param connectionState - the connectionState to set
	 */
	public void setConnectionState(TPDConnectionState connectionState) {
		this.connectionState = connectionState;
	}

	/**
	 * @return the connectionDetailState
	 */
	public TPDConnectionDetailState getConnectionDetailState() {
		return connectionDetailState;
	}

	/**
	 * @param connectionDetailState - the connectionDetailState to set
	 */
	public void setConnectionDetailState(TPDConnectionDetailState connectionDetailState) {
		this.connectionDetailState = connectionDetailState;
	}
}
