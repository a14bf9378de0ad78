package com.zennoro.inform.api;

/**
 * Every callback but userPasswordChanged receives the array's sysIpAddress first and its arrayUID
 * second; userPasswordChanged receives the username and newPassword instead. Lost and established
 * notifications come in matching pairs: linkLost/linkEstablished for the service and events link,
 * and eventsLinkLost/eventsLinkEstablished for the events link alone. Track each pair separately.
 * The restart and shutdown reasons are typed Object, so an implementation must not assume they are
 * strings. In trustedCredentialFailed the third argument is the failure message. userLoginFailed
 * passes the name of the user whose login failed.
 */
public interface TPDConnectionListener
{
  /**
   * A Host connection has been established
   * 
   * @param sysIpAddress The IP address of the array
   * @param arrayUID The uid of the array
   */
  void connected(String sysIpAddress, String arrayUID);

  /**
   * A Host connection has been disconnected
   * 
   * @param sysIpAddress The IP address of the array
   * @param arrayUID The uid of the array
   * @param remote If the disconnect was detected by the library rather than requested
   * @param reason Reason for disconnect
   */
  void disconnected(String sysIpAddress, String arrayUID, boolean remote,
    String reason);
  
  /**
   * A Host connection has been disturbed
   * 
   * @param sysIpAddress The IP address of the array
   * @param arrayUID The uid of the array
   * @param reason Reason for lost link of the 3PAR service and events related
   * communication
   */
  void linkLost(String sysIpAddress, String arrayUID, String reason);

  /**
   * A Host connection of the 3PAR service and events related communication,
   * has been restored
   * 
   * @param sysIpAddress The IP address of the array
   * @param arrayUID The uid of the array
   */
  void linkEstablished(String sysIpAddress, String arrayUID);

  /**
   * A Host connection has been disturbed
   * 
   * @param sysIpAddress The IP address of the array
   * @param arrayUID The uid of the array
   * @param reason Reason for lost link of just the events related communication
   */
  void eventsLinkLost(String sysIpAddress, String arrayUID, String reason);

  /**
   * A Host connection of the events related communication, has been restored
   * 
   * @param sysIpAddress The IP address of the array
   * @param arrayUID The uid of the array
   */
  void eventsLinkEstablished(String sysIpAddress, String arrayUID);
  
  /**
   * Notification that the subsystem for connections needs to be restarted.
   * 
   * @param sysIpAddress The IP address of the array
   * @param arrayUID The uid of the array
   * @param reason The reason for restart
   */
  void restartConnection(String sysIpAddress, String arrayUID, Object reason);
  
  /**
   * Notification that the subsystem for connections needs to be shutdown.
   * 
   * @param sysIpAddress The IP address of the array
   * @param arrayUID The uid of the array
   * @param data The reason for shutdown
   */
  void shutdownConnection(String sysIpAddress, String arrayUID, Object data);

  /**
   * The user's password has changed
   * 
   * @param username The affected user
   * @param newPassword The new password
   */
  void userPasswordChanged(String username, String newPassword);
  
  /**
   * The user has failed to authenticate
   * 
   * @param sysIpAddress The IP address of the array
   * @param arrayUID The uid of the array
   * @param username The affected user
   */
  void userLoginFailed(String sysIpAddress, String arrayUID, String username);
  
  /**
   * The communication has had a trustCredential failure
   * 
   * @param ip The IP address of the array
   * @param arrayUID The uid of the array
   * @param data The failure message
   */
  void trustedCredentialFailed(String ip, String arrayUID, Object data);
}
