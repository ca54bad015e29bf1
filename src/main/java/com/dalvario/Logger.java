package com.dalvario;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Log data to the standard output. */
public class Logger {
	/** Tag for log visuals. */
	private static final String TAG = Logger.class.getSimpleName();

	/** Return the label for the current log level. */
	public static String getLevelLabel() {
		// Any value outside 0..4 falls through to the default label. The same applies to the level
		// visual.
		switch(level){
			case VERBOSE: return "VERBOSE";
			case DEBUG: return "DEBUG";
			case INFO: return "INFO";
			case WARN: return "WARN";
			case ERROR: return "ERROR";
			default: return "unknown level";
		}
	}

	/** Return the visual for the log level. */
	private static String getLevelVisual(final int paramLevel){
		switch(paramLevel){
			case VERBOSE: return "verbose- ";
			case DEBUG: return "Debug--- ";
			case INFO: return "INFO---- ";
			case WARN: return "! WARN-- ";
			case ERROR: return "***ERR** ";
			default: return "unknown level";
		}
	}

	/** Verbose level for a log. */
	public static final int VERBOSE = 0;

	/** Debug level for a log. */
	public static final int DEBUG = 1;

	/** Info level for a log. */
	public static final int INFO = 2;

	/** Warn level for a log. */
	public static final int WARN = 3;

	/** Error level for a log. */
	public static final int ERROR = 4;

	/** Date formatter for log. */
	private static final SimpleDateFormat sdf = new SimpleDateFormat ("yyyy/MM/dd-HH:mm:ss.SSS");

	/** Log level. */
	static int level = INFO;

	/** Set the log level. */
	public static void setLevel(final int value) {
		level = value;
		// This confirmation is itself logged at INFO, so it appears only when the new level is
		// INFO or lower.
		info(TAG, "setLevel: new log level=" + getLevelLabel());
	}

	/** Log a message with the verbose level. */
	public static void verbose(String paramTag, String paramMessage){
		log(VERBOSE, paramTag, paramMessage);
	}

	/** Log a message with the debug level. */
	public static void debug(String paramTag, String paramMessage){
		log(DEBUG, paramTag, paramMessage);
	}

	/** Log a message with the info level. */
	public static void info(String paramTag, String paramMessage){
		log(INFO, paramTag, paramMessage);
	}

	/** Log a message with the warn level. */
	public static void warn(String paramTag, String paramMessage){
		log(WARN, paramTag, paramMessage);
	}

	/** Log a message with the error level. */
	public static void error(String paramTag, String paramMessage){
		log(ERROR, paramTag, paramMessage);
	}

	/** Log the message if the level parameter is not less than the current log level. */
	private static void log(int paramLevel, String paramTag, String paramMessage) {
		// A message is printed only when its level is at or above the current level. With the
		// default INFO (2), VERBOSE (0) and DEBUG (1) are dropped, while WARN and ERROR are
		// printed.
		if ((level <= paramLevel)){
			System.out.println (sdf.format(new Date ()) + " " + getLevelVisual(paramLevel) + paramTag + ": " + paramMessage);
		}
	} 

	/** Print the current stacktrace to the given level. */
	public static void printStackTrace(final int paramLevel){
		final StackTraceElement[] l_steArr = Thread.currentThread().getStackTrace();
		// Starting at 2 skips the frames for getStackTrace and printStackTrace, so the output
		// begins at the caller.
		for(int i=2; i < l_steArr.length; i++){
			log(paramLevel, "STACKTRACE", "" + l_steArr[i]);
		}
	}
}
