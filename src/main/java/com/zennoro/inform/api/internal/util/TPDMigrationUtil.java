/*
 * Keeps one shared object that creates migration (Peer Motion) records, runs start, resume, cancel
 * and delete actions on them, and restarts interrupted workflows that this server owns once both
 * of their arrays are online. An array joins the online sets when its initial data loads or when
 * OiuConnectionChange reports it connected, and leaves them when its connection drops. Each such
 * online event, and init itself, starts a RestartWorkflowsThread, which first blocks until
 * setServerUID supplies a non-empty server UID. Live workflows sit in a map guarded by
 * workflowLock and receive TASK notifications until they are unregistered. Passwords pass through
 * a shared AES cipher and are stored hex-encoded.
 */
package com.zennoro.inform.api.internal.util;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.api.internal.tracker.TPDManagerLoadListener;
import com.zennoro.inform.api.internal.tracker.TPDManagerLoadTracker;
import com.zennoro.inform.api.internal.tracker.TPDManagerType;
import com.zennoro.inform.api.internal.tracker.TPDNotificationTracker;
import com.zennoro.inform.comm.TPDConnector;
import com.zennoro.inform.comm.TPDConnectorListener;
import com.zennoro.inform.comm.tcl.tracker.TPDUuidTracker;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.federation.TPDMigration;
import com.zennoro.inform.data.federation.TPDMigrationAction;
import com.zennoro.inform.data.federation.TPDMigrationState;
import com.zennoro.inform.data.federation.op.TPDCreateMigration;
import com.zennoro.inform.data.notification.TPDNotificationType;
import com.zennoro.inform.data.util.TPDCollectionUtil;
import com.zennoro.inform.datastore.TPDDataStore;
import com.zennoro.inform.datastore.TPDDataStoreInterface;
import com.zennoro.inform.datastore.immutable.IList;
import com.zennoro.inform.util.TPDI18N;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.lang3.StringUtils;

public class TPDMigrationUtil implements TPDManagerLoadListener, TPDConnectorListener
{
    private Logger logger                           = null;
    private static TPDMigrationUtil instance        = null;
    private TPDDataStoreInterface dataStore         = null;
    /**
     * Workflows registered as live, keyed by workflow UID; read and written only under
     * workflowLock, and at most one entry exists per UID because addRunningWorkflow refuses
     * duplicates.
     */
    private Map<String, TPDMigrationWorkflow> runningWorkflows = new HashMap<String, TPDMigrationWorkflow> ();
    /**
     * Arrays whose initial data has loaded and whose connection has not dropped since; changed
     * only under the onlineArrayLock write lock.
     */
    private Set<String> onlineSystems               = new HashSet<String> ();
    /**
     * Systems reported connected through OiuConnectionChange; changed only inside that
     * synchronized method, so needRestart, also synchronized, sees it stable.
     */
    private Set<String> onlineSystemsOIU            = new HashSet<String> ();
    private Key secretKey;
    /**
     * One cipher shared by encrypt and decrypt; both lock on it so that no other thread can
     * re-initialise it between init and doFinal.
     */
    private Cipher cipher;
    private String algorithm = "AES";
    /**
     * Key material that init hands to SecretKeySpec; its 16-byte length sets a 128-bit AES key.
     */
    private byte[] dataBytes = new byte[] { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
             0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
             0x00, 0x00 };

    private ReadWriteLock workflowLock              = null;
    private ReadWriteLock onlineArrayLock           = null;

    /**
     * Mutable holder, so that restartWorkflows can wait on this same object and setServerUID can
     * notify on it; empty means the UID is not yet known.
     */
    private StringBuilder serverUID                 = new StringBuilder ();

    /**
     * Reached only through getInstance; the locks must exist before init starts the restart thread
     * that uses them.
     */
    private TPDMigrationUtil()
    {
        logger = Logger.getLogger (TPDMigrationUtil.class);
        dataStore = TPDDataStore.getInstance ();

        workflowLock = new ReentrantReadWriteLock ();
        onlineArrayLock = new ReentrantReadWriteLock ();
    }

    /**
     * The first call builds the instance and runs init, which registers for manager loads and
     * starts a restart pass; the method is synchronized, so only one caller builds it.
     */
    public static synchronized TPDMigrationUtil getInstance ()
    {
        if (instance == null)
        {
            synchronized (TPDMigrationUtil.class)
            {
                instance = new TPDMigrationUtil ();
                instance.init();
            }
        }

        return instance;
    }

    /**
     * @see com.zennoro.inform.api.internal.tracker.TPDManagerLoadListener#getLoadType()
     */
    @Override
    public TPDManagerType getLoadType ()
    {
        // Only federation-manager loads are delivered to this listener.
        return TPDManagerType.FEDERATION;
    }

    /**
     * @see com.zennoro.inform.api.internal.tracker.TPDManagerLoadListener#initialDataLoaded(String)
     */
    @Override
    public void initialDataLoaded (String arrayUID)
    {
        // The array is marked online before the restart thread starts, so needRestart in that
        // thread can already count it.
        onlineArrayLock.writeLock ().lock ();
        try
        {
            onlineSystems.add (arrayUID);
        }
        finally
        {
            onlineArrayLock.writeLock ().unlock ();
        }

        // Subscribing here is what lets a later dropped connection remove the array again; when
        // there is no connector, the array stays online until another event arrives.
        TPDConnector conn = TPDConnectUtil.getConnector (arrayUID);
        if (conn != null)
        {
            conn.addListener (this);
        }

        // Every load starts a new pass over all migrations; needRestart skips any migration that
        // already has a registered workflow.
        new RestartWorkflowsThread ().execute ();
    }

    /**
     * @see com.zennoro.inform.comm.TPDConnectorListener#connectionChange(String, boolean)
     */
    @Override
    public synchronized void connectionChange (String arrayUID, boolean alive)
    {
        connectionChange (arrayUID, alive, null);
    }

    /**
     * @see com.zennoro.inform.comm.TPDConnectorListener#connectionChange(String, boolean, String)
     */
    @Override
    public synchronized void connectionChange (
                                               String arrayUID,
                                               final boolean alive,
                                               String errorMessage)
    {
        // A restored connection does nothing here; the array returns to onlineSystems only when
        // initialDataLoaded fires again.
        if (alive) return; // -- don't restart the workflow

        onlineArrayLock.writeLock ().lock ();
        try
        {
            if (onlineSystems.contains (arrayUID))
            {
                onlineSystems.remove (arrayUID);
            }
        }
        finally
        {
            onlineArrayLock.writeLock ().unlock ();
        }
    }

    /**
     * @see com.zennoro.inform.comm.TPDConnectorListener#eventsConnectionChange(String, boolean)
     */
    @Override
    public synchronized void eventsConnectionChange (
                                                     String arrayUID,
                                                     boolean alive)
    {
        // we're not really interested in this one at the moment
    }

    /**
     * A system counts as online if either source lists it; needRestart calls this for both the
     * source and the destination array.
     */
    public synchronized boolean isSystemOnline (String systemUID)
    {
        return (onlineSystems.contains (systemUID) || onlineSystemsOIU.contains (systemUID));
    }

    /**
     * Unlike connectionChange, a connect here starts a restart pass itself, and no connector
     * listener is added.
     */
    public synchronized void OiuConnectionChange (
                                               String arrayUID,
                                               final boolean connected)
    {
        if (connected)
        {
            onlineSystemsOIU.add (arrayUID);
            new RestartWorkflowsThread ().execute ();
        }
        else
        {
            if (onlineSystemsOIU.contains (arrayUID))
            {
                onlineSystemsOIU.remove (arrayUID);
            }
        }
    }

    /**
     * Returns an empty string until setServerUID has been given a non-empty value.
     */
    public String getServerUID ()
    {
        return serverUID.toString ();
    }

    /**
     * The holder is cleared before the new value is appended, so waiting threads are woken only
     * when a non-empty UID arrives; an empty argument leaves it empty and restart threads keep
     * waiting.
     */
    public void setServerUID (String serverUID)
    {
        this.serverUID.setLength (0);
        this.serverUID.trimToSize ();
        if (StringUtils.isNotEmpty (serverUID))
        {
            this.serverUID.append (serverUID);

            synchronized (this.serverUID)
            {
                this.serverUID.notifyAll ();
            }
        }
    }

    /**
     * Prefers the local host name, then the host address if the name is empty; if the local host
     * cannot be resolved, the server UID is used instead.
     */
    public String getServerName ()
    {
        String serverName = getServerUID ();
        try
        {
            InetAddress localIP = InetAddress.getLocalHost ();
            serverName = localIP.getHostName ();
            if (StringUtils.isEmpty (serverName))
            {
                serverName = localIP.getHostAddress ();
            }
        }
        catch (UnknownHostException uhe)
        {
            serverName = getServerUID ();
        }

        return serverName;
    }

    /**
     * Builds an in-memory migration owned by this server without starting it. The UID comes from
     * TPDUuidTracker using the federation and the name, and the password is stored encrypted, or
     * null when it is empty.
     */
    public TPDMigration createMigration (TPDCreateMigration migrationCreate)
            throws TPDException
    {
        String migrationUID = generateMigrationUID (migrationCreate.getName (),
                migrationCreate.getFedUUID ());

        String encryptedPassword = encrypt (migrationCreate.getPassword ());

        TPDMigration migration = null;
        Calendar scheduledDateTime = null;
        // The schedule is optional; GregorianCalendar.from converts the request's zoned date-time
        // into a calendar.
        if (migrationCreate.getScheduledDateTime () != null)
        {
            scheduledDateTime = GregorianCalendar.from (migrationCreate.getScheduledDateTime ());
        }

        // The source system type must be non-null here. OIU sources take the constructor that
        // carries the source type, plus volume-set exports, CPG, compression and priority
        // settings; all others take the remote-copy CPG maps and target name instead.
        if (migrationCreate.getMigrationSourceSystemType ().equals ("OIU"))
        {
            migration = new TPDMigration (migrationCreate.getName (), migrationUID,
                    migrationCreate.getMigrationType (),
                    migrationCreate.getFedUUID (),
                    migrationCreate.getSourceSystemUID (),
                    migrationCreate.getDestinationSystemUID (),
                    migrationCreate.getSourceItemName (),
                    migrationCreate.getSourceItemType (),
                    migrationCreate.getMigrationSourceSystemType (),
                    scheduledDateTime,
                    getServerUID (),
                    getServerName ());

            migration.setMigrationVVSets (migrationCreate.getMigrationVVSets ());
            migration.setSrcDstHostsMap (migrationCreate.getSrcDstHostsMap ());
            migration.setVolumeSetHostExportsMap (migrationCreate.getVolumeSetHostExportsMap ());
            migration.setVolumeSetHostSetExportsMap (migrationCreate.getVolumeSetHostSetExportsMap ());
            migration.setUsrCpg (migrationCreate.getUsrCpg ());
            migration.setCompression (migrationCreate.getCompression ());
            migration.setConsistencyGroup (migrationCreate.getConsistencyGroup ());
            migration.setPriority (migrationCreate.getPriority ());
            migration.setProvisionType (migrationCreate.getProvisionType ());
        }
        else
        {
            migration = new TPDMigration (migrationCreate.getName (), migrationUID,
                    migrationCreate.getMigrationType (),
                    migrationCreate.getFedUUID (),
                    migrationCreate.getSourceSystemUID (),
                    migrationCreate.getDestinationSystemUID (),
                    migrationCreate.getSourceItemName (),
                    migrationCreate.getSourceItemType (),
                    migrationCreate.getDestinationRcGrpUserCpgNameMap (),
                    migrationCreate.getDestinationRcGrpCopyCpgNameMap (),
                    migrationCreate.getDestinationRcTargetName (),
                    scheduledDateTime,
                    getServerUID (),
                    getServerName ());

            migration.setSrcDstHostsMap (migrationCreate.getSrcDstHostsMap ());
        }

        // These settings apply to both kinds of source.
        migration.setUserName (migrationCreate.getUserName ());  // -- Keep the user name
        migration.setPassword (encryptedPassword);
        migration.setAuthMethod (migrationCreate.getAuthMethod ());  // -- Keep the authentication method
        migration.setSourceItemCleanup (migrationCreate.getSourceItemCleanup ());  // -- Keep the source cleanup
        migration.setMigrationVVSets(migrationCreate.getMigrationVVSets ());  // -- Keep the VVSets selected for migration

        migration.setPausePeerMotion (migrationCreate.getPausePeerMotion ());

        migration.setVvSetCommentMap (migrationCreate.getVvSetCommentMap ());

        return migration;
    }

    /**
     * Returns every stored migration; the result may be null or empty.
     */
    public IList<TPDMigration> getMigrations ()
    {
        return dataStore.get (TPDMigration.class);
    }

    /**
     * Matches on the parent UID, which holds the federation UUID; returns an empty list when the
     * UUID is empty or nothing is stored.
     */
    public List<TPDMigration> getMigrations (String fedUUID)
    {
        IList<TPDMigration> allMigrations = getMigrations ();
        if (StringUtils.isEmpty (fedUUID) || TPDCollectionUtil.nullOrEmpty (allMigrations))
        {
            return Collections.emptyList ();
        }

        List<TPDMigration> migrations = new ArrayList<TPDMigration> ();
        for (TPDMigration migration : allMigrations)
        {
            if (fedUUID.equals (migration.getParentUID ()))
            {
                migrations.add (migration);
            }
        }

        return migrations;
    }

    /**
     * A registered workflow's migration is preferred because it holds the live state; otherwise
     * the stored object, which must be a TPDMigration, is returned.
     */
    public TPDMigration getMigration (String migrationUID)
    {
        TPDMigrationWorkflow wf = getRunningWorkflow (migrationUID);
        if (wf != null) return wf.getMigration ();

        return (TPDMigration) dataStore.get (migrationUID); // -- Fetch from the data store
    }

    /**
     * Linear search within the federation; returns the first migration whose name matches exactly,
     * or null.
     */
    public TPDMigration getMigration (String migrationName, String fedUUID)
    {
        if (StringUtils.isEmpty (migrationName) || StringUtils.isEmpty (fedUUID))
        {
            return null;
        }

        List<TPDMigration> migrations = getMigrations (fedUUID);
        for (TPDMigration migration : migrations)
        {
            if (migrationName.equals (migration.getName ()))
            {
                return migration;
            }
        }

        return null;
    }

    /**
     * A null migration is ignored silently, STOP always throws, and any action not listed throws
     * ACTION_NOT_SUPPORTED.
     */
    public void operateMigration (TPDMigration migration, TPDMigrationAction action)
            throws TPDException
    {
        if (migration == null) return;

        switch (action)
        {
            case START:
                 startMigration (migration);
                 break;

            case RESUME:
                 resumeMigration (migration);
                 break;

            case STOP:
                 throw new TPDException (
                         TPDI18N.formatWithBundle ("LOCALIZED_API", "ACTION_NOT_IMPLEMENTED"));

            case CANCEL:
                 cancelMigration (migration);
                 break;

            case DELETE:
                 deleteMigration(migration);
                 break;

            default:
                 throw new TPDException (
                         TPDI18N.formatWithBundle ("LOCALIZED_API", "ACTION_NOT_SUPPORTED"));
        }
    }

    /**
     * Does nothing when either argument is null or this server already owns the migration.
     * Otherwise it records this server as owner, saves through the given connector, and resumes
     * only when needRestart agrees.
     */
    public void takeoverMigration (TPDMigration migration, TPDConnector conn)
            throws TPDException
    {
        if (migration == null || conn == null || migration.isOwnedByMe ()) return;

        logger.info (String.format (
                        "Taking over the Peer Motion [name: %s, federation uuid: %s, current state: %s] from SSMC server with name %s and UUID %s",
                        migration.getName (),
                        migration.getParentUID (),
                        migration.getState ().name (),
                        migration.getOwnerName (),
                        migration.getOwnerUID ()));

        migration.setOwnerUID (getServerUID ());
        migration.setOwnerName (getServerName ());
        // Stamps the change time so the saved record reflects the takeover.
        migration.setAtlasModified (Calendar.getInstance ());

        TPDFederationManagerUtil.getInstance ().saveMigration (conn, migration);

        if (needRestart (migration))
        {
            resumeMigration (migration);
        }
    }

    /**
     * Only a NEW migration may start; if a workflow with the same UID is already registered, the
     * call returns without starting anything.
     */
    private void startMigration (TPDMigration migration)
            throws TPDException
    {
        if (migration.getState () != TPDMigrationState.NEW)
            throw new TPDException (
                    TPDI18N.formatWithBundle ("LOCALIZED_API", "MIGRATION_WORKFLOW_NOT_CREATED",
                                              migration.getName ()));

        TPDMigrationWorkflow wf = new TPDMigrationWorkflow (migration);
        if (addRunningWorkflow (wf))
        {
            MigrationThread migrationThread = new MigrationThread (wf);
            migrationThread.startWorkflow ();
        }
    }

    /**
     * A workflow that is still RUNNING is left alone; a registered workflow in any other state is
     * dropped, so that a fresh one can take its UID.
     */
    private void resumeMigration (TPDMigration migration)
            throws TPDException
    {
        // -- check if the workflow is still running
        TPDMigrationWorkflow wf = getRunningWorkflow (migration.getUID ());
        if (wf != null)
        {
            if (wf.getState () == TPDMigrationState.RUNNING)
            {
                return;
            }
            else
            {
                removeRunningWorkflow(wf);
            }
        }

        wf = new TPDMigrationWorkflow (migration);
        // A stored RUNNING state with no live workflow means the earlier run was interrupted, so
        // the new workflow is marked SUSPENDED before it starts.
        if (migration.getState () == TPDMigrationState.RUNNING)
        {
            wf.updateState (TPDMigrationState.SUSPENDED);
        }
        if (addRunningWorkflow (wf))
        {
            MigrationThread migrationThread = new MigrationThread (wf);
            migrationThread.startWorkflow ();
        }
    }

    /**
     * Any registered workflow is taken out of the map, and a fresh one runs cancel on its own
     * thread; the migration must report itself cancelable.
     */
    private void cancelMigration (final TPDMigration migration)
            throws TPDException
    {
        if (!migration.isCancelable ())
            throw new TPDException (
                    TPDI18N.formatWithBundle ("LOCALIZED_API", "MIGRATION_WORKFLOW_CANNOT_CANCELED",
                                              migration.getName ()));

        TPDMigrationWorkflow wf = getRunningWorkflow (migration.getUID ());
        if (wf != null)
        {
            removeRunningWorkflow (wf);
        }

        wf = new TPDMigrationWorkflow (migration);
        if (addRunningWorkflow (wf))
        {
            MigrationThread migrationThread = new MigrationThread (wf);
            migrationThread.cancelWorkflow ();
        }
    }

    /**
     * Runs on the caller's thread and is never registered in the map; a non-empty last error after
     * delete is raised as a TPDException.
     */
    private void deleteMigration (final TPDMigration migration)
            throws TPDException
    {
        if (!migration.isDeletable ())
        {
            throw new TPDException (
                TPDI18N.formatWithBundle ("LOCALIZED_API", "MIGRATION_WORKFLOW_CANNOT_CANCELED",
                                          migration.getName ()));
        }

        TPDMigrationWorkflow wf = getRunningWorkflow (migration.getUID ());
        if (wf != null)
        {
            removeRunningWorkflow (wf);
        }

        wf = new TPDMigrationWorkflow (migration);
        wf.delete ();

        if (StringUtils.isNotEmpty (wf.getLastError ()))
        {
            throw new TPDException (wf.getLastError ());
        }
    }

    /**
     * If the key or cipher cannot be created, the error is only logged and cipher stays null, so
     * every later encrypt or decrypt call ends in a TPDException.
     */
    private void init ()
    {
        try
        {
            secretKey = new SecretKeySpec (dataBytes, 0, dataBytes.length, algorithm);
            cipher = Cipher.getInstance(algorithm);
        }
        catch (Exception ex)
        {
            logger.error ("TPDMigrationUtil::Init(): ", ex);
            // -- just log the error
        }

        // Registering here makes initialDataLoaded fire for each array that finishes loading.
        TPDManagerLoadTracker.getInstance ().addListener (this);

        // -- check the status of all migration workflows in a separate thread
        new RestartWorkflowsThread ().execute ();
    }

    private String generateMigrationUID (String migrationName, String fedClusterUID)
    {
        return TPDUuidTracker.getInstance ().getUUID (TPDMigration.class, fedClusterUID, migrationName);
    }

    /**
     * True only when this server owns the migration, both arrays are online, the state is RUNNING
     * or there is a connection error, and no workflow is registered for it. Holding the read lock
     * keeps onlineSystems from changing during the check.
     */
    private synchronized boolean needRestart (TPDMigration migration)
    {
        if (migration == null) return false;

        onlineArrayLock.readLock ().lock ();
        try
        {
            migration.getState ();
            if (migration.isOwnedByMe () &&
                isSystemOnline (migration.getSrcArrayUID ()) &&
                isSystemOnline (migration.getDstArrayUID ()) &&
                (migration.getState () == TPDMigrationState.RUNNING ||
                 migration.hasConnectionError ()))
            {
                TPDMigrationWorkflow wf = getRunningWorkflow (migration.getUID ());
                if (wf == null) return true;
            }
        }
        finally
        {
            onlineArrayLock.readLock ().unlock ();
        }

        return false;
    }

    /**
     * Runs on a RestartWorkflowsThread. It returns at once when there are no migrations, before
     * waiting for the server UID; any exception, including an interrupted wait, is only logged.
     */
    private void restartWorkflows ()
    {
        try
        {
            IList<TPDMigration> allMigrations = getMigrations ();
            if (allMigrations == null || allMigrations.isEmpty ()) return;

            // -- wait until the server UID has been set
            synchronized (serverUID)
            {
                // The loop re-checks after each wake-up, so a spurious wake-up or an empty UID
                // keeps the thread waiting.
                while (serverUID.length () == 0)
                {
                    serverUID.wait ();
                }
            }

            for (TPDMigration migration : allMigrations)
            {
                if (needRestart (migration))
                {
                    resumeMigration (migration);
                }
                else if (migration.getState () ==  TPDMigrationState.RUNNING &&
                         StringUtils.isEmpty (migration.getOwnerUID ()))
                {
                    // -- the migration is in an RUNNING state, but no server owns it, so we suspend it
                    // -- and set an error that the user must 'take ownership' to resume it
                    migration.updateState (TPDMigrationState.SUSPENDED);
                    migration.setLastError (TPDI18N.formatWithBundle (
                             "LOCALIZED_API", "Error.MIGRATION_HAS_NO_OWNER",
                             migration.getName ()));
                }
            }
        }
        catch (Exception ex)
        {
            logger.error ("TPDMigrationUtil::restartWorkflows ", ex);
        }
    }

    /**
     * Returns null for a null or empty UID, or when nothing is registered under it.
     */
    public TPDMigrationWorkflow getRunningWorkflow (String workflowUID)
    {
        if (workflowUID == null || workflowUID.isEmpty ()) return null;

        workflowLock.readLock ().lock ();
        try
        {
            return runningWorkflows.get (workflowUID);
        }
        finally
        {
            workflowLock.readLock ().unlock ();
        }
    }

    /**
     * Returns false when the UID is already registered. The TASK listener and the map entry are
     * added under the same write lock, so a workflow is in the map exactly while it is subscribed.
     */
    private boolean addRunningWorkflow (TPDMigrationWorkflow wf)
            throws TPDException
    {
        if (wf == null) return false;

        workflowLock.writeLock ().lock ();
        try
        {
            if (runningWorkflows.containsKey (wf.getUID ()))
            {
               return false;
            }

            TPDNotificationTracker.getInstance ().addListener (wf, TPDNotificationType.TASK);
            runningWorkflows.put (wf.getUID (), wf);
        }
        finally
        {
            workflowLock.writeLock ().unlock ();
        }

        return true;
    }

    /**
     * Removes the entry only if it is this exact object. For example, an old MigrationThread
     * finishing after resumeMigration has registered a replacement under the same UID leaves that
     * replacement in place.
     */
    private void removeRunningWorkflow (TPDMigrationWorkflow wf)
    {
        if (wf == null) return;

        workflowLock.writeLock ().lock ();
        try
        {
            if (runningWorkflows.get (wf.getUID ()) == wf)
            {
                runningWorkflows.remove (wf.getUID ());
                TPDNotificationTracker.getInstance ().removeListener (wf, TPDNotificationType.TASK);
            }
        }
        finally
        {
            workflowLock.writeLock ().unlock ();
        }
    }

    /**
     * UTF-8 bytes are encrypted and returned as lowercase hex; for example, cipher bytes 0x0A 0xFF
     * become "0aff". Null or empty input returns null, and any failure becomes a TPDException
     * carrying the cause's message.
     */
    public String encrypt (String plainText)
            throws TPDException
    {
        if (plainText == null || plainText.isEmpty ()) return null;

        try
        {
            byte[] decryptedBytes = plainText.getBytes (StandardCharsets.UTF_8);

            byte[] encryptedBytes = null;
            // The cipher is initialised on every call because encrypt and decrypt share it in
            // different modes.
            synchronized (cipher)
            {
                cipher.init(Cipher.ENCRYPT_MODE, secretKey);
                encryptedBytes = cipher.doFinal (decryptedBytes);
            }

            return String.valueOf (Hex.encodeHex (encryptedBytes));
        }
        catch (Exception ex)
        {
            throw new TPDException (ex.getMessage ());
        }
    }

    /**
     * Reverses encrypt; text that is not valid hex, or that fails to decrypt, raises a
     * TPDException with the underlying message.
     */
    public String decrypt (String encryptedText)
            throws TPDException
    {
        if (encryptedText == null || encryptedText.isEmpty ()) return null;

        try
        {
            byte[] encryptedBytes = Hex.decodeHex (encryptedText.toCharArray ());
            byte[] decryptedBytes = null;
            synchronized (cipher)
            {
                cipher.init(Cipher.DECRYPT_MODE, secretKey);
                decryptedBytes = cipher.doFinal (encryptedBytes);
            }

            return new String (decryptedBytes, StandardCharsets.UTF_8);
        }
        catch (Exception ex)
        {
            throw new TPDException (ex.getMessage ());
        }
    }

    /**
     * Base64 of the UTF-8 bytes, for example "ab" becomes "YWI="; null or empty input is returned
     * unchanged.
     */
    public String encodeString (String value)
    {
        if (StringUtils.isEmpty (value)) return value;

        return Base64.getEncoder ().encodeToString (value.getBytes (StandardCharsets.UTF_8));
    }

    /**
     * Reverses encodeString; input that is not valid Base64 makes the decoder throw
     * IllegalArgumentException, which is not caught here.
     */
    public String decodeString (String value)
    {
        if (StringUtils.isEmpty (value)) return value;

        return new String (Base64.getDecoder ().decode (value), StandardCharsets.UTF_8);
    }

    /**
     * Each instance owns one new thread, so execute can be called only once per instance; a second
     * Thread.start throws IllegalThreadStateException.
     */
    public class RestartWorkflowsThread implements Runnable
    {
        private Thread thread = null;

        public RestartWorkflowsThread ()
        {
            this.thread = new Thread (this);
            this.thread.setName ("TPDMigrationUtil:RestartWorkflows");
        }

        public void execute ()
        {
            thread.start ();
        }

        @Override
        public void run()
        {
            restartWorkflows ();
        }
    }

    /**
     * Runs either run or cancel of one workflow on its own thread, logs the last error if the
     * workflow ends SUSPENDED or FAILED, and then unregisters it.
     */
    private class MigrationThread implements Runnable
    {
        private TPDMigrationWorkflow migrationWF = null;
        private TPDMigrationAction action = TPDMigrationAction.START;
        private Thread thread = null;

        MigrationThread (TPDMigrationWorkflow migrationWF)
        {
            this.migrationWF = migrationWF;

            this.thread = new Thread (this);
            this.thread.setName ("TPD FederationMigration");
        }

        public void startWorkflow ()
        {
            // The action is set before start, so the new thread is sure to see it.
            action = TPDMigrationAction.START;
            this.thread.start ();
        }

        public void cancelWorkflow ()
        {
            action = TPDMigrationAction.CANCEL;
            this.thread.start ();
        }

        @Override
        public void run ()
        {
            if (action == TPDMigrationAction.START)
                migrationWF.run ();
            else
                migrationWF.cancel ();

            if (migrationWF.getState () == TPDMigrationState.SUSPENDED ||
                migrationWF.getState () == TPDMigrationState.FAILED)
            {
                logger.error (migrationWF.getLastError ());
            }

            removeRunningWorkflow (migrationWF);
        }
    }
}
