/*
 * Holds three process-wide display and loading flags in one lazily created instance that callers
 * share through getInstance().
 */
package com.hp.tpd.share.server;

public final class AdvancedSettingsTracker {

    private boolean treatLossSyncNormal = false;

    private boolean loadLogicalDisks = false;

    /**
     * Auto refresh starts on, while the other two flags start off.
     */
    private boolean autoRefreshActive = true;

    /**
     * The JVM creates INSTANCE once, on the first getInstance() call that touches this holder.
     */
    private static class SingletonHolder {
        private static final AdvancedSettingsTracker INSTANCE =
            new AdvancedSettingsTracker();
    }

    public static AdvancedSettingsTracker getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void setTreatLossSyncNormal(boolean treatLossSyncNormal) {
        this.treatLossSyncNormal = treatLossSyncNormal;
    }

    public void setLoadLogicalDisks(boolean loadLogicalDisks) {
        this.loadLogicalDisks = loadLogicalDisks;
    }

    public void setAutoRefreshActive(boolean autoRefreshActive) {
        this.autoRefreshActive = autoRefreshActive;
    }

    public boolean isTreatLossSyncNormal() {
        return treatLossSyncNormal;
    }

    public boolean isLoadLogicalDisks() {
        return loadLogicalDisks;
    }

    public boolean isAutoRefreshActive() {
        return autoRefreshActive;
    }
}
