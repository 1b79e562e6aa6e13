/*
 * File logger and crash recorder. Logger.init installs a single LogHandler, which also becomes the
 * default uncaught-exception handler; until then every log call is dropped. Each message that
 * passes the level filter is stamped with a time and level tag and handed to a single-thread
 * executor, whose WriteLogFileTask appends it to freewifi.log in submission order. In debug mode
 * each message also goes to Android's Log. readFullLog returns the file's text and can delete it;
 * DELETE_OLD_LOG then makes the next write truncate the file and start with the current user and
 * device.
 */
package com.torrinia.freewifi.util;

import android.content.Context;
import android.util.Log;

import com.torrinia.freewifi.App;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Logger {

    /**
     * Shared by readFullLog and the writer thread. It is set true after a clearing read and reset
     * by the first write task that sees it.
     */
    static boolean DELETE_OLD_LOG = false;
    /**
     * Minimum level written to the file. The default DEBUG drops VERBOSE lines unless setLevel
     * lowers it.
     */
    static Level level = Level.DEBUG;
    static boolean isDebug = false;

    static LogHandler logHandler;

    /**
     * Only the first call with a non-null context takes effect, using double-checked locking.
     * Later calls, including ones with a different debug flag, are ignored.
     */
    static public void init(Context context, boolean debug) {
        if (context != null && logHandler == null) {
            synchronized (Logger.class) {
                if (logHandler == null) {
                    logHandler = new LogHandler(context);
                    isDebug = debug;
                    // The LogHandler constructor captured the previous default handler before this
                    // replaces it, so crashes are still passed on to it.
                    Thread.setDefaultUncaughtExceptionHandler(logHandler);
                }
            }
        }
    }

    static public void setLevel(Level level) {
        Logger.level = level;
    }

    static public void v(String tag, String message) {
        if (logHandler != null) {
            logHandler.logToFile(Level.VERBOSE, tag, message);
        }
    }

    static public void d(String tag, String message) {
        if (logHandler != null) {
            logHandler.logToFile(Level.DEBUG, tag, message);
        }
    }

    static public void i(String tag, String message) {
        if (logHandler != null) {
            logHandler.logToFile(Level.INFO, tag, message);
        }
    }

    static public void w(String tag, String message) {
        if (logHandler != null) {
            logHandler.logToFile(Level.WARN, tag, message);
        }
    }

    static public void e(String tag, String message) {
        if (logHandler != null) {
            logHandler.logToFile(Level.ERROR, tag, message);
        }
    }

    /**
     * Builds "E " plus the stack trace of tr decoded as UTF-8, then the message on a new line. A
     * null tr, or a failure while printing the trace, leaves only "E " and the message. logToFile
     * adds its own level tag in front of this.
     */
    public static void e(String tag, String message, Throwable tr) {
        if (logHandler != null) {
            String fullMessage = "E ";
            ByteArrayOutputStream ous = null;
            try {
                if (tr != null) {
                    ous = new ByteArrayOutputStream(40960);
                    PrintStream ps = new PrintStream(ous);
                    tr.printStackTrace(ps);
                    byte[] outStr = ous.toByteArray();
                    fullMessage += new String(outStr, "utf-8");
                    IOUtil.closeQuietly(ous);
                }
            } catch (Exception e) {
            } finally {
                IOUtil.closeQuietly(ous);
            }
            fullMessage += "\n" + message;
            logHandler.logToFile(Level.ERROR, tag, fullMessage);
        }
    }

    /**
     * Returns the whole file as a string, or an empty string when the file is missing or
     * unreadable or an exception occurs. With clearAfterRead, the file is deleted and
     * DELETE_OLD_LOG is set so the next write recreates it with a header.
     */
    public static synchronized String readFullLog(boolean clearAfterRead) {
        String log = "";
        try {
            File file = logHandler.logFile;
            if (file != null && file.exists() && file.canRead()) {
                log = IOUtil.readFile(file);
            }
            if (clearAfterRead) {
                file.delete();
            }
        } catch (Exception e) {
        }
        if (clearAfterRead) {
            DELETE_OLD_LOG = true;
        }
        return log;
    }

    /**
     * value orders the levels for the filter in logToFile, and tag is the prefix written into each
     * line.
     */
    static enum Level {

        VERBOSE(1, "V "), DEBUG(2, "D "), INFO(3, "I "), WARN(4, "W "), ERROR(5, "E ");

        private int value;
        private String tag;

        Level(int value, String tag) {
            this.value = value;
            this.tag = tag;
        }

        public int getValue() {
            return this.value;
        }

        public String getTag() {
            return tag;
        }

    }

    static class LogHandler implements Thread.UncaughtExceptionHandler {

        final String LOG_FILE_NAME = "freewifi.log";
        final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
        ExecutorService mService = null;
        File logFile = null;
        Context mContext = null;
        Thread.UncaughtExceptionHandler mDefaultHandler = null;

        /**
         * The single-thread executor keeps file writes in the order they were submitted.
         */
        LogHandler(Context context) {
            mContext = context;
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            mService = Executors.newSingleThreadExecutor();
            logFile = initLogFile(context);
        }

        /**
         * Uses the internal files directory, or the external cache directory when the former is
         * missing or not writable. Only a null context gives a null file, and with a null file
         * every write task does nothing.
         */
        File initLogFile(Context context) {
            File file = null;
            if (context != null) {
                File dir = context.getFilesDir();
                if (dir == null || !dir.canWrite()) {
                    dir = context.getExternalCacheDir();
                }
                file = new File(dir, LOG_FILE_NAME);
            }
            return file;
        }

        /**
         * Writes the cause's message, or the exception's own message when there is no cause,
         * followed by the full stack trace. The same crash also goes to Android's Log before being
         * handed to the previous handler.
         */
        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            StringWriter sw = new StringWriter();
            PrintWriter writer = new PrintWriter(sw);
            if (ex != null) {
                Throwable cause = ex.getCause();
                if (cause != null) {
                    writer.append(cause.getMessage()).append("\n");
                } else {
                    writer.append(ex.getMessage()).append("\n");
                }
                ex.printStackTrace(writer);
            }
            logToFile(Level.ERROR, "APP", sw.toString());
            IOUtil.closeQuietly(writer);
            Log.e("WIFI_PRO", ex.getMessage(), ex);
            // The system's handler ends the crashed process.
            if (mDefaultHandler != null) {
                mDefaultHandler.uncaughtException(thread, ex);
            }
        }

        /**
         * Synchronized so that formatting with the shared date format and submission happen for
         * one caller at a time. A null level is treated as DEBUG. For example, INFO with tag "Net"
         * and message "ok" writes "<time>[I Net] ok" followed by a newline.
         */
        public synchronized void logToFile(Level level, String tag, String msg) {
            if (level == null) level = Level.DEBUG;
            if (level.getValue() >= Logger.level.getValue()) {
                StringBuilder sb = new StringBuilder();
                sb.append(FORMAT.format(new Date()));
                sb.append("[").append(level.getTag()).append(tag).append("]");
                sb.append(" ").append(msg);
                sb.append("\n");
                writeLogFile(sb.toString());
            }
            // Console output depends only on the debug flag given to init, not on the level
            // threshold.
            if (Logger.isDebug) {
                if (Level.VERBOSE == level) {
                    Log.v(tag, msg);
                } else if (Level.DEBUG == level) {
                    Log.d(tag, msg);
                } else if (Level.INFO == level) {
                    Log.i(tag, msg);
                } else if (Level.WARN == level) {
                    Log.w(tag, msg);
                } else if (Level.ERROR == level) {
                    Log.e(tag, msg);
                }
            }
        }

        /**
         * The write is queued instead of done on the caller's thread; each task opens and closes
         * the file itself.
         */
        public void writeLogFile(String str) {
            if (mService != null) {
                mService.submit(new WriteLogFileTask(str, logFile));
            }
        }
    }

    /**
     * Runs on the logger's executor thread and writes one formatted entry per task.
     */
    static class WriteLogFileTask implements Runnable {

        private String str;
        private File logFile;

        WriteLogFileTask(String str, File file) {
            this.str = str;
            this.logFile = file;
        }

        @Override
        public void run() {
            if (logFile != null) {
                FileWriter writer = null;
                try {
                    // Opens in append mode unless a clearing read happened. In that case the file
                    // is truncated, and the current user and device are written before the entry.
                    writer = new FileWriter(logFile, !DELETE_OLD_LOG);
                    BufferedWriter bufferedWriter = new BufferedWriter(writer);
                    if (DELETE_OLD_LOG) {
                        DELETE_OLD_LOG = false;
                        App app = App.getInstance();
                        bufferedWriter.write(app.getCurrentUser() + "");
                        bufferedWriter.write("\n" + app.getDevice());
                    }
                    bufferedWriter.write(str);
                    bufferedWriter.flush();
                    IOUtil.closeQuietly(writer);
                } catch (Exception e) {
                } finally {
                    if (writer != null) {
                        IOUtil.closeQuietly(writer);
                    }
                }
            }
        }

    }

}
