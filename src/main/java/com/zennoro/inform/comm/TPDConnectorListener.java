package com.zennoro.inform.comm;

/**
 * Callback for changes in an array's command or events connection, identified by array uid.
 */
public interface TPDConnectorListener {
	/**
	 * this method is called when connection has changed 
	 * @param arrayUID
	 * @param alive
	 */
	void connectionChange(String arrayUID, boolean alive);

	/**
	 * this method is called when connection has changed 
	 * @param arrayUID
	 * @param alive
	 * @param errorMessage
	 */
	void connectionChange(String arrayUID, boolean alive, String errorMessage);

	/**
	 * this method is called when events connection has changed 
	 * @param arrayUID
	 * @param alive
	 */
	void eventsConnectionChange(String arrayUID, boolean alive);

	
}
