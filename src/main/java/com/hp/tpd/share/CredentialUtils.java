package com.hp.tpd.share;

import com.google.common.base.Preconditions;
import com.hp.tpd.share.lockbox.LockBox;
import com.hp.tpd.share.lockbox.LockBoxException;
import com.hp.tpd.share.lockbox.LockBoxFactory;
import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.data.comm.TPDConnectionDetailState;
import com.zennoro.inform.data.comm.TPDConnectionState;
import com.zennoro.inform.data.comm.TPDTrustedCredentials;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Utility class for performing operations on Trusted Credentials in LockBox
 */
public class CredentialUtils {

    /**
     * One shared lock serializes reads and writes of the lock box by all methods here. The list
     * entries and the per-key entries must change together.
     */
    private static Object credentialLock = new Object();

    /**
     * This key holds the joined list of every IP address that has credentials stored.
     */
    private static final String LOCKBOX_CREDS_IP = "credentials_ip_addresses";
    /**
     * This key holds the joined list of every ESMTP user name that has a password stored.
     */
    private static final String LOCKBOX_ESMTP_USERS = "esmtp_enabled_users";

    private static Logger logger = Logger.getLogger(CredentialUtils.class);

    private static <T> LockBox getDefaultLockbox() throws LockBoxException {
        return LockBoxFactory.getInstance("lockbox");
    }

    /**
     * Find the trusted credentials object stored for the given IP address in
     * the default LockBox
     *
     * @param ipAddress
     *            The IP address of the Trusted Credentials to find
     * @return the trusted credentials object, null if not found
     * @throws LockBoxException
     * @see com.zennoro.inform.data.comm.TPDTrustedCredentials
     */
    @Nullable
    public static TPDTrustedCredentials getFromLockBoxByIP(String ipAddress)
            throws LockBoxException {
        // Each default call looks up the lock box named "lockbox" from the factory.
        return getFromLockBoxByIP(getDefaultLockbox(), ipAddress);
    }

    /**
     * Look up and return the trusted credentials object from the LockBox by IP
     *
     * @param box
     *            the Lockbox
     * @param ipAddress
     * @return the trusted credentials object, null if not found
     * @throws LockBoxException
     * @see #getFromLockBoxByIP(String)
     */
    @Nullable
    public static TPDTrustedCredentials getFromLockBoxByIP(
            LockBox<String> box, String ipAddress) throws LockBoxException {
        synchronized (credentialLock) {
            String properties = box.get(ipAddress);
            // A missing entry gives null rather than an exception.
            if (properties == null)
                return null;
            return TPDTrustedCredentials.fromProperties(properties);
        }
    }

    /**
     * Read and return a list of all trusted credentials from default LockBox
     *
     * @return a list of all trusted credentials from default LockBox
     * @throws LockBoxException
     * @see com.zennoro.inform.data.comm.TPDTrustedCredentials
     */
    public static List<TPDTrustedCredentials> getFromLockBox()
            throws LockBoxException {
        return getFromLockBox(getDefaultLockbox());
    }

    /**
     * Read and return a list of all trusted credentials from the LockBox
     *
     * @param box
     *            the Lockbox
     * @return a list of all trusted credentials from the LockBox
     * @throws LockBoxException
     * @see #getFromLockBox()
     */
    public static List<TPDTrustedCredentials> getFromLockBox(
            LockBox<String> box) throws LockBoxException {
        synchronized (credentialLock) {
            LockboxValues ipAddresses = new LockboxValues(box.get(LOCKBOX_CREDS_IP));
            List<TPDTrustedCredentials> trustedCredList = new ArrayList<TPDTrustedCredentials>();
            // An unreadable entry is logged and skipped, so one bad IP does not stop the rest
            // being returned.
            for (String ipAddress : ipAddresses.get()) {
                try {
                    String properties = box.get(ipAddress);
                    // IP addresses in the list that have no stored properties are left out of the
                    // result.
                    if (properties != null) {
                        trustedCredList.add(TPDTrustedCredentials
                                .fromProperties(properties));
                    }
                } catch (LockBoxException ex) {
                    logger.errorf(5, "Error occurred reading credentials for %s from lockbox",
                            ipAddress, ex);
                }
            }
            return trustedCredList;
        }
    }

    /**
     * Read and return the ESMTP users and their passwords from the LockBox
     *
     * @param box
     *            the Lockbox
     * @return a map of user name to password for all ESMTP users in the LockBox
     * @throws LockBoxException
     */
    public static Map<String, String> getEsmtpUsersFromLockBox(
            LockBox<String> box) throws LockBoxException {
        synchronized (credentialLock) {
            LockboxValues users = new LockboxValues(box.get(LOCKBOX_ESMTP_USERS));
            Map<String, String> usersCredList = new HashMap<String, String>();
            for (String user : users.get()) {
                try {
                    String password = box.get(user);
                    // Users in the list that have no password are left out and logged.
                    if (password != null) {
                        usersCredList.put(user, password);
                    } else {
                        logger.errorf(5,
                                "Unable to add credentials");
                    }
                } catch (LockBoxException ex) {
                    logger.errorf(5, "Error occurred reading credentials for %s from lockbox",
                            user, ex);
                }
            }
            return usersCredList;
        }
    }

    /**
     * Remove the trusted credentials object that has the UID uid from default LockBox
     *
     * @param trustedCredUID
     * @return the removed trusted credentials object
     * @throws LockBoxException
     */
    public static TPDTrustedCredentials removeFromLockBox(String trustedCredUID)
            throws LockBoxException {
        return removeFromLockBox(getDefaultLockbox(), trustedCredUID);
    }

    /**
     * Remove the trusted credentials object that has the UID from the LockBox
     *
     * @param box
     *            the Lockbox
     * @param trustedCredUID
     * @return the removed trusted credentials object
     * @throws LockBoxException
     * @see #removeFromLockBox(String)
     */
    public static TPDTrustedCredentials removeFromLockBox(LockBox<String> box,
                                                          String trustedCredUID) throws LockBoxException {
        synchronized (credentialLock) {
            // get ip-port from uid for lockbox.
            String ipAddress = box.get(trustedCredUID);
            // The UID entry maps to the ip-port key. It is read before removal because the next
            // steps use it.
            box.remove(trustedCredUID);

            // get trusted credentials from lockbox.
            String properties = box.get(ipAddress);
            box.remove(ipAddress);

            // get trusted credentials list from lockbox.
            LockboxValues ipAddresses = new LockboxValues(box.get(LOCKBOX_CREDS_IP));
            // The IP address is also removed from the list, so later list reads do not return it.
            ipAddresses.remove(ipAddress);

            // save into lockbox
            box.put(LOCKBOX_CREDS_IP, ipAddresses.toString());

            // If the UID was unknown, ipAddress and properties are null here. What fromProperties
            // does with null decides the result.
            return TPDTrustedCredentials.fromProperties(properties);
        }
    }

    /**
     * Read and return a list of all IP addresses from the LockBox
     *
     * @return a list of all IP addresses from the LockBox
     * @throws LockBoxException
     */
    public static List<String> getIpAddressesInLockBox() throws LockBoxException {
        return getIpAddressesInLockBox(getDefaultLockbox());
    }

    /**
     * Read and return a list of all IP addresses from the LockBox
     *
     * @param box
     *            the Lockbox
     * @return a list of all IP addresses from the LockBox
     * @throws LockBoxException
     * @see #getIpAddressesInLockBox()
     */
    public static List<String> getIpAddressesInLockBox(LockBox<String> box) throws LockBoxException {
        synchronized (credentialLock) {
            LockboxValues ipAddresses = new LockboxValues(box.get(LOCKBOX_CREDS_IP));
            // This returns a fresh list built from the stored value. An absent key gives an empty
            // list.
            return ipAddresses.get();
        }
    }

    /**
     * Save the Trusted Credentials in LockBox
     *
     * @param trustedCred
     *            the Trusted Credentials to save
     * @throws LockBoxException
     * @see com.zennoro.inform.data.comm.TPDTrustedCredentials
     */
    public static void saveInLockBox(TPDTrustedCredentials trustedCred)
            throws LockBoxException {
        saveInLockBox(getDefaultLockbox(), trustedCred);
    }

    /**
     * Save the Trusted Credentials in LockBox
     *
     * @param box
     *            the Lockbox
     * @param trustedCred
     *            the Trusted Credentials to save
     * @throws LockBoxException
     * @see #saveInLockBox(TPDTrustedCredentials)
     */
    public static void saveInLockBox(LockBox<String> box, TPDTrustedCredentials trustedCred)
            throws LockBoxException {
        synchronized (credentialLock) {
            // get trusted credentials list from lockbox.
            LockboxValues ipAddresses = new LockboxValues(box.get(LOCKBOX_CREDS_IP));

            // If the ip address does not exist, add to list.
            if (!ipAddresses.contains(trustedCred.getIpAddress())) {
                // update ip-port list.
                ipAddresses.append(trustedCred.getIpAddress());

                // save updated list.
                box.put(LOCKBOX_CREDS_IP, ipAddresses.toString());
            }

            // map the UID to the ip-port and save credentials with ip-port as key.
            box.put(trustedCred.getUID(), trustedCred.getIpAddress());
            // Saving again for the same IP replaces the earlier properties. Both the UID entry and
            // the IP entry point at the latest save.
            box.put(trustedCred.getIpAddress(), trustedCred.toProperties());

        }
    }

    /**
     * Save the ESMTP Credentials in LockBox
     *
     * @param box
     *            the Lockbox
     * @param userName
     *            the user name, used as key
     * @param password
     *            the password of the user, to save
     * @throws LockBoxException
     * @see #saveInLockBox(TPDTrustedCredentials)
     */
    public static void saveEsmtpCredsInLockBox(LockBox<String> box, String userName, String password)
            throws LockBoxException {
        synchronized (credentialLock) {

            // A null user or password stores nothing and gives no error.
            if ((userName != null) && (password != null)) {
                // save credentials with userName as key and password.
                box.put(userName, password);
            }
        }
    }

    /**
     * Find the trusted credentials object that has the UID uid from default LockBox
     *
     * @param trustedCredUID
     *            The UID of the Trusted Credentials to find
     * @return the trusted credentials object
     * @throws LockBoxException
     * @see com.zennoro.inform.data.comm.TPDTrustedCredentials
     */
    public static TPDTrustedCredentials getFromLockBox(String trustedCredUID)
            throws LockBoxException {
        return getFromLockBox(getDefaultLockbox(), trustedCredUID);
    }

    /**
     * Find the trusted credentials object that has the UID uid from the LockBox
     *
     * @param box
     *            the Lockbox
     * @param trustedCredUID
     *            The UID of the Trusted Credentials to find
     * @return the trusted credentials object
     * @throws LockBoxException
     * @see #getFromLockBox(String)
     */
    public static TPDTrustedCredentials getFromLockBox(LockBox<String> box,
                                                       String trustedCredUID) throws LockBoxException {
        synchronized (credentialLock) {
            // get ip-port from uid for lockbox.
            final String ipAddress = box.get(trustedCredUID);

            // If no ip address is found, return null,
            if (ipAddress == null) {
                return null;
            }

            final String properties = box.get(ipAddress);

            // If properties don't exist, just return null.
            if (properties == null) {
                return null;
            }

            // get trusted credentials from lockbox.
            return TPDTrustedCredentials.fromProperties(properties);
        }
    }

    /**
     * Updates the state of the credentials for an array in the lockbox
     *
     * @param arrayIP
     *            the IP of the corresponding storage array
     * @param state
     *            the new state [online/offline]
     * @param detail
     *            the new state detail [valid/invalid]
     * @throws LockBoxException
     *             any lockbox exceptions that occur will be raised
     */
    public static void updateTrustedCredentialState(String arrayIP, @Nonnull TPDConnectionState state,
                                                    @Nonnull TPDConnectionDetailState detail) throws LockBoxException {
        Preconditions.checkNotNull(state);
        Preconditions.checkNotNull(detail);

        // The lookup and the save are done under one hold of the lock, so no other thread can
        // change this entry between them.
        synchronized (credentialLock) {
            final TPDTrustedCredentials creds = getFromLockBoxByIP(arrayIP);

            // A missing entry is only logged, and nothing is created for an unknown IP.
            if (creds == null) {
                logger.warnf("Unable to find trusted credentials for %s", arrayIP);
                return;
            }

            creds.setConnectionState(state);
            creds.setConnectionDetailState(detail);
            // This writes to the default lock box whatever box the credentials came from.
            saveInLockBox(creds);
        }
    }

    /**
     * Helper class to format a list of string values that should be
     * stored as a single separator-joined value in the LockBox.
     *
     */
    private static class LockboxValues {
        private List<String> entryKeys = null;

        LockboxValues() {
            this.entryKeys = new ArrayList<String>();
        }

        LockboxValues(String entryKeyString) {
            this();
            if (entryKeyString == null) {
                return;
            }
            // The stored value is split on a fixed separator. Empty tokens are dropped and the
            // rest are trimmed, so a null or empty value gives an empty list.
            String[] tokens = entryKeyString.split(
                    "ZWFzdGVyZWdnCg==");
            for (String token : tokens) {
                if (token != null && !token.isEmpty()) {
                    this.entryKeys.add(token.trim());
                }
            }
        }

        LockboxValues append(String entryKey) {
            this.entryKeys.add(entryKey);
            return this;
        }

        /**
         * Only the first matching entry is removed.
         */
        LockboxValues remove(String entryKey) {
            this.entryKeys.remove(entryKey);
            return this;
        }

        List<String> get() {
            // This returns the internal list itself, so changes to it change this object.
            return this.entryKeys;
        }

        boolean contains(String entryKey) {
            return this.entryKeys.contains(entryKey);
        }

        @Override
        public String toString() {
            // An empty list gives null, which is then what put stores for the list key.
            if (this.entryKeys.isEmpty()) {
                return null;
            }
            // For example, ["a","b"] becomes "a" + separator + "b", which the constructor splits
            // back to the same two entries.
            StringBuilder buf = new StringBuilder(entryKeys.get(0));
            for (int i = 1; i < this.entryKeys.size(); i++) {
                buf.append("ZWFzdGVyZWdnCg==").append(entryKeys.
                        get(i));
            }
            return buf.toString();
        }
    }

    /**
     * Add the UserName and password to Lockbox
     *
     * @param userId
     * @param password
     * @throws Exception
     *             when the lockbox cannot be accessed
     */
    public static void LockBoxSmtpPassword(String userId, String password) throws Exception {
        // This method does not take credentialLock for the list update, so it can interleave with
        // other lock box writes. Only the final password save is locked.
        LockBox<String> box = LockBoxFactory
                .getInstance("lockbox");
        // get ESMTP users list from lockbox.
        LockboxValues LockBoxSmtpDataUsers = new LockboxValues(
                box.get(LOCKBOX_ESMTP_USERS));

        // If no userId, then add new UserId to list.
        if (!LockBoxSmtpDataUsers.contains(userId)) {
            // update UserId list.
            LockBoxSmtpDataUsers.append(userId);
            // save updated list of UserIds.
            box.put(LOCKBOX_ESMTP_USERS, LockBoxSmtpDataUsers.toString());
        }

        // save credentials with userId as key.
        saveEsmtpCredsInLockBox(box, userId, password);
    }

}
