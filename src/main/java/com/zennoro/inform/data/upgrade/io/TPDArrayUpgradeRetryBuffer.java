package com.zennoro.inform.data.upgrade.io;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.data.upgrade.adaptor.TPDCliConnectorUpgrades;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeUtils;
import com.zennoro.inform.data.upgrade.wrap.TPDArrayUpgradeWrap2;
import com.zennoro.inform.data.upgrade.wrap.TPDArrayUpgradeWrapAdvancedUpgrade;
import com.zennoro.inform.data.upgrade.wrap.TPDArrayUpgradeWrapOfflineUpgrade;
import com.zennoro.inform.data.upgrade.wrap.TPDArrayUpgradeWrapPatchUpgrade;
import com.zennoro.inform.data.upgrade.wrap.TPDArrayUpgradeWrapRevertMUUpgrade;
import com.zennoro.inform.data.upgrade.wrap.TPDArrayUpgradeWrapRevertPatchUpgrade;
import com.zennoro.inform.data.upgrade.wrap.TPDArrayUpgradeWrapSimpleUpgrade;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/*
 * *
 *
 * @jsonschema draft=04 suppressAdditionalProperties suppressSubtypes
 *              addReferences
 */
/**
 * What an upgrade chain on one array has done so far, kept on disk (one file per array) so that a
 * failed chain can be retried from where it failed.
 * <p/>
 * The state buffer holds one character a column: column 0 the user command (the kind of upgrade:
 * S simple, A advanced, C advanced that reverts its nodes, P patch, O offline, R revert MU, B revert
 * patch), then the result of each component: 2 pre checks, 3 upgrade, 5 post checks, 6 admithw
 * (I running, U upgrading, C completed, F failed, A aborted). Columns 1 and 4 are not used. The
 * steps show the user where the chain is.
 */
public class TPDArrayUpgradeRetryBuffer extends TPDArrayUpgradeChainCommon {

    /**
     * Marks a column with no result yet; a fresh buffer holds it in all seven columns.
     */
    public static final Character UNDEFINED = 'u';

    /**
     * Column 0 letters that count as an upgrade; used only for membership, so their order does not
     * matter.
     */
    private static final String USER_COMMANDS = "SACPORB";
    /**
     * Columns 0 to 6; a buffer of any other length, or null, is treated as holding no upgrade.
     */
    private static final int STATE_BUFFER_LENGTH = 7;
    /**
     * The upgrade result column; C here means the upgrade completed and keeps V and U from running
     * again.
     */
    private static final int COLUMN_UPGRADE = 3;

    private static Logger logger = Logger.getLogger(TPDArrayUpgradeRetryBuffer.class);

    /**
     * Shared lock so that no two read-modify-write cycles of a buffer file interleave.
     */
    private static final Object rblock = new Object();

    private String stateBuffer = "uuuuuuu";
    private boolean degradeFlag = false;
    private boolean runPostCheckFlag = false;
    private List<TPDArrayUpgradeStep> steps = new ArrayList<TPDArrayUpgradeStep>();
    private TPDArrayUpgradeStep.ID lastStep = null;

    /**
     * One step per ID, in the order the IDs are declared, so the list holds each ID exactly once.
     */
    public TPDArrayUpgradeRetryBuffer() {
        for (TPDArrayUpgradeStep.ID id : TPDArrayUpgradeStep.ID.values()) {
            steps.add(new TPDArrayUpgradeStep(id));
        }
    }

    public String getStateBuffer() {
        return stateBuffer;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<TPDArrayUpgradeStep> getSteps() {
        return steps;
    }

    public boolean isStateBufferOk() {
        return stateBuffer != null && stateBuffer.length() == STATE_BUFFER_LENGTH;
    }

    /**
     * Example: Puuuuuu is an upgrade; uuuuuuu is not, nor is a null or short buffer.
     */
    public boolean isUpgrade() {
        return isStateBufferOk() && USER_COMMANDS.indexOf(stateBuffer.charAt(0)) >= 0;
    }

    public boolean isPatchUpgrade() {
        return isUpgrade() && stateBuffer.charAt(0) == 'P';
    }

    public boolean isOfflineUpgrade() {
        return isUpgrade() && stateBuffer.charAt(0) == 'O';
    }

    public boolean isOffline() {
        return isOfflineUpgrade();
    }

    /**
     * V pre checks and U upgrade while the upgrade has not completed; P post checks after an
     * upgrade that is not a patch, or while a post check is owed; A admithw after any upgrade, or
     * while the array is degraded.
     */
    public List<Character> getComponentsToRun() {
        // Always in the order V, U, P, A. With both flags false: Suuuuuu gives V U P A, Puuuuuu
        // gives V U A, SuuCuuu gives an empty list.
        List<Character> list = new ArrayList<Character>();
        boolean upgradePending = isUpgrade() && stateBuffer.charAt(COLUMN_UPGRADE) != 'C';
        if (upgradePending) {
            list.add('V');
            list.add('U');
        }
        // A patch skips post checks unless runPostCheckFlag asks for them.
        if (runPostCheckFlag || (upgradePending && !isPatchUpgrade())) {
            list.add('P');
        }
        if (degradeFlag || upgradePending) {
            list.add('A');
        }
        return list;
    }

    /**
     * The wrap of the upgrade the user command asks for; null when it asks for none.
     */
    public TPDArrayUpgradeWrap2 genUpgradeWrap2Object(TPDCliConnectorUpgrades connCli) {
        // isUpgrade checks the buffer before charAt runs; otherwise u falls through to default and
        // gives null.
        switch (isUpgrade() ? stateBuffer.charAt(0) : UNDEFINED) {
        case 'S':
            return new TPDArrayUpgradeWrap2(new TPDArrayUpgradeWrapSimpleUpgrade(connCli),
                    TPDArrayUpgradeUtils.OpFileType.UPGRADE_SIMPLE, "==> Simple Upgrade: ");
        case 'A':
        // C uses the same advanced wrap as A.
        case 'C':
            return new TPDArrayUpgradeWrap2(new TPDArrayUpgradeWrapAdvancedUpgrade(connCli),
                    TPDArrayUpgradeUtils.OpFileType.UPGRADE_ADVANCED, "==> Advanced Upgrade: ");
        case 'P':
            return new TPDArrayUpgradeWrap2(new TPDArrayUpgradeWrapPatchUpgrade(connCli),
                    TPDArrayUpgradeUtils.OpFileType.UPGRADE_PATCH, "==> Patch Upgrade: ");
        case 'O':
            return new TPDArrayUpgradeWrap2(new TPDArrayUpgradeWrapOfflineUpgrade(connCli),
                    TPDArrayUpgradeUtils.OpFileType.UPGRADE_OFFLINE, "==> Offline Upgrade: ");
        case 'R':
            return new TPDArrayUpgradeWrap2(new TPDArrayUpgradeWrapRevertMUUpgrade(connCli),
                    TPDArrayUpgradeUtils.OpFileType.UPGRADE_REVERT_MU, "==> Revert MU: ");
        case 'B':
            return new TPDArrayUpgradeWrap2(new TPDArrayUpgradeWrapRevertPatchUpgrade(connCli),
                    TPDArrayUpgradeUtils.OpFileType.UPGRADE_REVERT_PATCH, "==> Revert Patch: ");
        default:
            return null;
        }
    }

    /**
     * Column must lie within the buffer, 0 to 6, or setCharAt throws.
     */
    void setResult(char result, int column) {
        StringBuilder sb = new StringBuilder(stateBuffer);
        sb.setCharAt(column, result);
        stateBuffer = sb.toString();
    }

    void setDegradeFlag(boolean degradeFlag) {
        this.degradeFlag = degradeFlag;
    }

    void setRunPostCheckFlag(boolean runPostCheckFlag) {
        this.runPostCheckFlag = runPostCheckFlag;
    }

    /**
     * One step runs at a time: a step set RUNNING completes the step that ran before it.
     */
    void setStep(TPDArrayUpgradeStep.ID id, TPDArrayUpgradeStep.State state) {
        // Example: with step X RUNNING, setting step Y RUNNING marks X COMPLETED; setting Y to any
        // other state leaves X running.
        for (TPDArrayUpgradeStep step : steps) {
            if (step.getId() == id) {
                step.setState(state);
            } else if (state == TPDArrayUpgradeStep.State.RUNNING && step.getState() == TPDArrayUpgradeStep.State.RUNNING) {
                step.setState(TPDArrayUpgradeStep.State.COMPLETED);
            }
        }
        // Recorded even when no step has this ID; setFinalStep acts on it.
        lastStep = id;
    }

    /**
     * Moves every running or paused step to the given state and leaves lastStep as it was.
     */
    void setRunningOrPausedStep(TPDArrayUpgradeStep.State state) {
        for (TPDArrayUpgradeStep step : steps) {
            if (step.getState() == TPDArrayUpgradeStep.State.RUNNING || step.getState() == TPDArrayUpgradeStep.State.PAUSED) {
                step.setState(state);
            }
        }
    }

    /**
     * The final step is the step set last.
     */
    void setFinalStep(TPDArrayUpgradeStep.State state) {
        // Before any setStep, lastStep is null and nothing changes.
        for (TPDArrayUpgradeStep step : steps) {
            if (step.getId() == lastStep) {
                step.setState(state);
            }
        }
    }

    // create a new retry buffer if one does not exist
    public static void createFile(String ipAddress) {
        // Check and write under one lock, so two callers cannot both create the file; an existing
        // file is left as it is.
        synchronized (rblock) {
            String filename = TPDArrayUpgradeUtils.genFilenameBufferData(ipAddress);
            if (doesFileExist(filename)) {
                return;
            }
            write(new TPDArrayUpgradeRetryBuffer(), filename);
        }
    }

    /**
     * A new user command starts a new cycle: results, flags and steps start over.
     */
    public static void newCycle(char userCmd, String ipAddress) {
        synchronized (rblock) {
            // The old file is overwritten without being read, so its flags and steps are lost. A
            // command letter outside SACPORB gives a buffer that isUpgrade rejects.
            TPDArrayUpgradeRetryBuffer rb = new TPDArrayUpgradeRetryBuffer();
            rb.setResult(userCmd, 0);
            write(rb, TPDArrayUpgradeUtils.genFilenameBufferData(ipAddress));
        }
    }

    /**
     * Null when the file is missing or fails its checksum.
     */
    public static TPDArrayUpgradeRetryBuffer readFromDisk(String ipAddress) {
        // Goes through read, so errors are logged and give null rather than an exception.
        return read(TPDArrayUpgradeUtils.genFilenameBufferData(ipAddress));
    }

    public static void updateResult(char result, int column, String ipAddress) {
        // Each update re-reads the file, so changes other callers wrote since this caller's last
        // read are kept.
        update(ipAddress, rb -> rb.setResult(result, column));
    }

    public static void updateDegradeFlag(boolean flag, String ipAddress) {
        update(ipAddress, rb -> rb.setDegradeFlag(flag));
    }

    public static void updateRunPostCheckFlag(boolean flag, String ipAddress) {
        update(ipAddress, rb -> rb.setRunPostCheckFlag(flag));
    }

    public static void updateStep(TPDArrayUpgradeStep.ID id, TPDArrayUpgradeStep.State state, String ipAddress) {
        update(ipAddress, rb -> rb.setStep(id, state));
    }

    public static void updateRunningOrPausedStep(TPDArrayUpgradeStep.State state, String ipAddress) {
        update(ipAddress, rb -> rb.setRunningOrPausedStep(state));
    }

    public static void updateFinalStep(TPDArrayUpgradeStep.State state, String ipAddress) {
        update(ipAddress, rb -> rb.setFinalStep(state));
    }

    /**
     * Read, change and write back under the lock. Without a usable file (no chain has run on this
     * array) nothing is recorded.
     */
    private static void update(String ipAddress, Consumer<TPDArrayUpgradeRetryBuffer> change) {
        synchronized (rblock) {
            String filename = TPDArrayUpgradeUtils.genFilenameBufferData(ipAddress);
            TPDArrayUpgradeRetryBuffer rb = read(filename);
            if (rb == null) {
                // Missing or corrupt file: the change is dropped and no new file is created.
                logger.warn("no retry buffer for " + ipAddress + ": not updated");
                return;
            }
            change.accept(rb);
            write(rb, filename);
        }
    }

    static TPDArrayUpgradeRetryBuffer read(String filename) {
        try {
            TPDArrayUpgradeRetryBuffer rb = (TPDArrayUpgradeRetryBuffer) readFromDisk(filename, TPDArrayUpgradeRetryBuffer.class);
            // A nonzero verify result means the content does not match its checksum; the buffer is
            // discarded.
            if (rb != null && rb.getVerifyRC() != 0) {
                logger.error("retry buffer checksum mismatch: " + filename);
                return null;
            }
            return rb;
        } catch (Exception e) {
            logger.error("read: ExceptionStack", e);
            return null;
        }
    }

    static void write(TPDArrayUpgradeRetryBuffer rb, String filename) {
        try {
            rb.write2disk(filename);
        } catch (Exception e) {
            logger.error("write: ExceptionStack", e);
        }
    }
}
