package com.zennoro.inform.util;

import com.hp.tpd.share.logger.Logger;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Provides facilities for retrieving localized strings
 */
public class TPDI18N
{

    private static Logger m_logger = Logger.getLogger(TPDI18N.class);

    public static final String LOCALIZED_API = "LOCALIZED_API";
    public static final String HELP_TEXT_BUNDLE = "helptext";
    private static final String MNEMONIC_INDICATOR = "@@";
    private static Locale m_locale = Locale.getDefault();
    public static final char NULL_MNEMONIC = '\u0000';
    private static HashMap<String, MessageFormat> m_messageFormats = new HashMap<>();

    private static ThreadLocal<Locale> threadLocale = new ThreadLocal<>();

    /**
     * Sets the language of the initial locale that will be used on startup instead of the system
     * locale
     *
     * @param locale
     *            - The initial locale
     */
    public static void setLocale(Locale locale)
    {
        if (locale == null)
        {
            m_logger.warn("Attempt to set locale with null value!");
        }
        else
        {
            m_locale = locale;
        }
    }

    /**
     * Sets the language of the thread locale that will override default locale for enabling
     * requests to pick up the locale being requested by the user
     *
     * @param localeTag
     *            - The language tag of the thread locale
     */
    public static void setThreadLocale(String localeTag)
    {
        if (localeTag.equals("ja"))
        { // japanese
            localeTag = "ja-JP";
        }
        if (localeTag.equals("zh"))
        { // chinese
            localeTag = "zh-CN";
        }

        Locale locale = Locale.forLanguageTag(localeTag);
        threadLocale.set(locale);
    }

    /**
     * Clears the thread locale so that the default locale applies again.
     */
    public static void clearThreadLocale()
    {
        threadLocale.remove();
    }

    /**
     * getLocale - Returns the current locale (includes language and country).
     */
    public static Locale getLocale()
    {
        return m_locale;
    }

    /**
     * GetApiString - Queries the API resource bundle for strings to be sent to external systems.
     *
     * @param key
     *            - The key used to locate the value in the resource bundle.
     * @return - The resource value to be used by external systems.
     */
    public static String getApiString(String key)
    {
        return getString("API", Locale.ENGLISH, key);
    }

    /**
     * getLocalizedString - Queries the resource bundle for strings to be sent to external systems -
     * these strings may contain information shown in the corresponding locale
     *
     * @param key
     *            - The key used to locate the value in the resource bundle.
     * @return - The resource value to be used by external systems.
     */
    public static String getLocalizedString(String key)
    {
        return TPDI18N.getString(LOCALIZED_API, key);
    }

    /**
     * getString - Queries a resource bundle for the a string. The returned string is the resource
     * value after the mnemonic indicator has been removed.
     *
     * @param bundleName
     *            - The resource bundle name to full-fill the request. for eg: CustomTags,
     *            DisplayNames, TLDMessagesBundle etc.
     * @param key
     *            - The key used to locate the value in the resource bundle.
     * @return the resource value for the bundle type and locale.
     */
    public static String getString(String bundleName, String key)
    {
        return getString(bundleName, null, key);
    }

    /**
     * getString - Queries a resource bundle for the a string. If no locale is given, the thread
     * locale is used if set, otherwise the locale specified by setLocale.<br>
     * The returned string is the resource value after the mnemonic indicator has been removed.
     *
     * @param bundleName
     *            - The resource bundle name.
     * @param locale
     *            - The locale to use; if null, the thread locale or the current locale is used.
     * @param key
     *            - The key used to locate the value in the resource bundle.
     * @return the resource value for the bundle type and locale.
     */
    public static String getString(String bundleName, Locale locale, String key)
    {
        if (key == null)
        {
            m_logger.error("Attempting to retrieve resource for null key!");
            return "";
        }

        if (locale == null)
        {
            locale = threadLocale.get() != null ? threadLocale.get() : m_locale;
        }
        String value = null;
        int index;

        try
        {
            ResourceBundle bundle = ResourceBundle.getBundle(bundleName, locale);
            value = bundle.getString(key);

            // Remove the mnemonic indicator
            index = value.indexOf(MNEMONIC_INDICATOR);
            if (index != -1)
            {
                value = value.substring(0, index) + value.substring(index + 2);
            }
            return value;
        }
        catch (MissingResourceException mre)
        {
            m_logger.warn("Missing resource - bundle: " + bundleName + ", key: " + key);
            return "%%" + bundleName + ":" + key + "%%";
        }
    }

    /**
     * getMnemonic - Queries a resource bundle for the a mnemonic.
     *
     * @param key
     *            - The key used to locate the value in the resource bundle.
     * @return the character following the mnemonic indicator, or NULL_MNEMONIC if there is none.
     */
    private static char getMnemonic(String bundleName, Locale locale, String key)
    {
        char mnemonic = Character.MIN_VALUE;
        String value = null;
        int index;

        if (key == null)
        {
            m_logger.error("Attempting to retrieve mnemonic for null key!");
            return mnemonic;
        }

        if (locale == null && threadLocale.get() != null)
        {
            locale = threadLocale.get();
        }
        else
        {
            locale = m_locale;
        }

        try
        {
            ResourceBundle bundle = ResourceBundle.getBundle(bundleName, locale);
            value = bundle.getString(key);

            index = value.indexOf(MNEMONIC_INDICATOR);
            if (index != -1)
            {
                // Get character after the mnemonic indicator
                mnemonic = value.charAt(index + 2);
            }
        }
        catch (MissingResourceException mre)
        {
            m_logger.warn("Missing resource - bundle: " + bundleName + ", key: " + key);
        }

        return mnemonic;
    }

    public static String formatWithBundle(String bundleName, String key, Object... objects)
    {
        return formatWithBundle(bundleName, null, key, objects);
    }

    /**
     * FormatWithBundle - This function creates or returns an existing MessageFormat object found in
     * the m_messageFormats hash. This should provide previously computed MessageFormat objects to
     * be used for strings that include parameter values.
     *
     * @param bundleName
     *            - The name of the resource bundle to retrieve information from.
     * @param locale
     *            - The locale for formatting the objects.
     * @param key
     *            - The key for the bundle value stating the format to apply.
     * @param objects
     *            - The object references to format.
     * @return the string with the value substitutions applied.
     */
    public static String formatWithBundle(String bundleName, Locale locale, String key, Object... objects)
    {
        MessageFormat formatter = null;
        String value = null;
        String hashKey;

        if (locale == null)
        {
            if (threadLocale.get() != null)
            {
                locale = threadLocale.get();
            }
            else
            {
                locale = m_locale;
            }
        }

        synchronized (m_messageFormats)
        {
            hashKey = bundleName + locale.toLanguageTag() + key;
            formatter = m_messageFormats.get(hashKey);
            if (formatter == null)
            {
                value = getString(bundleName, locale, key);
                formatter = new MessageFormat(value, locale);
                m_messageFormats.put(hashKey, formatter);
            }

            return formatter.format(objects);
        }
    }

    public static final String INVALID()
    {
        return TPDI18N.getString(LOCALIZED_API, "common.data.--");
    }

    public static final String INVALID_NSP()
    {
        return TPDI18N.getString(LOCALIZED_API, "common.data.---");
    }

    public static final String UNKNOWN()
    {
        return TPDI18N.getString(LOCALIZED_API, "common.label.unknown");
    }

    public static final String NA()
    {
        return TPDI18N.getString(LOCALIZED_API, "common.data.n/a");
    }

    public static final String NONE()
    {
        return TPDI18N.getString(LOCALIZED_API, "common.data.none");
    }

    public static final String DEFAULT()
    {
        return TPDI18N.getString(LOCALIZED_API, "common.data.default");
    }

    public static final String SYSTEM_DEFAULT()
    {
        return TPDI18N.getString(LOCALIZED_API, "common.data.systemDefault");
    }

    public static final String ALL()
    {
        return TPDI18N.getString(LOCALIZED_API, "common.label.lowercaseAll");
    }

    public static final String YES()
    {
        return TPDI18N.getString(LOCALIZED_API, "common.data.yes");
    }

    public static final String NO()
    {
        return TPDI18N.getString(LOCALIZED_API, "common.data.no");
    }

    public static final String VERSION()
    {
        return TPDI18N.getString(LOCALIZED_API, "common.data.version");
    }

    public static String getLocaleCountryCode(String localeCode)
    {
        String[] localeData = localeCode.split("-");
        String localeCountry = null;

        if (localeData.length > 1)
        {
            // the country code, if any, follows the base language code, e.g. ja-JP
            localeCountry = localeData[1];
        }

        // Chinese without country defined falls back to CN - default but not necessarily valid.
        if (localeCode.equals("zh") && localeCountry == null)
        {
            localeCountry = "CN";
        }
        return localeCountry;
    }
}
