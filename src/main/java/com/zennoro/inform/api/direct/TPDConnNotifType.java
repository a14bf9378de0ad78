/*
 * Connection event kinds; TPDConnectionNotificationJob switches on them to choose which listener
 * callback runs.
 */
package com.zennoro.inform.api.direct;

enum TPDConnNotifType {
	UNKNOWN,
	CONNECTED,
	DISCONNECTED,
    LINK_LOST,
    LINK_ESTABLISHED,
    EVT_LINK_LOST,
    EVT_LINK_ESTABLISHED,
    RESTART_CONNECTION,
	SHUTDOWN_CONNECTION,
	USER_PASSWORD_CHANGE, 
	USER_LOGIN_FAILED, 
	TRUSTED_CREDENTIAL_INVALID
}
