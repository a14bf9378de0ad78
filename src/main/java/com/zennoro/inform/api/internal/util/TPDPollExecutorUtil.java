/*
 * Builds poll requests for a storage array's component types and hands them to the shared
 * TPDPollExecutor, but only while auto refresh is enabled in AdvancedSettingsTracker. Each entry
 * point resolves the array's TPDCommInfo, expands the requested types through adjustComponentTypes
 * and addComponentType, and wraps every resulting type in its own TPDInternalEvent via makeEvents.
 * A negative sleepTimeSec sends the event map to execute. Zero or more sleeps the calling thread
 * for that many seconds and then uses executeAndWait. The expansion collects into a set, so each
 * type appears at most once in the map for a single call.
 */
package com.zennoro.inform.api.internal.util;

import com.hp.tpd.share.server.AdvancedSettingsTracker;
import com.zennoro.inform.api.internal.poll.TPDPollExecutor;
import com.zennoro.inform.api.internal.tracker.TPDArrayQuickIndexes;
import com.zennoro.inform.data.comm.TPDCommInfo;
import com.zennoro.inform.data.event.internal.TPDEventComponentType;
import com.zennoro.inform.data.event.internal.TPDInternalEvent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class TPDPollExecutorUtil {
    // no waiting, returns immediately (assuming executor is available)
    public static void executePoll(String arrayUID, TPDEventComponentType compType) {
        // -1 selects the execute branch below, so the caller is never put to sleep.
        executePoll(arrayUID, compType, -1);
    }

    // waits for sleepTimeSec in calling thread and then polls.
    public static void executePoll(String arrayUID, TPDEventComponentType compType,
            int sleepTimeSec) {
        // With auto refresh off the call does nothing, and no events are built at all.
        if (!AdvancedSettingsTracker.getInstance().isAutoRefreshActive()) {
            return;
        }

        TPDCommInfo comm = TPDArrayQuickIndexes.getInstance().getComm(arrayUID);
        // An array UID unknown to the quick indexes has no connection info, so nothing is polled.
        if (comm == null) {
            return;
        }

        // The single type is wrapped in an array so it goes through the same transform and
        // association expansion as the array overloads.
        TPDEventComponentType[] adjustedCompTypes =
                adjustComponentTypes(new TPDEventComponentType[]{compType});
        Map<TPDEventComponentType, TPDInternalEvent> events = makeEvents(adjustedCompTypes);
        // poll execute the TPDEvent
        if (sleepTimeSec >= 0) {
            // sleep caller thread if sleepTimeSec was set
            if (sleepTimeSec > 0) {
                try {
                    // Seconds become milliseconds, so 5 gives a 5000 ms sleep. An interrupt or
                    // other exception only ends the sleep early, and the poll still runs.
                    Thread.sleep(sleepTimeSec * 1000);
                } catch (Exception exception) {
                }
            }

            // Chosen for sleepTimeSec of zero or more. Zero skips the sleep above and goes
            // straight here.
            TPDPollExecutor.getInstance().executeAndWait(comm, events);
        } else {
            // Chosen only for a negative sleepTimeSec.
            TPDPollExecutor.getInstance().execute(comm, events);
        }
    }

    // waits for sleepTimeSec in calling thread and then polls.
    public static void executePoll(String arrayUID, TPDEventComponentType[] compTypes,
            int sleepTimeSec) {
        if (!AdvancedSettingsTracker.getInstance().isAutoRefreshActive()) {
            return;
        }

        // The comm is resolved from the UID and passed on unchecked. The delegate checks auto
        // refresh a second time.
        executePoll(TPDArrayQuickIndexes.getInstance().getComm(arrayUID), compTypes, sleepTimeSec);
    }

    public static void executePoll(TPDCommInfo comm, TPDEventComponentType[] compTypes,
            int sleepTimeSec) {
        if (!AdvancedSettingsTracker.getInstance().isAutoRefreshActive()) {
            return;
        }

        // Same expansion and dispatch steps as the single-type overload, but applied to the
        // caller's whole array at once.
        TPDEventComponentType[] adjustedCompTypes = adjustComponentTypes(compTypes);
        Map<TPDEventComponentType, TPDInternalEvent> events = makeEvents(adjustedCompTypes);
        // poll execute the TPDEvent
        if (sleepTimeSec >= 0) {
            // sleep caller thread if sleepTimeSec was set
            if (sleepTimeSec > 0) {
                try {
                    Thread.sleep(sleepTimeSec * 1000);
                } catch (Exception exception) {
                }
            }

            TPDPollExecutor.getInstance().executeAndWait(comm, events);
        } else {
            TPDPollExecutor.getInstance().execute(comm, events);
        }
    }

    /**
     * A type with a non-empty transformsTo list is replaced by those targets, and any other type
     * is kept as is. Every candidate goes through addComponentType, which filters it and pulls in
     * its associated types. For example, if A transforms to [B, C] and B is associated to [D], the
     * result is {B, C, D} when none of them is a filtered LOGICAL_DISK. The array order follows
     * HashSet iteration and is not stable.
     */
    private static TPDEventComponentType[] adjustComponentTypes(
            TPDEventComponentType[] componentTypes) {
        // transform component types
        Set<TPDEventComponentType> adjustedComponentTypes = new HashSet<>();
        for (TPDEventComponentType componentType : componentTypes) {
            List<TPDEventComponentType> transformsTo = componentType.transformsTo();
            if (transformsTo == null || transformsTo.isEmpty()) {
                addComponentType(componentType, adjustedComponentTypes);
            } else {
                transformsTo.forEach((TPDEventComponentType 
                        transformsToComponentType) -> {
                    addComponentType(transformsToComponentType, adjustedComponentTypes);
                });
            }
        }

        // Form an array
        TPDEventComponentType[] adjustedArray = new TPDEventComponentType[adjustedComponentTypes
                .size()];
        // The presized array is filled in place because the set's size already matches it.
        adjustedArray = adjustedComponentTypes.toArray(adjustedArray);
        return adjustedArray;
    }

    // store if needed and add associated types if needed
    private static void addComponentType(TPDEventComponentType nextComponentType,
            Set<TPDEventComponentType> adjustedComponentTypes) {
        // A type already collected returns early, so its associated types are not walked again. A
        // type that failed amIworthy is not in the set, so it is examined again each time it comes
        // up.
        if (adjustedComponentTypes.contains(nextComponentType)) {
            return;
        }

        // add yourself if worthy
        if (amIworthy(nextComponentType)) {
            // amIworthy rejects only LOGICAL_DISK, and only when isLoadLogicalDisks is off. Every
            // other type passes.
            adjustedComponentTypes.add(nextComponentType);
        }

        // add associated if needed
        List<TPDEventComponentType> associatedTo = nextComponentType.associatedTo();
        // Association is followed one level only. Associated types are added even when the type
        // itself was rejected, and their own transformsTo and associatedTo lists are not applied.
        if (associatedTo != null && !associatedTo.isEmpty()) {
            associatedTo.forEach((TPDEventComponentType associatedToComponentType) -> {
                if (amIworthy(associatedToComponentType)) {
                    adjustedComponentTypes.add(associatedToComponentType);
                }
            });
        }
    }

    // currently only worth is setting
    private static boolean amIworthy(TPDEventComponentType compType) {
        // don't poll logical if not turned on
        return (compType != TPDEventComponentType.LOGICAL_DISK || (compType == TPDEventComponentType.LOGICAL_DISK && AdvancedSettingsTracker
                .getInstance().isLoadLogicalDisks()));
    }

    // make a TPDEventComponentType-to-TPDEvent map of the argument list
    private static Map<TPDEventComponentType, TPDInternalEvent> makeEvents(
            TPDEventComponentType... compTypes) {
        // A new TPDInternalEvent is created per type and keyed by that type. An empty input yields
        // an empty map, which is still handed to the executor.
        Map<TPDEventComponentType, TPDInternalEvent> events = new HashMap<>();
        for (TPDEventComponentType compType : compTypes) {
            events.put(compType, new TPDInternalEvent(compType));
        }
        return events;
    }
}
