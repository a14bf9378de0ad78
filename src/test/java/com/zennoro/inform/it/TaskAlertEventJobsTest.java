/*
 * Checks tasks, alerts, threshold alerts, schedules and events end to end. Each test changes the
 * array either through the API's managers or directly with standIn.execute, then waits with
 * pollUntil or await until the API's view or a registered listener reflects the change. All tests
 * share the static api, array, standIn and IP from StandInTestBase, which load sets up once. Each
 * test works on its own names beginning with it_, so the tests can share one array. Listeners, and
 * the auto refresh that one test stops, are restored in finally blocks so that later tests start
 * from the same setup.
 */
package com.zennoro.inform.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zennoro.inform.api.TPDConnectionListener;
import com.zennoro.inform.api.TPDNotificationListener;
import com.zennoro.inform.api.TPDOperation;
import com.zennoro.inform.api.internal.poll.TPDNotificationUtil;
import com.zennoro.inform.api.internal.tracker.TPDNotificationTracker;
import com.zennoro.inform.api.internal.tracker.TPDNotificationTrackerListener;
import com.zennoro.inform.api.internal.util.TPDApplicationTaskUtil;
import com.zennoro.inform.data.ao.op.TPDStartAOConfiguration;
import com.zennoro.inform.data.event.TPDAlert;
import com.zennoro.inform.data.event.TPDAlertState;
import com.zennoro.inform.data.event.TPDApplicationAlertType;
import com.zennoro.inform.data.event.TPDEvent;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.notification.TPDNotificationSubType;
import com.zennoro.inform.data.notification.TPDNotificationType;
import com.zennoro.inform.data.notification.TPDUpdateNotification;
import com.zennoro.inform.data.provisioning.TPDVolume;
import com.zennoro.inform.data.provisioning.op.TPDTuneSystem;
import com.zennoro.inform.data.provisioning.op.TPDTuneVolumeTPVV;
import com.zennoro.inform.data.provisioning.op.TPDCreateVirtualCopy;
import com.zennoro.inform.data.sysreporter.alerts.TPDThresholdAlert;
import com.zennoro.inform.data.sysreporter.alerts.TPDThresholdAlertCondition;
import com.zennoro.inform.data.sysreporter.alerts.TPDThresholdAlertSeverity;
import com.zennoro.inform.data.sysreporter.alerts.TPDThresoldAlertStatus;
import com.zennoro.inform.data.sysreporter.alerts.op.TPDCreateVlunThresholdAlertOp;
import com.zennoro.inform.data.sysreporter.alerts.op.TPDModifyThresholdAlertStateOp;
import com.zennoro.inform.data.sysreporter.op.TPDSysReporterResolution;
import com.zennoro.inform.data.task.TPDApplicationTask;
import com.zennoro.inform.data.task.TPDArrayTask;
import com.zennoro.inform.data.task.TPDScheduleRecurrence;
import com.zennoro.inform.data.task.TPDScheduleTask;
import com.zennoro.inform.data.task.TPDTaskState;
import com.zennoro.inform.data.task.TPDTaskType;
import com.zennoro.inform.data.task.op.TPDCreateApplicationTask;
import com.zennoro.inform.data.task.op.TPDCreateSchedule;
import com.zennoro.inform.data.task.op.TPDModifySchedule;

import java.lang.reflect.Proxy;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Tasks, alerts, threshold alerts and events end to end: through TPDApi's managers, the connector and
 * the event pull, to the stand-in array.
 */
class TaskAlertEventJobsTest extends StandInTestBase {

    /**
     * The license command runs before connectAndLoad, so the connection and first load are made
     * with these features already on.
     */
    @BeforeAll
    static void load() throws Exception {
        // threshold alerts are polled only with srenabled; virtual copies are scheduled with virtcopyenabled; the
        // volumes are thin; AO runs with aoenabled
        standIn.execute("{setstandinlicense srenabled virtcopyenabled thinprovenabled dynoptenabled aoenabled}");
        connectAndLoad();
    }

    /**
     * Looks the task up through the task manager on every call, so a check repeated inside
     * pollUntil sees the manager's current copy rather than one captured earlier; the tests read
     * null as the task not being known, before it appears or after it is removed.
     */
    private static TPDArrayTask task(final long id) throws TPDException {
        return api.getTaskManager().getArrayTaskById(array, id);
    }

    /**
     * Scans the whole threshold alert list for an exact name match and takes the first; an empty
     * Optional means the array has no such alert. The name must be non-null because equals is
     * called on it.
     */
    private static Optional<TPDThresholdAlert> thresholdAlert(final String name) {
        return api.getThresholdAlertManager().getThresholdAlerts(array).stream()
                .filter(a -> name.equals(a.getName())).findFirst();
    }

    /**
     * Builds a VLUN threshold alert with MAJOR severity, HIRES frequency and one condition; the
     * created alert reads these back as "read_iops>50", "hires" and "major".
     */
    private static TPDThresholdAlert createThresholdAlert(final String name) throws TPDException {
        TPDCreateVlunThresholdAlertOp op = new TPDCreateVlunThresholdAlertOp();
        op.setName(name);
        op.setSeverity(TPDThresholdAlertSeverity.MAJOR);
        op.setFrequency(TPDSysReporterResolution.HIRES);
        op.setConditions(List.of(new TPDThresholdAlertCondition("", "read_iops", ">", "50")));
        return api.getThresholdAlertManager().createAndGetThresholdAlert(array, op);
    }

    /**
     * Matches alerts on the exact message text of their event, so every listed alert must carry a
     * non-null event.
     */
    private static Optional<TPDAlert> alert(final String text) {
        return api.getEventManager().getAlerts(array).stream()
                .filter(a -> text.equals(a.getEvent().getMessage())).findFirst();
    }

    @Test
    void taskStartedByAJobIsListedDetailedAndCancelled() throws Exception {
        // refreshSnapspace returns the new task's id; the task is RUNNING until the cancel, and
        // the poll then waits for the TERMINATED state.
        long id = api.getArrayManager().refreshSnapspace(array);
        pollUntil(() -> task(id) != null);
        assertEquals(TPDTaskState.RUNNING, task(id).getState());
        assertEquals("updatesnapspace running", api.getTaskManager().getArrayTaskDetails(task(id)));

        api.getTaskManager().cancelTask(task(id));
        pollUntil(() -> task(id).getState() == TPDTaskState.TERMINATED);
    }

    @Test
    void applicationTasksWithHiddenIncludedListVisibleAndHiddenTasks() throws Exception {
        // The two tasks differ only in their names and the third constructor argument; a listing
        // asked for with true must hold both UIDs, and containsAll lets other tasks be present
        // too.
        TPDApplicationTask visible = TPDApplicationTaskUtil.create(array.getUID(),
                new TPDCreateApplicationTask("it_visible", TPDTaskType.UNKNOWN, false, "it", 1));
        TPDApplicationTask hidden = TPDApplicationTaskUtil.create(array.getUID(),
                new TPDCreateApplicationTask("it_hidden", TPDTaskType.UNKNOWN, true, "it", 1));
        List<String> listed = api.getTaskManager().getApplicationTasks(array, true).stream()
                .map(TPDApplicationTask::getUID).collect(Collectors.toList());
        assertTrue(listed.containsAll(List.of(visible.getUID(), hidden.getUID())), listed.toString());
    }

    @Test
    void cancelOfATaskTheArrayHasEndedIsRefused() throws Exception {
        long id = api.getArrayManager().refreshSnapspace(array);
        pollUntil(() -> task(id) != null);
        // This copy is taken while the task is still active; canceltask then ends the task on the
        // array only, so the API acts on an out-of-date copy.
        TPDArrayTask seen = task(id);
        standIn.execute("{canceltask " + id + "}");

        // Cancelling a task the array has already ended must fail with a message containing "is
        // not active", rather than succeed silently.
        TPDException ex = assertThrows(TPDException.class, () -> api.getTaskManager().cancelTask(seen));
        assertTrue(ex.getMessage().contains("is not active"), ex.getMessage());
    }

    @Test
    void alertRaisedOnTheArrayIsAcknowledgedAndRemoved() throws Exception {
        standIn.execute("{createalert 2228225 {it disk failed}}");
        // No poll is asked for, so each step waits up to 30 seconds for the change to arrive; the
        // alert is found again by its message each time because the object seen earlier is not
        // updated.
        await().atMost(30, TimeUnit.SECONDS).until(() -> alert("it disk failed").isPresent());
        assertEquals(TPDAlertState.NEW, alert("it disk failed").get().getState());

        api.getEventManager().acknowledge(alert("it disk failed").get());
        // The alert must move from NEW to ACKED before it is removed, and after removal the lookup
        // by message must find nothing.
        await().atMost(30, TimeUnit.SECONDS).until(() -> alert("it disk failed").get().getState() == TPDAlertState.ACKED);
        api.getEventManager().remove(alert("it disk failed").get());
        await().atMost(30, TimeUnit.SECONDS).until(() -> alert("it disk failed").isEmpty());
    }

    @Test
    void applicationAlertReachesAnAlertListener() throws Exception {
        // The listener adds to this list and the await condition reads it, possibly on different
        // threads, so a copy-on-write list is used.
        List<TPDUpdateNotification> received = new CopyOnWriteArrayList<>();
        TPDNotificationListener listener = received::add;
        api.getEventManager().addNotificationListener(listener, TPDNotificationType.ALERT);
        try {
            // The application alert's message is built from its type with the argument "it" put
            // in; the listener must then get an added notification carrying the new alert's UID.
            TPDAlert created = api.getEventManager().create(array.getUID(), TPDApplicationAlertType.SYSTEM_LINK_LOST,
                    List.of("it"));
            assertEquals("The management console has lost its connection to system it",
                    created.getEvent().getMessage());
            await().atMost(30, TimeUnit.SECONDS)
                    .until(() -> received.stream().anyMatch(n -> n.getAdded().containsValue(created.getUID())));
        } finally {
            // Removing the listener in finally keeps it from collecting notifications in later
            // tests, even when the wait times out.
            api.getEventManager().removeNotificationListener(listener);
        }
    }

    @Test
    void thresholdAlertIsCreatedDisabledEditedAndRemoved() throws Exception {
        TPDThresholdAlert created = createThresholdAlert("it_ta");
        assertEquals("it_ta", created.getName());
        assertEquals("read_iops>50", created.getCondition());
        assertEquals(List.of("hires", "major"), List.of(created.getFrequency(), created.getSeverity()));
        // A newly created threshold alert reads as enabled, with the value 1.
        assertEquals(1, created.getEnabled());

        api.getThresholdAlertManager().modifyThresholdAlertState(created,
                new TPDModifyThresholdAlertStateOp(TPDThresoldAlertStatus.DISABLED));
        // The edit op sets only the name, comment and condition; the poll below also checks that
        // the earlier disabling outlasts the edit.
        TPDCreateVlunThresholdAlertOp edit = new TPDCreateVlunThresholdAlertOp();
        edit.setName("it_ta");
        edit.setComment("edited");
        edit.setConditions(List.of(new TPDThresholdAlertCondition("", "read_iops", ">", "70")));
        api.getThresholdAlertManager().editThresholdAlert(created, edit);
        // All three changes must show at once: enabled 0, comment "edited", and the condition
        // read_iops, ">", "70" read back as "read_iops>70".
        pollUntil(() -> thresholdAlert("it_ta").get().getEnabled() == 0
                && "edited".equals(thresholdAlert("it_ta").get().getComment())
                && "read_iops>70".equals(thresholdAlert("it_ta").get().getCondition()));
        api.getThresholdAlertManager().removeThresholdAlert(created);
        pollUntil(() -> thresholdAlert("it_ta").isEmpty());
    }

    @Test
    void removingAThresholdAlertTheArrayNoLongerHasIsNoError() throws Exception {
        TPDThresholdAlert gone = createThresholdAlert("it_gone");
        // The alert is removed directly on the array first, and a reply starting with "0 " is
        // taken as success, so the API's own remove then targets an alert that is already gone.
        assertTrue(standIn.execute("{removesralertcrit it_gone}").startsWith("0 "));

        // This must not throw, and the API's list must drop the alert.
        api.getThresholdAlertManager().removeThresholdAlert(gone);
        pollUntil(() -> thresholdAlert("it_gone").isEmpty());
    }

    @Test
    void changeOnTheArrayReachesARegisteredListener() throws Exception {
        List<TPDUpdateNotification> received = new CopyOnWriteArrayList<>();
        TPDNotificationListener listener = received::add;
        api.getProvisioningManager().addNotificationListener(listener, TPDNotificationType.VOLUME);
        try {
            // The volume is made only on the array; the condition looks up its UID on each check,
            // since the UID is unknown until the volume is listed, and then looks for a VOLUME
            // notification that added it.
            standIn.execute("{createtpvv CPG_R5 it_evt 64}");
            // no poll asked for: the event pull brings the change
            await().atMost(30, TimeUnit.SECONDS).until(() -> api.getProvisioningManager().getVolumes(array).stream()
                    .filter(v -> "it_evt".equals(v.getName())).map(TPDVolume::getUID).anyMatch(
                            uid -> received.stream().anyMatch(n -> n.getAdded().containsValue(uid))));
        } finally {
            api.getProvisioningManager().removeNotificationListener(listener);
        }
    }

    @Test
    void aListenerThatThrowsDoesNotStopLaterNotifications() throws Exception {
        // The tracker is a single instance for the process, so the listener is removed in finally.
        // This listener records each notification and then throws.
        TPDNotificationTracker tracker = TPDNotificationTracker.getInstance();
        List<TPDUpdateNotification> received = new CopyOnWriteArrayList<>();
        TPDNotificationTrackerListener failing = n -> {
            received.add(n);
            throw new IllegalStateException("listener failed");
        };
        tracker.addListener(failing, TPDNotificationType.TASK);
        try {
            // Two TASK notifications are queued; if the second one reaches the listener, the
            // exception thrown on the first did not stop delivery.
            for (String uid : List.of("it_first", "it_second")) {
                tracker.addNotification(TPDNotificationUtil.makeUpdateNotification(array.getUID(),
                        TPDNotificationSubType.TASK_INTERNAL, uid, null));
            }
            // makeUpdateNotification places the UID in the updated map, so the wait looks in
            // getUpdated for "it_second".
            await().atMost(30, TimeUnit.SECONDS)
                    .until(() -> received.stream().anyMatch(n -> n.getUpdated().containsValue("it_second")));
        } finally {
            tracker.removeListener(failing, TPDNotificationType.TASK);
        }
    }

    /**
     * Returns the first schedule with this exact name, or null, from a fresh listing on each call.
     */
    private static TPDScheduleTask schedule(final String name) {
        return api.getTaskManager().getScheduleTasks(array).stream().filter(s -> name.equals(s.getName())).findFirst()
                .orElse(null);
    }

    @Test
    void virtualCopyIsScheduledPausedResumedAndRemoved() throws Exception {
        standIn.execute("{createtpvv CPG_R5 it_sched_vol 64}");
        pollUntil(() -> api.getProvisioningManager().getVolumes(array).stream()
                .anyMatch(v -> "it_sched_vol".equals(v.getName())));
        TPDVolume volume = api.getProvisioningManager().getVolumes(array).stream()
                .filter(v -> "it_sched_vol".equals(v.getName())).findFirst().get();
        // The first two arguments are minute and hour, as the cron string "30 2 * * *" checked
        // below shows; ANY in the remaining fields gives a daily run.
        TPDScheduleRecurrence daily = new TPDScheduleRecurrence(30, 2, TPDScheduleRecurrence.ANY,
                TPDScheduleRecurrence.ANY, TPDScheduleRecurrence.ANY);
        api.getProvisioningManager().scheduleVirtualCopy(
                new TPDCreateVirtualCopy("it_sched_snap", -1, -1, -1, null, false, volume, true),
                new TPDCreateSchedule("it_sched", daily));
        pollUntil(() -> schedule("it_sched") != null);
        // The command the schedule stores must name the parent volume and then the snapshot name.
        assertTrue(schedule("it_sched").getCommand().matches("createsv .*-parentname it_sched_vol .*it_sched_snap"),
                schedule("it_sched").getCommand());
        // The next run is today at 02:30 UTC if that time is still ahead, or else tomorrow. For
        // example, at 03:10 UTC 02:30 has passed, so the expected run is 02:30 the next day.
        ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC);
        ZonedDateTime next = now.withHour(2).withMinute(30).withSecond(0).withNano(0);
        assertEquals((next.isAfter(now) ? next : next.plusDays(1)).toInstant(),
                schedule("it_sched").getNextRun().toInstant());
        assertEquals("30 2 * * *", schedule("it_sched").getRecurrence().toCronString());
        TPDScheduleRecurrence early = new TPDScheduleRecurrence(15, 4, TPDScheduleRecurrence.ANY,
                TPDScheduleRecurrence.ANY, TPDScheduleRecurrence.ANY);
        // The modify renames the schedule and moves it to 04:15, so the old name stops matching
        // and every later lookup uses it_sched2.
        api.getTaskManager().modifySchedule(schedule("it_sched"), new TPDModifySchedule("it_sched2", early));
        pollUntil(() -> schedule("it_sched2") != null);
        // now from before the modify is reused, so the expected time is computed as it was for the
        // first recurrence.
        next = now.withHour(4).withMinute(15).withSecond(0).withNano(0);
        assertEquals((next.isAfter(now) ? next : next.plusDays(1)).toInstant(),
                schedule("it_sched2").getNextRun().toInstant());
        assertEquals("15 4 * * *", schedule("it_sched2").getRecurrence().toCronString());

        // pauseSchedules acts on every schedule of the array, while resumeSchedule acts only on
        // the one given; removeSchedule then removes that one.
        api.getTaskManager().pauseSchedules(array);
        pollUntil(() -> schedule("it_sched2").isPaused());
        api.getTaskManager().resumeSchedule(schedule("it_sched2"));
        pollUntil(() -> !schedule("it_sched2").isPaused());
        api.getTaskManager().removeSchedule(schedule("it_sched2"));
        pollUntil(() -> schedule("it_sched2") == null);
    }

    @Test
    void allowedScheduleOperationsAreTheArrayOnes() throws Exception {
        List<TPDOperation> allowed = api.getTaskManager().getAllowedScheduleOperations(array);
        // containsAll, because the array may allow more schedule operations than these two.
        assertTrue(allowed.containsAll(List.of(TPDOperation.VCOPY_CREATE, TPDOperation.SCHEDULE_CREATE)),
                allowed.toString());
    }

    @Test
    void eventLogHoldsTheArrayChangesOfTheTimeAskedFor() throws Exception {
        // The window's start is moved back a second so that it opens before the volume is created.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.SECOND, -1);
        standIn.execute("{createtpvv CPG_R5 it_evlog 64}");

        List<TPDEvent> events = api.getEventManager().getEvents(array, start, null);
        // The event must carry both the create message and a component of the form sw_vv, number
        // and volume name, for example sw_vv:12:it_evlog.
        assertTrue(events.stream().anyMatch(e -> "vv it_evlog created".equals(e.getMessage())
                && e.getComponentsShort().matches("sw_vv:\\d+:it_evlog")), events.toString());
        // The clone keeps start unchanged; using the same instant an hour earlier as both bounds
        // gives a window with none of this test's events, so the result must be empty.
        Calendar before = (Calendar) start.clone();
        before.add(Calendar.HOUR, -1);
        assertTrue(api.getEventManager().getEvents(array, before, before).isEmpty());
    }

    @Test
    void stoppingAutoRefreshTellsConnectionListenersTheEventsLinkIsLost() throws Exception {
        List<String> heard = new CopyOnWriteArrayList<>();
        // A dynamic proxy implements the listener without writing out each method. equals,
        // hashCode and toString are answered by identity so that adding and removing the listener
        // work, and every other call is recorded as its name and argument list, for example
        // "eventsLinkLost [ip, uid, Events link lost]".
        TPDConnectionListener listener = (TPDConnectionListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {TPDConnectionListener.class}, (proxy, method, args) -> switch (method.getName()) {
                    case "equals" -> proxy == args[0];
                    case "hashCode" -> System.identityHashCode(proxy);
                    case "toString" -> "it listener";
                    default -> {
                        heard.add(method.getName() + " " + Arrays.toString(args));
                        yield null;
                    }
                });
        api.addConnectionListener(listener);
        try {
            // Stopping auto refresh must lead to an eventsLinkLost call for this IP and array
            // within 40 seconds; finally starts it again so later tests keep getting the event
            // pull.
            api.getPollingManager().stopAutoRefresh();
            await().atMost(40, TimeUnit.SECONDS).until(
                    () -> heard.contains("eventsLinkLost [" + IP + ", " + array.getUID() + ", Events link lost]"));
        } finally {
            api.getPollingManager().startAutoRefresh();
            api.removeConnectionListener(listener);
        }
    }

    @Test
    void certificateOfAnArrayWithoutTlsIsNone() {
        assertNull(api.getCertificate(IP));
    }

    @Test
    void tasksStartedRunAsTheirKindAndAreRemovedById() throws Exception {
        // tuneSystem returns the task id; the task is listed under the name tunesys with type
        // background_command and is already COMPLETED when checked.
        long id = api.getArrayManager().tuneSystem(array, new TPDTuneSystem());
        pollUntil(() -> task(id) != null);
        assertEquals(List.of("tunesys", "background_command", TPDTaskState.COMPLETED), List.of(task(id).getName(),
                task(id).getType().getShortDescription(), task(id).getState()));
        // The deduplicated details may be null at first, so they are awaited before their task
        // type is read.
        await().atMost(30, TimeUnit.SECONDS).until(() -> api.getTaskManager().getTaskDetailsWithDedup(task(id)) != null);
        assertEquals("background_command", api.getTaskManager().getTaskDetailsWithDedup(task(id)).getTaskType());

        standIn.execute("{createcpg it_tune_cpg}");
        standIn.execute("{createtpvv CPG_R5 it_tuned 64}");
        pollUntil(() -> api.getProvisioningManager().getVolumeByName(array, "it_tuned") != null);
        // The volume is tuned to the new CPG; findTuneTask is polled until a tune task for it is
        // listed, and findRecentTuneTask then returns it with type tune_vv.
        api.getProvisioningManager().tuneVolume(api.getProvisioningManager().getVolumeByName(array, "it_tuned"),
                new TPDTuneVolumeTPVV(-1, "it_tune_cpg", null));
        pollUntil(() -> api.getTaskManager().findTuneTask(api.getProvisioningManager().getVolumeByName(array,
                "it_tuned"), false) != null);
        TPDArrayTask tune = api.getTaskManager().findRecentTuneTask(
                api.getProvisioningManager().getVolumeByName(array, "it_tuned"), false);
        assertEquals("tune_vv", tune.getType().getShortDescription());

        // Removing the tunesys task by id must leave other tasks, such as the tune task, still
        // listed.
        api.getTaskManager().removeTask(task(id));
        pollUntil(() -> task(id) == null);
        assertTrue(task(tune.getID()) != null);

        // a schedule runs its command when due (at the next minute), as a scheduled task named after it; an AO run
        // made through the library, once, is done and its schedule gone (made first, it has run when it_each_minute
        // first has, so the wait sees that first run, not a later one refused as it_sched_run exists)
        standIn.execute("{createaocfg -tier0cpg it_tune_cpg -tier1cpg CPG_R5 it_ao}");
        pollUntil(() -> api.getProvisioningManager().getAdaptiveOptimizationConfigByName(array, "it_ao") != null);
        // ANY in all five fields means every minute, the same recurrence as "* * * * *" given to
        // it_each_minute.
        int any = TPDScheduleRecurrence.ANY;
        api.getProvisioningManager().scheduleStartAdaptiveOptimizationConfig(api.getProvisioningManager()
                .getAdaptiveOptimizationConfigByName(array, "it_ao"), new TPDStartAOConfiguration("it_ao"),
                new TPDCreateSchedule("it_ao_once", true, false, new TPDScheduleRecurrence(any, any, any, any, any)));
        standIn.execute("{createsched -command {createsv -parentname it_tuned it_sched_run} -recurrence {* * * * *}"
                + " it_each_minute}");
        // Each check forces pollNow so the task list is refreshed; 90 seconds with 5-second steps
        // covers the wait for the next minute, when both schedules first run.
        await().atMost(90, TimeUnit.SECONDS).pollInterval(5, TimeUnit.SECONDS).until(() -> {
            api.getPollingManager().pollNow(array.getUID());
            return api.getTaskManager().findSchedulerTask(array, "it_each_minute", false) != null
                    && api.getTaskManager().findSchedulerTask(array, "it_ao_once", false) != null;
        });
        // Both schedules must have produced a scheduled_task that COMPLETED; the name is the
        // assertion message, so a failure shows which schedule it was.
        for (String name : List.of("it_each_minute", "it_ao_once")) {
            TPDArrayTask run = api.getTaskManager().findSchedulerTask(array, name, false);
            assertEquals(List.of("scheduled_task", TPDTaskState.COMPLETED), List.of(run.getType().getShortDescription(),
                    run.getState()), name);
        }
        // The one-time AO schedule must be gone after its run; it_each_minute is removed on the
        // array so that it does not keep running every minute after the test.
        pollUntil(() -> schedule("it_ao_once") == null);
        standIn.execute("{removesched it_each_minute}");
    }
}
