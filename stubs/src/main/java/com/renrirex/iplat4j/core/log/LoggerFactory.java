/*
 * Stand-in for the iPlat4j platform class of the same name (the platform is not in the repo),
 * written from what the project's callers need: platform Loggers backed by log4j2.
 */
package com.renrirex.iplat4j.core.log;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;

public class LoggerFactory {

  public static Logger getLogger(Class<?> type) {
    return new Log4j2Logger(LogManager.getLogger(type));
  }

  public static Logger getLogger(String name) {
    return new Log4j2Logger(LogManager.getLogger(name));
  }

  private static class Log4j2Logger implements Logger {
    private final org.apache.logging.log4j.Logger logger;

    Log4j2Logger(org.apache.logging.log4j.Logger logger) {
      this.logger = logger;
    }

    /** A Throwable is logged with its stack trace, anything else as text. */
    private void write(Level level, Object o) {
      if (o instanceof Throwable) {
        logger.log(level, String.valueOf(o), (Throwable) o);
      } else {
        logger.log(level, String.valueOf(o));
      }
    }

    public void error(Object messageOrThrowable) {
      write(Level.ERROR, messageOrThrowable);
    }

    public void error(String message, Throwable t) {
      logger.error(message, t);
    }

    public void warn(Object messageOrThrowable) {
      write(Level.WARN, messageOrThrowable);
    }

    public void info(String message) {
      logger.info(message);
    }

    public void debug(String message) {
      logger.debug(message);
    }

    public boolean isDebugEnabled() {
      return logger.isDebugEnabled();
    }

    public void log(Object messageOrThrowable) {
      write(Level.ERROR, messageOrThrowable);
    }
  }
}
