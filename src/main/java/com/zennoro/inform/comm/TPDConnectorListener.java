package com.zennoro.inform.comm;

/**
 * Callback for changes in an array's command or events connection, identified by service ID.
 */
public interface TPDConnectorListener {
	/**
	 * this method is called when connection has changed 
	 * @param serviceID
	 * @param secure
	 */
	void connectionChange(String serviceID, boolean secure);

	/**
	 * this method is called when connection has changed 
	 * @param serviceID
	 * @param requested
	 * @param errorMessage
	 */
	void connectionChange(String serviceID, boolean requested, String errorMessage);

	/**
	 * this method is called when events connection has changed 
	 * @param serviceID
	 * @param requested
	 */
	void eventsConnectionChange(String serviceID, boolean requested);

	
}
