package com.zennoro.inform.api.internal.util;

import com.hp.tpd.share.CredentialUtils;
import com.hp.tpd.share.lockbox.LockBoxException;
import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.api.TPDAuthenticationMethod;
import com.zennoro.inform.api.direct.TPDSessionCredentials;
import com.zennoro.inform.api.internal.tracker.TPDArrayQuickIndexes;
import com.zennoro.inform.comm.TPDConnector;
import com.zennoro.inform.comm.TPDConnectorFactory;
import com.zennoro.inform.comm.tcl.tracker.TPDTclLoggedInUserTracker;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.comm.TPDCommInfo;
import com.zennoro.inform.data.comm.TPDConnectionState;
import com.zennoro.inform.data.comm.TPDTrustedCredentials;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.user.TPDArrayUser;
import com.zennoro.inform.datastore.TPDDataStore;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * This class consists of helper methods related to connections
 * with an InServ array.
 *
 *
 */
public abstract class TPDConnectUtil {

	/**
	 * The maximum number of concurrent connections to an InServ array.
	 */
	public static final short MAX_INSERV_CONNECTIONS = 16;
	private static final Logger logger = Logger.getLogger(TPDConnectUtil.class);

	/**
	 * Gets the {@link TPDConnector} instance for the given array
	 * identifier, or <code>null</code>
	 * if there is no such connection.
	 *
	 * @param arrayUID The storage array's UID.
	 * @return The connector, or <code>null</code>.
	 */
	public static TPDConnector getConnector(final String arrayUID) {
		// Null here means the array has no known connection information.
		final TPDCommInfo comm = TPDArrayQuickIndexes
				.getInstance().getComm(arrayUID);
		if (comm == null) {
			return null;
		} else {
			return getConnector(comm);
		}
	}

	/**
	 * Gets the {@link TPDConnector} instance for the given
	 * {@link TPDCommInfo} instance, or <code>null</code>
	 * if there is no such connection.
	 *
	 * @param comm The connection information of the array.
	 * @return The connector, or <code>null</code>.
	 */
	public static TPDConnector getConnector(final TPDCommInfo comm) {
		if (comm == null) {
			return null;
		}

		final TPDArrayUser user = TPDArrayQuickIndexes
				.getInstance().getUser(comm.getArrayUID());
		// Without a stored user for the array there are no credentials to open a connection with.
		if (user == null) {
			return null;
		}

		try {
			return TPDConnectorFactory.getInstance().getConnector(comm, 
					user.getName(), user.getPassword(), user.getAuthMethod());
		} catch (TPDException ex) {
			// Errors are logged under TPDValidationUtil's logger rather than this class's, and the
			// caller only sees null.
			Logger.getLogger(TPDValidationUtil.class).error(ex);
			return null;
		}
	}
        
       /**
         * Tries to validate the given username-password on each of the connected
         * arrays.
         * @param username The username.
         * @param password The (unencoded) password.
         * @param authMethod TPD authentication method.
         * @param arrayFilter Filter on the arrays, passed on to the validation.
         * @return The validation response, or null if no 
         * arrays are connected. 
         * 
         */
         public static TPDUserValidateResponse validateUser(
                 String username, 
                 String password, 
                 TPDAuthenticationMethod authMethod, 
                 Predicate<TPDCommInfo> arrayFilter) 
         {
                 final TPDArrayQuickIndexes index = TPDArrayQuickIndexes.getInstance();
                 final List<TPDCommInfo> allCommInfo = index
                                 .getAllComm()
                                 .stream()
                                 .filter(o -> {
                                         TPDStorageArray array = (TPDStorageArray)TPDDataStore.getInstance().get(o.getArrayUID());
                                         // Arrays missing from the data store or not in the
                                         // CONNECTED state are dropped before any validation is
                                         // started.
                                         if (array == null || !TPDConnectionState.CONNECTED.equals(array.getConnectionState())){
                                                 return false;
                                         }else if (!array.isMimicker()){
                                                 TPDTrustedCredentials cred =null;
                                                 try {
                                                         cred = CredentialUtils
                                                                         .getFromLockBoxByIP(o.getConnectionIP());
                                                 } catch (LockBoxException e) {
                                                         // A lockbox failure only drops this one array; the
                                                         // other arrays are still validated.
                                                         logger.error("Failed to get trusted credentials for array "+o.toString());
                                                         return false;
                                                 }
                                                 if (cred == null || !cred.isConnected()) {
                                                         return false;
                                                 }
                                         }
                                         return true;
                                 })
                                 .collect(Collectors.toList());

                 // Returning null here lets callers tell "no connected arrays" apart from a
                 // validation that ran and failed.
                 if (allCommInfo.isEmpty()) {
                         return null;
                 }

                 // The executor counts this latch down once validation is done, so the caller
                 // blocks until the response below is ready.
                 final CountDownLatch validationDoneSignal = new CountDownLatch(1);
                 final ConnectionValidationExecutor validationExec = new ConnectionValidationExecutor(
                                 validationDoneSignal);
                 validationExec.startValidation(allCommInfo, username, password, 
                                 authMethod, arrayFilter);

                 try {
                         // If the wait is interrupted, the response is read at once and may not be
                         // complete; the interrupt flag is not restored.
                         validationDoneSignal.await();
                 } catch (InterruptedException ex) {
                         // silently ignore
                 }
		
		return validationExec.getValidateResponse();
	}
         
    /**
     * Validates all logged in users against the given array.
     * 
     * @param commInfo
     *                Connection details for InServ array.
     */
    public static void validateLoggedInUsersOnArray(TPDCommInfo commInfo) {
            Set<TPDSessionCredentials> loggedInUsers = 
                            TPDTclLoggedInUserTracker.INSTANCE.getLoggedInUsers();
            // With no sessions there is nothing to validate, so no executor is started.
            if (loggedInUsers.isEmpty()) {
                    return;
            }
    
            // Same wait pattern as the multi-array validation: this call returns only once every
            // logged-in user has been checked against the array.
            CountDownLatch validationDoneSignal = new CountDownLatch(1);
    
            ConnectionValidationExecutor validationExec = 
                            new ConnectionValidationExecutor(validationDoneSignal);
            validationExec.startValidation(commInfo, loggedInUsers);
    
            try {
                    validationDoneSignal.await();
            } catch (InterruptedException e) {}
    }

    /**
     * Checks whether the lower-cased string contains every one of the given
     * tokens.
     */
    private static boolean containsAll(String orig, String... tokens) {
        // Only the source string is lower-cased, so tokens must already be lower case to match.
        String lower = orig.toLowerCase();

        for (String token : tokens) {
            if (!lower.contains(token)) {
                return false;
            }
        }

        return true;
    }
        
    /**
     * Validates the given username-password combination against a given array.
     *
     * @param arrayCommInfo The TCL connection information about the array.
     * @param username The username.
     * @param password The (unencoded) password.
     * @param authMethod TPD authentication method.
     * @return A representation of the array user.
     * @throws TPDException if the validation fails.
     */
    public static TPDArrayUser validateUser(
            final TPDCommInfo arrayCommInfo,
            final String username,
            final String password,
            TPDAuthenticationMethod authMethod) throws TPDException
    {
        return TPDConnectorFactory.validateUser(
                arrayCommInfo,
                username,
                password,
                authMethod);
    }

    /**
     * Validates the given username-password combination against a given array.
     *
     * @param arrayUID The storage array's UID.
     * @param username The username.
     * @param password The (unencoded) password.
     * @param authMethod TPD authentication method.
     * @return A representation of the array user, or null if there is no
     * connection information for the array.
     */
    public static TPDArrayUser validateUser(
            final String arrayUID,
            final String username,
            final String password,
            TPDAuthenticationMethod authMethod) throws TPDException
    {
        final TPDCommInfo comm = TPDArrayQuickIndexes
                .getInstance().getComm(arrayUID);
        if (comm == null) {
            return null;
        }

        return validateUser(comm, username, password, authMethod);
    }

    /**
     * Checks to see if there are any connections.
     *
     * @return true if there are existing connections; false otherwise.
     */
    public static boolean hasActiveConnections() {
        final List<TPDCommInfo> allCommInfo = TPDArrayQuickIndexes
                .getInstance().getAllComm();

        if (allCommInfo == null || allCommInfo.isEmpty()) {
            return false;
        }

        // Loop through all the entries...
        for (TPDCommInfo commInfo : allCommInfo) {
            final TPDStorageArray array = (TPDStorageArray) TPDDataStore
                    .getInstance().get(commInfo.getArrayUID());

            if (array != null &&
                array.getConnectionState() == TPDConnectionState.CONNECTED)
            {
                return true;
            }
        }

        // No array is in the CONNECTED state.
        return false;
    }

    /**
     * Immediately forces an invalidation of the corresponding connection.
     *
     * @param ipAddress The IP address of the array.
     * @param certificateFailed Whether the certificate check failed at any point.
     * @param connectionError The connection error message.
     */
    public static void invalidateConnection(
            final String ipAddress,
            boolean certificateFailed,
            String connectionError)
    {
        final List<TPDCommInfo> allCommInfo = TPDArrayQuickIndexes
                .getInstance().getAllComm();

        if (allCommInfo == null || allCommInfo.isEmpty()) {
            return;
        }

        for (TPDCommInfo commInfo : allCommInfo) {
            final TPDStorageArray array = (TPDStorageArray) TPDDataStore
                    .getInstance().get(commInfo.getArrayUID());
            // Only the first array with a matching IP is marked dead; the loop stops there.
            if (array != null && array.getIpAddress().equals(ipAddress)) {
                array.setConnectionAlive(false);
                array.setConnectionError(connectionError);
                break;
            }
        }
    }
}
