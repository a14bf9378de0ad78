package com.zennoro.inform.api;

/**
 * Every callback receives hostName first. The connection and link callbacks pass ipAddress as the
 * credentials lookup key, while the user callbacks pass userName instead. Lost and established
 * notifications come in matching pairs: linkLost/linkEstablished for the service and events link,
 * and eventsLinkLost/eventsLinkEstablished for the events link alone. Track each pair separately.
 * The restart and shutdown reasons are typed Object, so an implementation must not assume they are
 * strings. In trustedCredentialFailed the third argument is declared unused. userLoginFailed
 * passes the password only in masked form.
 */
public interface TPDConnectionListener
{
  /**
   * A Host connection has been established
   * 
   * @param hostName It can be the resolved name, or the same as ipAddress
   * @param ipAddress The IpAddress is the host used for credentials lookup
   */
  void connected(String hostName, String ipAddress);

  /**
   * A Host connection has been disconnected
   * 
   * @param hostName It can be the resolved name, or the same as ipAddress
   * @param ipAddress The IpAddress is the host used for credentials lookup
   * @param graceful If the disconnect was permanent and user initiated
   * @param reason Reason for disconnect
   */
  void disconnected(String hostName, String ipAddress, boolean graceful,
    String reason);
  
  /**
   * A Host connection has been disturbed
   * 
   * @param hostName It can be the resolved name, or the same as ipAddress
   * @param ipAddress The IpAddress is the host used for credentials lookup
   * @param reason Reason for lost link of the 3PAR service and events related
   * communication
   */
  void linkLost(String hostName, String ipAddress, String reason);

  /**
   * A Host connection of the 3PAR service and events related communication,
   * has been restored
   * 
   * @param hostName It can be the resolved name, or the same as ipAddress
   * @param ipAddress The IpAddress is the host used for credentials lookup
   */
  void linkEstablished(String hostName, String ipAddress);

  /**
   * A Host connection has been disturbed
   * 
   * @param hostName It can be the resolved name, or the same as ipAddress
   * @param ipAddress The IpAddress is the host used for credentials lookup
   * @param reason Reason for lost link of just the events related communication
   */
  void eventsLinkLost(String hostName, String ipAddress, String reason);

  /**
   * A Host connection of the events related communication, has been restored
   * 
   * @param hostName It can be the resolved name, or the same as ipAddress
   * @param ipAddress The IpAddress is the host used for credentials lookup
   */
  void eventsLinkEstablished(String hostName, String ipAddress);
  
  /**
   * Notification that the subsystem for connections needs to be restarted.
   * 
   * @param hostName It can be the resolved name, or the same as ipAddress
   * @param ipAddress The IpAddress is the host used for credentials lookup
   * @param reason The reason for restart
   */
  void restartConnection(String hostName, String ipAddress, Object reason);
  
  /**
   * Notification that the subsystem for connections needs to be shutdown.
   * 
   * @param hostName It can be the resolved name, or the same as ipAddress
   * @param ipAddress The IpAddress is the host used for credentials lookup
   * @param reasonType The reason for shutdown
   */
  void shutdownConnection(String hostName, String ipAddress, Object reasonType);

  /**
   * The user's password has changed
   * 
   * @param hostName It can be the resolved name, or the same as ipAddress
   * @param userName The affected user
   */
  void userPasswordChanged(String hostName, String userName);
  
  /**
   * The user has failed to authenticate
   * 
   * @param hostName It can be the resolved name, or the same as ipAddress
   * @param userName The affected user
   * @param maskedPassword The password in masked form
   */
  void userLoginFailed(String hostName, String userName, String maskedPassword);
  
  /**
   * The communication has had a trustCredential failure
   * 
   * @param hostName It can be the resolved name, or the same as ipAddress
   * @param userName The affected user
   * @param unused Not used
   */
  void trustedCredentialFailed(String hostName, String userName, Object unused);
}
