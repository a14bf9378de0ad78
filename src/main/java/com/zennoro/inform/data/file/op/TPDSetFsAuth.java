package com.zennoro.inform.data.file.op;

import com.zennoro.inform.data.base.op.TPDBaseOp;
import com.zennoro.inform.data.file.TPDAuthProvider;

import java.util.List;

/**
 * This class is used to add or delete ssh/ssl authentication keys or Active Directory
 * authentication settings for a virtual file server. Note: This command can only be
 * executed on an IP address. If a fingerprint is specified it must be enclosed in
 * double quotes. For example, 16:08:f6:7d:c4:a1:83:36:12:aa:29:70:be:84:82:8c.
 *
 *         Command Syntax:
 *         setfsauth {original_IPaddress} {ssh | ssl | ActiveDirectory}
 *         {add=fingerprint user=username | delete=fingerprint | update=username TARGET
 *         server [,...]} [port=serverport] [maxconnections=maxconnections]
 *
 */
public class TPDSetFsAuth extends
    TPDBaseOp {

  private static final long serialVersionUID = 8486203824946809368L;

  /**
   * private variable to store authentication providers
   */
  private List<TPDAuthProvider> authProviders = null;

  /**
   * Default constructor
   */
  public TPDSetFsAuth() {
  }

  /**
   * Basic constructor to initialize the object
   *
   * @param authproviders List containing all of the authentication providers
   */
  public TPDSetFsAuth(final List<TPDAuthProvider> authproviders) {
    // The list reference is stored directly, without a copy.
    authProviders = authproviders;
  }

  /**
   * @return List containing all of the authentication providers
   */
  public List<TPDAuthProvider> getAuthProviders() {
    return authProviders;
  }

  /**
   * @param authProviders List containing all of the authentication providers
   */
  public void setAuthProviders(final List<TPDAuthProvider> authProviders) {
    this.authProviders = authProviders;
  }

}
