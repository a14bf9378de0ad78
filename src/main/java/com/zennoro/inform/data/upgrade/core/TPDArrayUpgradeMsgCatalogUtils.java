package com.zennoro.inform.data.upgrade.core;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.api.TPDApi;
import com.zennoro.inform.api.TPDUpgradeManagerIfc;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.upgrade.adaptor.TPDCliConnectorUpgrades;
import com.zennoro.inform.data.upgrade.tpd.TPDCmdUpgradeMsgCatalogEntry;
import com.zennoro.inform.datastore.TPDDataStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class TPDArrayUpgradeMsgCatalogUtils {
    /**
     * The string that matches [TPDSTRUCTMSG] message format.
     */
    public static final String FORMAT_TPDSTRUCTMSG = "TPDSTRUCTMSG";
    /**
     * The string that matches [TPDINFODATA] message format.
     */
    public static final String FORMAT_TPDINFODATA = "TPDINFODATA";
    /**
     * The string that matches [TPDDEBUGLOG] message format.
     */
    public static final String FORMAT_TPDDEBUGLOG = "TPDDEBUGLOG";
    /**
     * The string that matches [TPDRAWDATA] message format.
     */
    public static final String FORMAT_TPDRAWDATA = "TPDRAWDATA";
    /**
     * All message format types in catalog messages.
     */
    public static final List<String> FORMAT_TYPES = new ArrayList<>();
    /**
     * Facility name CSU.
     */
    public static final String FACILITY_CSU = "CSUx";
    /**
     * The string that is used to delimit the fields in <i>catalog message.</i>
     */
    private static final String MESSAGE_DELIMITER = ";";
    /**
     * The string that is used to delimit the fields in <i>default message.</i>
     */
    private static final String DEFAULT_MESSAGE_DELIMITER = ";:";
    /**
     * The field position of 'message format' in <i>catalog message.</i>
     */
    private static final int MESSAGE_FORMAT_POSITION = 1;
    /**
     * The field position of 'message key' in <i>catalog message.</i>
     */
    private static final int MESSAGE_KEY_POSITION = 3;
    /**
     * The reg exp pattern used to find the start of a message (its timestamp).
     */
    private static final Pattern TIMESTAMP_PATTERN;
    static {
        FORMAT_TYPES.add(FORMAT_TPDSTRUCTMSG);
        FORMAT_TYPES.add(FORMAT_TPDINFODATA);
        FORMAT_TYPES.add(FORMAT_TPDDEBUGLOG);
        FORMAT_TYPES.add(FORMAT_TPDRAWDATA);
        // A message starts at a date, time and 3-5 letter zone followed by ";", for example
        // "2020-01-31 12:00:00 UTC;".
        TIMESTAMP_PATTERN = Pattern.compile("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2} [A-Z]{3,5};");
    }
    /**
     * The map of locale language to message catalog.
     */
    private static Map<String, Map<String, String>> localeCatalogMap = new HashMap<>();
    /**
     * This member holds the class-level logger to use.
     */
    private static final Logger logger = Logger.getLogger(TPDArrayUpgradeMsgCatalogUtils.class);

    public static void loadCatalog(Locale locale, String systemWWN, boolean reloadIfExist) {
        try {
            TPDStorageArray array = TPDDataStore.getInstance().get(systemWWN);
            TPDUpgradeManagerIfc upgradeManager = TPDApi.getInstance().getUpgradeManager();
            TPDCliConnectorUpgrades connUpgrades = upgradeManager.getTPDCliConnectorUpgrades(array);
            // The array and connector are resolved before this check, so a missing array fails
            // (and is logged) even when a catalog already exists.
            if (!reloadIfExist && existCatalog(locale)) {
                return;
            }
            List<TPDCmdUpgradeMsgCatalogEntry> catalogEntries = connUpgrades.getMsgCatalog(FACILITY_CSU, locale.getLanguage());
            if (catalogEntries == null || catalogEntries.isEmpty()) {
                logger.warn("Message catalog is empty.");
                return;
            }
            buildCatalog(locale, catalogEntries);
        } catch (Exception e) {
            logger.error("Failed to load message catalog.", e);
        }
    }

    public static void clearCatalog() {
        localeCatalogMap.clear();
    }

    /**
     * Splits text into messages and localizes each one; any prefix before the first message is
     * copied unchanged, and text with no message is returned as is.
     */
    public static String localizeText(Locale locale, String text) {

        int start = findMessage(text, 0);

        if (start < 0) {
            return text;
        }

        StringBuilder localizedText = new StringBuilder();
        while (start >= 0) {
            if (start > 0) {
                localizedText.append(text.substring(0, start));
                text = text.substring(start);
            }

            boolean endsWithLF = false;
            // A message is taken to end at ";;" followed by the next timestamped message; without
            // such a follower the rest of the text is one message.
            int end = text.indexOf(";;");

            if (end > 0) {
                end = findMessage(text, end + 2);
            }

            if (end > 0) {
                // A line feed just before the next message is excluded from this message and
                // copied separately, keeping line breaks out of the last token.
                if (text.charAt(end - 1) == '\n') {
                    end -= 1;
                    endsWithLF = true;
                }

                String message = text.substring(0, end);
                localizedText.append(localizeMessage(locale, message));
                text = text.substring(end);
            } else {
                localizedText.append(localizeMessage(locale, text));
                text = null;
            }

            // a leading line feed is copied unchanged before the next message
            start = text != null ? (endsWithLF ? 1 : 0) : -1;
        }

        return localizedText.toString();
    }

    /**
     * Returns the index of the first timestamp at or after start whose second ";" field is a known
     * format, or -1; a timestamp with an unknown format ends the search rather than skipping
     * ahead.
     */
    private static int findMessage(String text, int start) {

        if (StringUtils.isBlank(text)) {
            return -1;
        }

        if (start >= text.length()) {
            return -1;
        }

        Matcher matcher = TIMESTAMP_PATTERN.matcher(text);

        if (matcher.find(start)) {

            start = matcher.start();

            // Trailing empty fields are dropped here, unlike in localizeMessage, so a match needs
            // at least three non-empty-ended fields.
            String[] tokens = text.substring(start).split(MESSAGE_DELIMITER);

            if (tokens.length < 3) {
                return -1;
            }

            final String format = tokens[MESSAGE_FORMAT_POSITION];

            if (!FORMAT_TYPES.contains(format)) {
                return -1;
            }

        } else {
            return -1;
        }

        return start;
    }

    /**
     * Get the localized catalog message for facility "CSU" for all format types by given locale and catalog key.
     *
     * @param locale     The locale display language.
     * @param catalogKey  The string that matches message key in catalog message.
     * @return The localized String message for facility "CSU", or null if it cannot be found.
     */
    public static String localize(Locale locale, String catalogKey) {

        // Blank keys are returned unchanged, while a missing catalog or key yields null.
        if (StringUtils.isBlank(catalogKey)) {
            return catalogKey;
        }

        try {
            // get message catalog
            Map<String, String> catalog = localeCatalogMap.get(locale.getLanguage());
            if (catalog == null) {
                logger.error("Could not get catalog for " + locale.getLanguage());
                return null;
            }

            if (!catalog.containsKey(catalogKey)) {
                logger.error("Message not found in catalog; catalogKey = " + catalogKey);
                return null;
            }

            return catalog.get(catalogKey);
        }
        catch(Exception e) {
            logger.error("Exception while processing catalogKey: " + catalogKey, e);
            return null;
        }
    }

    /**
     * Get the [TPDSTRUCTMSG] localized message by given locale and catalog message.
     *
     * @param locale  The locale display language. if null, then the default message is returned.
     * @param message The catalog message.
     * @return The [TPDSTRUCTMSG] localized String message.
     */
    public static String localizeMessage(Locale locale, String message) {

        if (StringUtils.isBlank(message)) {
            return message;
        }

        // The limit -1 keeps trailing empty fields so the last token is always the default text,
        // even when it is empty.
        String[] tokens = message.split(MESSAGE_DELIMITER, -1);

        if (tokens.length < 3) {
            return message;
        }

        final String format = tokens[MESSAGE_FORMAT_POSITION];

        if (!FORMAT_TYPES.contains(format)) {
            return message;
        }

        // if the message does not have any parameters, then return the default/english message
        if (tokens.length == 3) {
            return tokens[tokens.length - 1];
        }

        // if the locale is null, then return the default/english message
        if (locale == null) {
            return tokens[tokens.length - 1];
        }

        // builds the localized message only for TPDSTRUCTMSG
        if (!tokens[MESSAGE_FORMAT_POSITION].equals(FORMAT_TPDSTRUCTMSG)) {
            return tokens[tokens.length - 1];
        }

        try {
            // get message catalog
            Map<String, String> catalog = localeCatalogMap.get(locale.getLanguage());
            if (catalog == null) {
                logger.error("Could not get catalog for " + locale.getLanguage());
                return tokens[tokens.length - 1];
            }

            String catalogKey = tokens[MESSAGE_KEY_POSITION];
            if (!catalog.containsKey(catalogKey)) {
                logger.error("Message not found in catalog; catalogKey = " + catalogKey);
                return tokens[tokens.length - 1];
            }

            // get message template
            String messageTemplate = catalog.get(catalogKey);
            // A blank template yields an empty string, not the default text.
            if (StringUtils.isBlank(messageTemplate)) {
                return "";
            }

            // get the parameters from original message
            StringJoiner parameters = new StringJoiner(MESSAGE_DELIMITER);
            // Parameters are the fields between the key and the default text; with four fields
            // there are none and the template is formatted without arguments.
            for (int position = MESSAGE_KEY_POSITION + 1; position < tokens.length - 1; position++) {
                parameters.add(tokens[position]);
            }

            // build the new message
            // format the message
            String localizedMessage = String.format(messageTemplate, parameters.toString().split(MESSAGE_DELIMITER));

            return localizedMessage;
        }
        catch(Exception e) {
            logger.error("Exception while processing message: " + message, e);
            return tokens[tokens.length - 1];
        }
    }

    /**
     * Build message catalog for facility "csu".
     * @param locale     The locale display language.
     * @param catalogEntries The message catalog entries returned from array for facility "csu".
     *
     */
    public static void buildCatalog(Locale locale, List<TPDCmdUpgradeMsgCatalogEntry> catalogEntries) {

        // Duplicate keys keep the last entry's value; the new map replaces any catalog already
        // stored for the language.
        Map<String, String> catalogMap = new HashMap<>();

        catalogEntries.forEach(catalogEntry -> catalogMap.put(catalogEntry.getKey(), catalogEntry.getValue()));

        localeCatalogMap.put(locale.getLanguage(), catalogMap);

    }

    private static boolean existCatalog(Locale locale) {
        // An empty catalog counts as absent, so loadCatalog fetches again.
        return (localeCatalogMap.get(locale.getLanguage()) != null && !localeCatalogMap.get(locale.getLanguage()).isEmpty())
                ? true : false;
    }
}
