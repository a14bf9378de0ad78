/*
 * Defines the fixed set of application alert kinds, each carrying a message code, a severity,
 * short and long component labels and an event-type label. getEnum turns a message code back into
 * its constant, and the localized message and corrective-action text are read from the
 * "LOCALIZED_API" bundle under keys built from the constant name. Every overload without a locale
 * passes null down to getLocalizedString, which then picks the TPDI18N call that takes no locale.
 */
package com.zennoro.inform.data.event;

import com.zennoro.inform.util.TPDI18N;

import java.util.List;
import java.util.Locale;

/**
 * This TPDApplicationAlertType enum contains all the application alert types.
 *
 *
 *
 */

public enum TPDApplicationAlertType {

    /**
     * Message codes run 1 to 7 with no repeats, so getEnum can match at most one constant; a new
     * constant needs a code not already used.
     */
    SSMC_UPGRADE_AVAILABLE(1, TPDEventSeverity.MINOR, "ssmc_application",
            "StoreServ Management Console",
            "New software version"),
    /**
     * The two session-count constants share component and event type and differ only in code and
     * severity (MAJOR for code 3, CRITICAL for code 4).
     */
    OS_UPGRADE_AVAILABLE(2, TPDEventSeverity.MINOR, "sw_system",
            "StoreServ Operating System", "New software version"), SESSION_COUNT_OVER_80_PERCENT(
            3, TPDEventSeverity.MAJOR, "sw_system", "StoreServ Connections",
            "Too many connections"), SESSION_COUNT_OVER_90_PERCENT(4,
            TPDEventSeverity.CRITICAL, "sw_system", "StoreServ Connections",
            "Too many connections"), SYSTEM_CONNECTED(5,
            TPDEventSeverity.INFO, "ssmc_application",
            "StoreServ Management Console", "System connected"), SYSTEM_DISCONNECTED(
            6, TPDEventSeverity.MAJOR, "ssmc_application",
            "StoreServ Management Console", "System disconnected"), SYSTEM_LINK_LOST(
            7, TPDEventSeverity.MAJOR, "ssmc_application",
            "StoreServ Management Console",
            "SSMC has lost connection to system");

    /**
     * These fields are set only by the constructor and read through the getters below.
     */
    long messageCode;
    TPDEventSeverity severity;
    String componentShort;
    String componentLong;
    String eventType;

    TPDApplicationAlertType(long messageCode, TPDEventSeverity severity,
            String componentShort, String componentLong, String eventType) {

        this.messageCode = messageCode;
        this.severity = severity;
        this.componentShort = componentShort;
        this.componentLong = componentLong;
        this.eventType = eventType;
    }

    public long getMessageCode() {
        return messageCode;
    }

    public TPDEventSeverity getSeverity() {
        return severity;
    }

    public String getComponentShort() {
        return componentShort;
    }

    public String getComponentLong() {
        return componentLong;
    }

    public String getEventType() {
        return eventType;
    }

    /**
     * Gets enum for a specific message code
     *
     * @param messageCode
     * @return enum, null if none found
     */
    public static TPDApplicationAlertType getEnum(long messageCode) {

        // Linear scan over values(), returning the first constant whose code matches; getEnum(4)
        // yields SESSION_COUNT_OVER_90_PERCENT, while getEnum(0) falls through.
        for (TPDApplicationAlertType alertType : values()) {

            if (alertType.getMessageCode() == messageCode) {

                return alertType;
            }
        }

        // Callers must handle null, since an unknown code is not mapped to any default constant.
        return null;
    }

    /**
     * Get the localized message for this alert type
     *
     *
     * @param messageParameters
     * @return
     */
    public String getLocalizedMessage(List<String> messageParameters) {
        // A null locale here makes getLocalizedString use the locale-less TPDI18N overloads.
        return getLocalizedMessage(null, messageParameters);

    }

    /**
     * Get the localized message for this alert type
     * 
     * @param locale
     * @param messageParameters
     * @return
     */
    public String getLocalizedMessage(Locale locale,
            List<String> messageParameters) {
        // name() rather than toString() keeps the key stable, e.g.
        // "TPDApplicationAlertType.OS_UPGRADE_AVAILABLE.MSG" for OS_UPGRADE_AVAILABLE.
        String key = "TPDApplicationAlertType." + name() + ".MSG";
        return getLocalizedString(locale, key, messageParameters);
    }

    /**
     * Get the localized corrective action string for this alert type
     *
     * @return corrective action
     */
    public String getCorrectiveAction() {
        return getCorrectiveAction(null);
    }

    /**
     * Get the localized corrective action string for this alert type
     *
     * @return corrective action
     */
    public String getCorrectiveAction(Locale locale) {
        String key = "TPDApplicationAlertType." + name() + ".CA";
        // Passing a null parameter list sends this lookup down the plain getString path, so
        // corrective-action text is never formatted with parameters.
        return getLocalizedString(locale, key, null);
    }

    /**
     * Chooses among four TPDI18N calls: a non-null parameter list means formatting, otherwise a
     * plain lookup, and each of these has a variant with and without a locale.
     */
    private String getLocalizedString(Locale locale, String key, List<String> parametersList) {
        if (parametersList != null) {
            // The list is copied into a String array because the formatting calls take the
            // parameters as an array.
            String[] parameters = parametersList.toArray(new String[parametersList
                    .size()]);

            if (locale == null) {
                return TPDI18N.formatWithBundle("LOCALIZED_API", key,
                        parameters);
            } else {
                return TPDI18N.formatWithBundle("LOCALIZED_API", locale, key,
                        parameters);
            }
        } else {
            if (locale == null) {
                return TPDI18N.getString("LOCALIZED_API", key);
            } else {
                return TPDI18N.getString("LOCALIZED_API", locale, key);
            }
        }
    }
}
