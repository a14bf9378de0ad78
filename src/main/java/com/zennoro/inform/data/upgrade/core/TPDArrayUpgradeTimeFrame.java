/*
 * Enum whose constants each carry a lowercase keyword. toString returns that keyword instead of
 * the constant name, and both lookups match on it.
 */
package com.zennoro.inform.data.upgrade.core;

public enum TPDArrayUpgradeTimeFrame {
        NA("na"),
        PRE_CHECK("precheck"),
        PRE_CHECK_LIST("prechecklist"),
        POST_CHECK("postcheck"),
        POST_CHECK_LIST("postchecklist"),
        GET_WORK_AROUNDS("getworkarounds"),
        GET_RESULTS("getresults");
    private String keyword = null;

    TPDArrayUpgradeTimeFrame(String keyword) {
        this.keyword = keyword;
    }

    public String getKeyword() {
            return keyword;
        }

    @Override
        public String toString() {
            return keyword;
        }

    /**
     * Instance method, so it needs some constant to call it on. It returns defaultTimeFrame when
     * nothing matches, including a null keyword, because equals(null) is false.
     */
    public TPDArrayUpgradeTimeFrame valueOf(String keyword,
            TPDArrayUpgradeTimeFrame defaultTimeFrame) {
            for (TPDArrayUpgradeTimeFrame timeFrame : TPDArrayUpgradeTimeFrame.class.getEnumConstants()) {
                if (timeFrame.getKeyword().equals(keyword)) {
                    return timeFrame;
                }
            }
            return defaultTimeFrame;
        }

    /**
     * Case-sensitive lookup, so "precheck" finds PRE_CHECK while "PreCheck" or null returns null.
     */
    public static TPDArrayUpgradeTimeFrame findByKeyword(String keyword) {
            for (TPDArrayUpgradeTimeFrame timeframe : TPDArrayUpgradeTimeFrame.values()) {
                if (timeframe.getKeyword().equals(keyword)) {
                    return timeframe;
                }
            }
            return null;
        }
}
