/*
 * Each logging method ends in the private log method, by one of four paths: directly, through
 * logf, which formats only when the level is enabled, or through throttled and throttledf, which
 * first ask firstIn whether the message is due. The throttle state is one static cache that all
 * Logger instances share. Its key is the logger name, the level and the final message text.
 */
package com.hp.tpd.share.logger;

import java.util.IllegalFormatException;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.spi.ExtendedLogger;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

/**
 * Logging facade over log4j 2.
 * <p>
 * Messages with arguments are format strings ({@link String#format}); a trailing Throwable argument is
 * logged as the exception. The forms with a leading int log a message at most once in that many
 * minutes: a repeat of the same message within that time is dropped.
 */
public class Logger
{
    /**
     * Passed to logIfEnabled so that log4j skips this class's frames when it finds the caller's
     * location.
     */
    private static final String FQCN = Logger.class.getName();

    /** When each throttled message was last logged (level + message). */
    private static final Cache<String, Long> lastLogged =
            CacheBuilder.newBuilder().expireAfterWrite(1, TimeUnit.HOURS).maximumSize(10000).build();

    private final ExtendedLogger log;

    private Logger(ExtendedLogger log)
    {
        this.log = log;
    }

    /**
     * Each call makes a new wrapper. Throttle keys use the logger name, not the wrapper, so two
     * wrappers with the same name throttle each other.
     */
    public static Logger getLogger(Class<?> clazz)
    {
        return new Logger(LogManager.getContext(false).getLogger(clazz.getName()));
    }

    public static Logger getLogger(String name)
    {
        return new Logger(LogManager.getContext(false).getLogger(name));
    }

    public boolean isTraceEnabled() { return log.isTraceEnabled(); }
    public boolean isDebugEnabled() { return log.isDebugEnabled(); }
    public boolean isInfoEnabled() { return log.isInfoEnabled(); }
    public boolean isWarnEnabled() { return log.isWarnEnabled(); }

    public void trace(String msg) { log(Level.TRACE, msg, null); }
    public void trace(String msg, Throwable t) { log(Level.TRACE, msg, t); }

    public void debug(String msg) { log(Level.DEBUG, msg, null); }
    public void debug(String msg, Throwable t) { log(Level.DEBUG, msg, t); }
    /**
     * A call with a single Throwable argument binds to debug(String, Throwable) instead, because
     * that overload is more specific.
     */
    public void debug(String fmt, Object... args) { logf(Level.DEBUG, fmt, args); }
    public void debug(int minutes, String msg) { throttled(minutes, Level.DEBUG, msg, null); }
    public void debugf(String fmt, Object... args) { logf(Level.DEBUG, fmt, args); }

    public void info(Object msg) { log(Level.INFO, String.valueOf(msg), null); }
    public void info(String msg, Throwable t) { log(Level.INFO, msg, t); }
    public void info(int minutes, String msg) { throttled(minutes, Level.INFO, msg, null); }
    public void info(int minutes, String msg, Throwable t) { throttled(minutes, Level.INFO, msg, t); }
    public void infof(String fmt, Object... args) { logf(Level.INFO, fmt, args); }

    public void warn(String msg) { log(Level.WARN, msg, null); }
    public void warn(Throwable t) { log(Level.WARN, String.valueOf(t), t); }
    public void warn(String msg, Throwable t) { log(Level.WARN, msg, t); }
    public void warn(String fmt, Object... args) { logf(Level.WARN, fmt, args); }
    public void warn(int minutes, String msg) { throttled(minutes, Level.WARN, msg, null); }
    public void warn(int minutes, String msg, Throwable t) { throttled(minutes, Level.WARN, msg, t); }
    public void warnf(String fmt, Object... args) { logf(Level.WARN, fmt, args); }
    public void warnf(int minutes, String fmt, Object... args) { throttledf(minutes, Level.WARN, fmt, args); }

    /**
     * An Object[] given as the only argument logs its elements: an array of 1 and 2 logs [1, 2]
     * rather than the array's identity.
     */
    public void error(Object msg) { log(Level.ERROR, msg instanceof Object[] ? java.util.Arrays.toString((Object[]) msg) : String.valueOf(msg), null); }
    public void error(Throwable t) { log(Level.ERROR, String.valueOf(t), t); }
    public void error(Object msg, Throwable t) { log(Level.ERROR, String.valueOf(msg), t); }
    public void error(String fmt, Object... args) { logf(Level.ERROR, fmt, args); }
    public void error(int minutes, String msg) { throttled(minutes, Level.ERROR, msg, null); }
    public void error(int minutes, String msg, Throwable t) { throttled(minutes, Level.ERROR, msg, t); }
    public void errorf(String fmt, Object... args) { logf(Level.ERROR, fmt, args); }
    public void errorf(int minutes, String fmt, Object... args) { throttledf(minutes, Level.ERROR, fmt, args); }

    public void fatal(String msg) { log(Level.FATAL, msg, null); }
    public void fatal(Throwable t) { log(Level.FATAL, String.valueOf(t), t); }
    public void fatal(String msg, Throwable t) { log(Level.FATAL, msg, t); }
    public void fatal(int minutes, String msg) { throttled(minutes, Level.FATAL, msg, null); }

    private void log(Level level, String msg, Throwable t)
    {
        log.logIfEnabled(FQCN, level, null, msg, t);
    }

    private void logf(Level level, String fmt, Object[] args)
    {
        // The check comes first so that String.format and the argument scan do not run for a
        // disabled level.
        if (log.isEnabled(level))
        {
            // The trailing Throwable is still a format argument too, so a matching %s also prints
            // it in the text.
            log(level, format(fmt, args), trailingThrowable(args));
        }
    }

    private void throttled(int minutes, Level level, String msg, Throwable t)
    {
        // The level is checked first so that a disabled level never writes a timestamp into the
        // shared cache.
        if (log.isEnabled(level) && firstIn(minutes, level, msg))
        {
            log(level, msg, t);
        }
    }

    private void throttledf(int minutes, Level level, String fmt, Object[] args)
    {
        if (log.isEnabled(level))
        {
            // The key uses the formatted text, so one format with different arguments is throttled
            // separately.
            String msg = format(fmt, args);
            if (firstIn(minutes, level, msg))
            {
                log(level, msg, trailingThrowable(args));
            }
        }
    }

    /** True (and noted) when the message was not logged within the last given minutes. */
    private boolean firstIn(int minutes, Level level, String msg)
    {
        // The same text at WARN and at ERROR, or from two loggers, gets separate keys.
        String key = log.getName() + '|' + level + '|' + msg;
        long now = System.currentTimeMillis();
        // Lookup and put must happen as one step, or two threads could both find no entry and both
        // log.
        synchronized (lastLogged)
        {
            Long last = lastLogged.getIfPresent(key);
            // With minutes 5, a message last logged 4 minutes ago gives 240000 < 300000, so it is
            // dropped; at 5 minutes it logs and the window restarts. Minutes of 0 or less never
            // drop a message. The cache forgets a key an hour after it is written, or sooner past
            // 10000 keys, so no window lasts longer than that.
            if (last != null && now - last < TimeUnit.MINUTES.toMillis(minutes))
            {
                return false;
            }
            lastLogged.put(key, now);
            return true;
        }
    }

    private static String format(String fmt, Object[] args)
    {
        // With no arguments the text is used as is, so a lone % is never parsed.
        if (args == null || args.length == 0)
        {
            return fmt;
        }
        // For example, fmt "done" with args 3 and x gives "done [3, x]".
        if (fmt == null || fmt.indexOf('%') < 0)
        {
            // No place for the arguments in the message: they follow it.
            return fmt + " " + java.util.Arrays.toString(args);
        }
        try
        {
            return String.format(fmt, args);
        }
        catch (IllegalFormatException ex)
        {
            // A mismatch, such as %d given "x" or fewer arguments than specifiers, appends the
            // arguments instead of losing the message.
            return fmt + " " + java.util.Arrays.toString(args);
        }
    }

    private static Throwable trailingThrowable(Object[] args)
    {
        // Only the last argument counts; a Throwable earlier in the list only appears as text.
        return args != null && args.length > 0 && args[args.length - 1] instanceof Throwable
                ? (Throwable) args[args.length - 1] : null;
    }
}
