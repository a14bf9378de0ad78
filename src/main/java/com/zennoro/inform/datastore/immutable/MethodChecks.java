/*
 * Builds predicates over stored objects that call a no-argument getter by reflection and compare
 * its result with an expected value or a set of values. The Method is resolved once through
 * ClassMethodCache when the predicate is made, and each test() invokes it on the object under
 * test. Predicates built for getName log a warning with the caller's stack trace, since such a
 * filter has to scan every entry. toString on each predicate describes the check for logs.
 */
package com.zennoro.inform.datastore.immutable;

import com.google.common.base.Throwables;
import com.google.common.hash.HashCode;
import com.google.common.hash.Hashing;
import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.datastore.TPDDataStoreInterface;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.function.Predicate;

/**
 * Method checks for building a `PredicateFactory`
 * <p>
 * <code>
 * {@code    pf.new Builder(TPDTPGVV.class)
        .and(mp(TPDTPGVV.class,"getName","cpggg777"))
        .and(mp(TPDTPGVV.class,"getDomain",null))
        .and(mp(TPDTPGVV.class,"getTDVVCPGID",M660_CPG2_ID))
        .and(mp(TPDTPGVV.class,"getUVVCPGID",M660_CPG2_ID))}
 </code>
 * A developer needs to be aware that a class and method name combination cached by {@link ClassMethodCache} may exist
 * to avoid reflection costs.
 */
public class MethodChecks {
    private static com.hp.tpd.share.logger.Logger logger = Logger.getLogger(MethodChecks.class);

    /**
     * Equality method check
     */
    public static <T extends TPDBaseObject> Predicate<T> mp(Class clz, String method, Object arg) {
        return mp(clz, method, arg, TPDDataStoreInterface.Operator.EQUALS);
    }

    private static String stackTrace() {
        StringBuilder rtn = new StringBuilder();
        for (StackTraceElement stackTraceElement : Thread.currentThread().getStackTrace()) {
            rtn.append(stackTraceElement.toString());
            rtn.append("\n");
        }
        final String s = rtn.toString();
        // The CRC32 of the whole trace goes first, so repeated warnings from the same call path
        // share one short hash.
        final HashCode hashCode = Hashing.crc32().hashString(s, Charset.defaultCharset());
        return hashCode.toString() + "\n" + s;
    }

    /**
     * General method check
     */
    public static <T extends TPDBaseObject> Predicate<T> mp(
        Class clz, String method, Object arg, TPDDataStoreInterface.Operator operator) {

        if (method.equals("getName")) {
            logger.warn(10,
                "Querying the cache by invoking the getName method -- consider using getByNames methods in version 3.2 " +
                    "Otherwise we'll have to iterate across all entries to perform the filter.\n" + stackTrace());
        }
        // Looked up once here, outside the predicate, so each test() only pays for the invoke.
        final Method m = ClassMethodCache.findMethod(clz, method);

        return new Predicate<T>() {
            @Override
            public boolean test(TPDBaseObject tpdBaseObject) {
                return checkMethod(tpdBaseObject, m, arg, operator);
            }

            @Override
            public String toString() {
                return m.getName() + " " + operator + " " + arg;
            }
        };
    }

    /**
     * This predicate set returns true if the method returns an object that is one of args.
     */
    public static <T extends TPDBaseObject> Predicate<T> mp(Class clz, String method, final Collection<?> args) {
        final Method m = ClassMethodCache.findMethod(clz, method);

        return new Predicate<T>() {
            @Override
            public boolean test(TPDBaseObject tpdBaseObject) {
                return MethodChecks.checkMethod(tpdBaseObject, m, args);
            }

            @Override
            public String toString() {
                return m.getName() + " is one of " + args;
            }
        };
    }

    public static <T extends TPDBaseObject> boolean checkMethod(T obj, Method m, Collection<?> args) {
        Object retValue = null;
        try {
            // A null argument array invokes the getter with no arguments; reflection failures are
            // rethrown unchecked, here including the InvocationTargetException wrapper itself.
            retValue = m.invoke(obj, (Object[]) null);
        } catch (IllegalAccessException e) {
            Throwables.propagate(e);

        } catch (InvocationTargetException e) {
            Throwables.propagate(e);
        }

        // A null result never matches, even when args contains null.
        if (retValue == null) return false;

        if (retValue != null) return args.contains(retValue);
        else return false;
    }

    public static <T extends TPDBaseObject> boolean checkMethod(T obj, Method m, Object args) {
        return checkMethod(obj, m, args, TPDDataStoreInterface.Operator.EQUALS);
    }

    public static <T extends TPDBaseObject> boolean checkMethod(
        T obj, Method m, Object args, TPDDataStoreInterface.Operator operator) {
        Object retValue = null;
        try {
            retValue = m.invoke(obj, (Object[]) null);
        } catch (IllegalAccessException e) {
            Throwables.propagate(e);

        } catch (InvocationTargetException e) {
            // Unlike the collection check, this rethrows the getter's own exception rather than
            // the reflection wrapper.
            Throwables.propagate(e.getCause());

        } catch (IllegalArgumentException e) {
            Throwables.propagate(e);
        }

        // Two nulls count as equal; otherwise equals is called on the expected value. NOT_EQUALS
        // gives exactly the opposite of EQUALS, so a null result differs from any non-null
        // expected value. Any other operator makes the predicate reject every object.
        switch (operator) {
            case EQUALS:
                if (retValue == null && args == null) return true;
                if (retValue != null && args != null && args.equals(retValue)) return true;
                return false;

            case NOT_EQUALS:
                if (retValue == null && args == null) return false;
                if (retValue != null && args != null && args.equals(retValue)) return false;
                return true;

            default:
                // unsupported;
                return false;
        }
    }
}
