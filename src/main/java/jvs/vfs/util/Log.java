package jvs.vfs.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Properties;

/**
 * Logging facility.  The log level is kept per thread and is initially read
 * from the "jvs.debug" property of x.java.lang.System.
 */
public class Log {
    /**
     * Levels rise with severity. A message prints when the thread's level is at or below the
     * message level, so NONE silences every message level.
     */
    public static final int TRACE = 0;
    public static final int DEBUG = 1;
    public static final int INFO = 2;
    public static final int WARN = 3;
    public static final int ERROR = 4;
    public static final int NONE = 5;

    /**
     * This array is indexed by the constants above. Its order must match them, both for printed
     * names and for toLevel.
     */
    public static final String LEVEL[] = {
    	"TRACE", "DEBUG", "INFO", "WARN", "ERROR", "NONE"
    };

    /**
     * This value is inheritable, so a new thread starts with its creator's level. initialValue
     * runs only on a thread that neither set nor inherited a value.
     */
    private static class ThreadLocalLogLevel extends InheritableThreadLocal {
    	public Object initialValue() {
    		// The default is INFO when the property is absent. A name not in LEVEL maps to NONE
    		// through toLevel, which turns logging off.
    		String dl = x.java.lang.System.getProperty("jvs.debug", "INFO");
    		System.out.println("debug.level: " + dl);
    		return new Integer(toLevel(dl));
    	}
    }

	private static ThreadLocal logLevel = new ThreadLocalLogLevel();

    /**
     * Formats a collection as a comma-separated string in braces.
     * @param c The collection to format.
     * @return The string format of the collection.
     */
    public static String format(Collection c) {
        if (c == null)
            return "NULL";

        if (c.size() == 0)
            return "{}";

        StringBuffer sb = new StringBuffer();
        sb.append("{");
        Iterator it = c.iterator();
        int size = c.size();
        // The first size-1 elements get a trailing comma and the last gets none, e.g. {a,b,c}.
        // This relies on the iterator yielding exactly size elements.
        for (int i = 0; i < size - 1; i ++)
            sb.append(it.next() + ",");
        sb.append(it.next());
        sb.append("}");
        return sb.toString();
    }

    /**
     * Formats an array of objects as a comma-separated string in brackets.
     * @param a An array of objects to format.
     * @return The string format of the array.
     */
    public static String format(Object a[]) {
        if (a == null)
            return "NULL";

        if (a.length == 0)
            return "[]";

        StringBuffer sb = new StringBuffer();
        sb.append("[");
        // Same scheme as the collection form, e.g. [1,2,3].
        for (int i = 0; i < a.length - 1; i ++)
            sb.append(a[i] + ",");
        sb.append(a[a.length - 1]);
        sb.append("]");
        return sb.toString();
    }

    /**
     * Formats an Properties object as a string.
     * @param props The Properties object to format.
     * @return The string format of the properties.
     */
    public static String format(Properties props) {
        StringWriter sw = null;
        PrintWriter pw = null;
        try {
            sw = new StringWriter();
            pw = new PrintWriter(sw);
            // A null props throws NullPointerException here, whereas the collection and array
            // forms return "NULL".
            props.list(pw);
        } finally {
            try {
                sw.close();
            } catch (Exception e) {
            }
            try {
                pw.close();
            } catch (Exception e) {
            }
        }
        // Closing a StringWriter has no effect, so its contents are still readable after the
        // finally block.
        return sw.toString();
    }

    /**
     * Formats an exception as a string.
     * @param t The throwable to format.
     * @return The string format of the exception.
     */
    public static String format(Throwable t) {
        StringWriter sw = null;
        PrintWriter pw = null;
        try {
            sw = new StringWriter();
            pw = new PrintWriter(sw);
            t.printStackTrace(pw);
        } finally {
            try {
                sw.close();
            } catch (Exception e) {
            }
            try {
                pw.close();
            } catch (Exception e) {
            }
        }
        return sw.toString();
    }

    /**
     * Strips the package prefix, e.g. "jvs.vfs.util.Log" gives "Log". Nested classes keep the "$"
     * part, and a null obj throws NullPointerException.
     */
    private static String getClassName(Object obj) {
        String name = obj.getClass().getName();
        try {
            int idx = name.lastIndexOf('.');
            if (idx > 0)
                name = name.substring(idx + 1);
        } catch (Exception e) {

        }
        return name;
    }

	public static int getLogLevel() {
		Integer o = (Integer) logLevel.get();
		return o.intValue();
	}

    /**
     * Logs the specified object using the level provide.
     * @param level The log level of the message.
     * @param obj The object that is requesting the log.
     * @param msgs The list of message object to log.
     */
    public static void log(int level, Object obj, ArrayList msgs) {
        // Once this check passes, level must be a valid index into LEVEL, 0 to 5.
        if (logLevel() <= level) {
            log(LEVEL[level] + ": " + getClassName(obj) + ": " +format(msgs));
        }
    }

    /**
     * Logs the specified object using the level provide.
     * @param level The log level of the message.
     * @param obj The object that is requesting the log.
     * @param msg The message object to log.
     */
    public static void log(int level, Object obj, Object msg) {
        if (logLevel() <= level) {
            log(LEVEL[level] + ": "  + getClassName(obj) + ": " + msg);
        }
    }

    /**
     * Logs the specified object using the level provide.
     * @param level The log level of the message.
     * @param obj The object that is requesting the log.
     * @param msgs The list of message object to log.
     */
    public static void log(int level, Object obj, Object[] msgs) {
        if (logLevel() <= level) {
            log(LEVEL[level] + ": "  + getClassName(obj) + ": " + format(msgs));
        }
    }

    /**
     * Logs the specified object using the level provide.
     * @param level The log level of the message.
     * @param obj The object that is requesting the log.
     * @param prop The properties to log.
     */
    public static void log(int level, Object obj, Properties prop) {
        if (logLevel() <= level) {
            log(LEVEL[level] + ": "  + getClassName(obj) + ": " + format(prop));
        }
    }

    /**
     * Logs the specified object using the level provide.
     * @param level The log level of the message.
     * @param obj The object that is requesting the log.
     * @param t The throwable to log.
     */
    public static void log(int level, Object obj, Throwable t) {
        if (logLevel() <= level) {
            log(LEVEL[level] + ": " + getClassName(obj) + ": " + format(t));
        }
    }

    /**
     * Logs the specified message using the level provide.
     * @param level The log level of the message.
     * @param obj The object(string) that is requesting the log.
     * @param msgs The list of message object to log.
     */
    public static void log(int level, String obj, ArrayList msgs) {
        // A String obj picks these overloads over the Object ones, so the string itself is the tag
        // instead of "String".
        if (logLevel() <= level) {
            log(LEVEL[level] + ": " + obj + ": " + format(msgs));
        }
    }

    /**
     * Logs the specified message using the level provide.
     * @param level The log level of the message.
     * @param obj The object(string) that is requesting the log.
     * @param msg The message object to log.
     */
    public static void log(int level, String obj, Object msg) {
        if (logLevel() <= level) {
            log(LEVEL[level] + ": " + obj + ": " + msg);
        }
    }

    /**
     * Logs the specified message using the level provide.
     * @param level The log level of the message.
     * @param obj The object(string) that is requesting the log.
     * @param msgs The list of message object to log.
     */
    public static void log(int level, String obj, Object[] msgs) {
        if (logLevel() <= level) {
            log(LEVEL[level] + ": " + obj + ": " + format(msgs));
        }
    }

    /**
     * Logs the specified object using the level provide.
     * @param level The log level of the message.
     * @param obj The object(string) that is requesting the log.
     * @param prop The properties to log.
     */
    public static void log(int level, String obj, Properties prop) {
        if (logLevel() <= level) {
            log(LEVEL[level] + ": " + obj + ": " + format(prop));
        }
    }

    /**
     * Logs the specified message using the level provide.
     * @param level The log level of the message.
     * @param obj The object(string) that is requesting the log.
     * @param t The throwable to log.
     */
    public static void log(int level, String obj, Throwable t) {
        if (logLevel() <= level) {
            log(LEVEL[level] + ": " + obj + ": " + format(t));
        }
    }

    private static void log(String s) {
        // Writes to the current thread's context stream, so setOut in x.java.lang.System redirects
        // the log too.
        x.java.lang.System.out().println(s);
    }

    private static int logLevel() {
        return getLogLevel();
    }

	/**
	 * No range check is made. Any value above NONE silences everything, and a negative one lets
	 * every level through.
	 */
	public static void setLogLevel(int level) {
		logLevel.set(new Integer(level));
	}

	/**
	 * Matching ignores case. Anything else, including null, yields NONE.
	 */
	private static int toLevel(String level) {
		for (int i = 0; i < LEVEL.length; i ++) {
			if (LEVEL[i].equalsIgnoreCase(level))
				return i;
		}
		return NONE;
	}

	/**
	 * Affects only this thread and threads it creates afterwards.
	 */
	public static void setLogLevel(String level) {
		logLevel.set(new Integer(toLevel(level)));
	}

    private Log() {
    }
}
