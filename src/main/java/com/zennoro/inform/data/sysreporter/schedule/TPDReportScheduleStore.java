/*
 * Singleton map from schedule task UID to its pending ScheduledFuture. A read-write lock lets
 * lookups run concurrently while put and remove get exclusive access. TPDReportScheduleManager
 * stores a future here in createSchedule and takes it out in suspendSchedule.
 */
package com.zennoro.inform.data.sysreporter.schedule;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class TPDReportScheduleStore {

    private static TPDReportScheduleStore instance;

    private Map<String, ScheduledFuture> scheduledTaskMap = new HashMap<String, ScheduledFuture>();
    private ReadWriteLock scheduledTaskLock = new ReentrantReadWriteLock();

    private TPDReportScheduleStore() {

    }

    public static synchronized TPDReportScheduleStore getInstance() {
        if (instance == null) {
            instance = new TPDReportScheduleStore();
        }
        return instance;
    }

    public void put(String reportScheduleTaskUID, ScheduledFuture scheduledFutureTask) {

        scheduledTaskLock.writeLock().lock();
        try {
            // An earlier future for the UID is dropped here without being cancelled; cancelling it
            // first is up to the caller, as suspendSchedule does.
            if (scheduledTaskMap.get(reportScheduleTaskUID) != null) {
                scheduledTaskMap.remove(reportScheduleTaskUID);
            }
            scheduledTaskMap.put(reportScheduleTaskUID, scheduledFutureTask);
        } finally {
            scheduledTaskLock.writeLock().unlock();
        }
    }

    /**
     * Returns null when no future is registered for the UID.
     */
    public ScheduledFuture get(String reportScheduleTaskUID) {
        scheduledTaskLock.readLock().lock();
        ScheduledFuture scheduledFutureTask = null;
        try {
            scheduledFutureTask = scheduledTaskMap.get(reportScheduleTaskUID);
        } finally {
            scheduledTaskLock.readLock().unlock();
        }
        return scheduledFutureTask;
    }

    public void remove(String reportScheduleTaskUID) {
        scheduledTaskLock.writeLock().lock();
        try {
            // Removing a UID that is not present does nothing.
            scheduledTaskMap.remove(reportScheduleTaskUID);
        } finally {
            scheduledTaskLock.writeLock().unlock();
        }
    }

}
