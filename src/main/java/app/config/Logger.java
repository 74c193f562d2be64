/*
 * Keeps one process-wide Logger for messages and throwables. Until setInstance installs another
 * one, getInstance lazily creates a ConsoleLogger that writes to standard error. Setting null
 * makes the next call create a fresh ConsoleLogger.
 */
package app.config;

public abstract class Logger {

    public static class ConsoleLogger extends Logger {
        @Override
        public void log(String msg, Throwable t) {
            if (msg != null) { System.err.println(msg); }
            if (t != null) { t.printStackTrace(); }
        }
    }

    private static Logger instance = null;

    public static Logger getInstance() {
        if (instance == null) {
            instance = new ConsoleLogger();
        }
        return instance;
    }

    public static void setInstance(Logger instance) {
        Logger.instance = instance;
    }


    public abstract void log(String msg, Throwable t);
}
