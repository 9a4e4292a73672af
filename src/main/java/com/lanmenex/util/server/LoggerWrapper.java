/*
 * Forwards log calls by reflection to any object with public debug, info, warn, error and fatal
 * methods that take a message, or a message and a Throwable. When no such object is given, it
 * prints to standard output instead. The constructor looks up all ten methods once. Each level
 * method then either invokes the cached Method or writes a line stamped with the shared date
 * format. AllowAddrUtil builds one per warning from whatever logger object it was given.
 */
package com.lanmenex.util.server;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LoggerWrapper {
	public static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
	/**
	 * Null means console mode. The ten Method fields then stay null and are never read, since each
	 * level method checks this field first.
	 */
	private Object logger = null;
	private Method debug1 = null;
	private Method debug2 = null;
	private Method info1 = null;
	private Method info2 = null;
	private Method warn1 = null;
	private Method warn2 = null;
	private Method error1 = null;
	private Method error2 = null;
	private Method fatal1 = null;
	private Method fatal2 = null;

	/**
	 * getMethod finds only public methods, inherited ones included. If any of the ten signatures
	 * is missing, the constructor throws NoSuchMethodException and no wrapper is made, so an
	 * object offering only some levels is refused.
	 */
	public LoggerWrapper(Object logger) throws SecurityException, NoSuchMethodException {
		if (logger != null) {
			this.logger = logger;
			this.debug1 = logger.getClass().getMethod("debug", Object.class);
			this.info1 = logger.getClass().getMethod("info", Object.class);
			this.warn1 = logger.getClass().getMethod("warn", Object.class);
			this.error1 = logger.getClass().getMethod("error", Object.class);
			this.fatal1 = logger.getClass().getMethod("fatal", Object.class);

			this.debug2 = logger.getClass().getMethod("debug", Object.class, Throwable.class);
			this.info2 = logger.getClass().getMethod("info", Object.class, Throwable.class);
			this.warn2 = logger.getClass().getMethod("warn", Object.class, Throwable.class);
			this.error2 = logger.getClass().getMethod("error", Object.class, Throwable.class);
			this.fatal2 = logger.getClass().getMethod("fatal", Object.class, Throwable.class);
		}
	}

	public void debug(String message) throws IllegalArgumentException, IllegalAccessException,
			InvocationTargetException {
		// Reflection errors, and anything the logger itself throws, surface as the declared
		// checked exceptions; the logger's own exceptions are wrapped in
		// InvocationTargetException.
		if (this.logger != null)
			this.debug1.invoke(this.logger, message);
		else {
			System.out.println(sdf.format(new Date()) + " DEBUG: " + message);
		}
	}

	public void debug(String message, Throwable e) throws IllegalArgumentException,
			IllegalAccessException, InvocationTargetException {
		if (this.logger != null)
			this.debug2.invoke(this.logger, message, e);
		else {
			// In console mode only e.getMessage() is printed, not the stack trace. e must not be
			// null here or this line throws NullPointerException.
			System.out.println(sdf.format(new Date()) + " DEBUG: " + message + " " + e.getMessage());
		}
	}

	public void info(String message) throws IllegalArgumentException, IllegalAccessException,
			InvocationTargetException {
		if (this.logger != null)
			this.info1.invoke(this.logger, message);
		else {
			System.out.println(sdf.format(new Date()) + " INFO: " + message);
		}
	}

	public void info(String message, Throwable e) throws IllegalArgumentException,
			IllegalAccessException, InvocationTargetException {
		if (this.logger != null)
			this.info2.invoke(this.logger, message, e);
		else {
			System.out.println(sdf.format(new Date()) + " INFO: " + message + " " + e.getMessage());
		}
	}

	/**
	 * Every level follows the same pattern; each pair differs only in the cached Method it invokes
	 * and the label it prints.
	 */
	public void warn(String message) throws IllegalArgumentException, IllegalAccessException,
			InvocationTargetException {
		if (this.logger != null)
			this.warn1.invoke(this.logger, message);
		else {
			System.out.println(sdf.format(new Date()) + " WARN: " + message);
		}
	}

	public void warn(String message, Throwable e) throws IllegalArgumentException,
			IllegalAccessException, InvocationTargetException {
		if (this.logger != null)
			this.warn2.invoke(this.logger, message, e);
		else {
			System.out.println(sdf.format(new Date()) + " WARN: " + message + " " + e.getMessage());
		}
	}

	public void error(String message) throws IllegalArgumentException, IllegalAccessException,
			InvocationTargetException {
		if (this.logger != null)
			this.error1.invoke(this.logger, message);
		else {
			System.out.println(sdf.format(new Date()) + " ERROR: " + message);
		}
	}

	public void error(String message, Throwable e) throws IllegalArgumentException,
			IllegalAccessException, InvocationTargetException {
		if (this.logger != null)
			this.error2.invoke(this.logger, message, e);
		else {
			System.out.println(sdf.format(new Date()) + " ERROR: " + message + " " + e.getMessage());
		}
	}

	public void fatal(String message) throws IllegalArgumentException, IllegalAccessException,
			InvocationTargetException {
		if (this.logger != null)
			this.fatal1.invoke(this.logger, message);
		else {
			System.out.println(sdf.format(new Date()) + " FATAL: " + message);
		}
	}

	/**
	 * The console fallback, like the other two-argument forms, needs a non-null Throwable.
	 */
	public void fatal(String message, Throwable e) throws IllegalArgumentException,
			IllegalAccessException, InvocationTargetException {
		if (this.logger != null)
			this.fatal2.invoke(this.logger, message, e);
		else {
			System.out.println(sdf.format(new Date()) + " FATAL: " + message + " " + e.getMessage());
		}
	}
}
