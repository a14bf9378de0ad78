package com.zennoro.inform.comm.tcl.tracker;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.google.common.collect.ImmutableMap;
import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.api.TPDApi;
import com.zennoro.inform.api.TPDConnectionListener;
import com.zennoro.inform.api.direct.TPDSessionCredentials;
import com.zennoro.inform.data.exception.TPDConnectionException;
import com.zennoro.inform.data.user.TPDArrayUser;
import com.zennoro.inform.data.user.TPDUserRole;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Keeps the user session info and the operation permissions of each user.
 * Listens for password changes to keep the stored credentials current.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "@class")
public class TPDUserSessionDataTracker extends TPDTclDataTracker {

    private static final long serialVersionUID = 2256988487543877563L;
    private static final Logger logger = Logger.getLogger(TPDUserSessionDataTracker.class);
    private TPDSessionCredentials trustedCreds;
    private ConnectionListener connectionListener = new ConnectionListener();
    private final ConcurrentMap<String, ImmutableMap<String, TPDTclAuthDataTracker.OperationPermission>>
        userOperationPermMap = new ConcurrentHashMap<>();    // thread safe
    private final ConcurrentMap<TPDSessionCredentials, TPDArrayUser> sessionUsers = new ConcurrentHashMap<>();

    public TPDUserSessionDataTracker(String ipAddress, String arrayUID) {
        super(ipAddress, arrayUID);
        // Registers with the shared API at construction. shutdown must be called to unregister, or
        // the listener stays reachable from the API.
        TPDApi.getInstance().addConnectionListener(connectionListener);
    }

    public void setTrustedCreds(TPDSessionCredentials creds) {
        trustedCreds = creds;
    }

    public TPDSessionCredentials getTrustedCreds() {
        return trustedCreds;
    }

    public TPDArrayUser getSessionArrayUser(TPDSessionCredentials creds) {
        // A null credential means the trusted session. If trustedCreds is also null,
        // ConcurrentHashMap.get throws NullPointerException.
        if (creds != null) {
            return sessionUsers.get(creds);
        }
        return sessionUsers.get(trustedCreds);
    }

    public TPDArrayUser addSessionArrayUser(TPDSessionCredentials creds, TPDArrayUser arrayUser) {
        // Returns the user previously stored for these credentials, or null. A null key or value
        // is rejected by ConcurrentHashMap.
        return sessionUsers.put(creds, arrayUser);
    }

    public TPDArrayUser removeSessionArrayUser(TPDSessionCredentials creds) {
        return sessionUsers.remove(creds);
    }

    public void shutdown() {
        TPDApi.getInstance().removeConnectionListener(connectionListener);
    }

    /**
     *
     * Sets user operation permission map
     *
     * Map must contain entries for the operations to be checked. There is no default value applied to
     * missing entries.
     *
     *
     * @param userName user name for which the map is associated to
     * @param operationPermMap a map of operations to permissions that apply to user.
     */
    public void setUserOperationPermMap(String userName,
        Map<String, TPDTclAuthDataTracker.OperationPermission> operationPermMap) {
        // The map is copied, so later changes by the caller do not affect checks. A null userName
        // is rejected by ConcurrentHashMap.
        Objects.requireNonNull(operationPermMap, "operationPermMap can not be null");

        userOperationPermMap.put(userName, ImmutableMap.copyOf(operationPermMap));
    }

    /**
     *
     * Validate if the operation is allowed for the userName/userRole provided. If the user has no permission map
     * or the operation is not in it, an error is logged and false is returned.
     *
     * Method is thread safe
     *
     * @param userName user name for which the permission is checked
     * @param operationName operation name
     * @param userRole role associated to the user
     *
     *
     * @return true is operation is allowed or available
     */
    public boolean isUserOperationAllowed(String userName, String operationName, TPDUserRole userRole) {
        Map<String, TPDTclAuthDataTracker.OperationPermission> permissionMap = userOperationPermMap.get(userName);
        if (permissionMap == null) {

            logger.error(5, getIpAddress() + ":" + "User '"
                + userName + "' has no permission map");
            return false;
        } else if (!permissionMap.containsKey(operationName)) {

            logger.error(5, getIpAddress() + ":" + "Unknown operation name: " + operationName);
            return false;
        }
        return TPDTclAuthDataTracker.validateOperation(permissionMap, operationName, userRole);
    }

    @Override
    public void validateTracker() throws TPDConnectionException {
    }

    /**
     * Only password changes are acted on. All other connection events are ignored.
     */
    private class ConnectionListener implements TPDConnectionListener {

        @Override
        public void connected(String sysIpAddress, String arrayUID) {
        }

        @Override
        public void disconnected(String sysIpAddress, String arrayUID, boolean remote,
            String reason) {
        }

        @Override
        public void linkLost(String sysIpAddress, String arrayUID, String reason) {
        }

        @Override
        public void linkEstablished(String sysIpAddress, String arrayUID) {
        }

        @Override
        public void eventsLinkLost(String sysIpAddress, String arrayUID, String error) {
        }

        @Override
        public void eventsLinkEstablished(String sysIpAddress, String arrayUID) {
        }

        @Override
        public void restartConnection(String sysIpAddress, String arrayUID, Object data) {
        }

        @Override
        public void shutdownConnection(String sysIpAddress, String arrayUID, Object data) {
        }

        @Override
        public void userPasswordChanged(String username, String newPassword) {

            sessionUsers.forEach((k, v) -> {
                if(v.getName().equals(username)){
                    v.setPassword(newPassword);
                }
            });
            if(trustedCreds != null){
                if(trustedCreds.getUsername().equals(username)) {
                    trustedCreds.setPassword(newPassword);
                }
            }
        }

        @Override
        public void userLoginFailed(String sysIpAddress, String arrayUID, String username) {
        }

        @Override
        public void trustedCredentialFailed(String ip, String arrayuid, Object data) {
        }
    }
}
