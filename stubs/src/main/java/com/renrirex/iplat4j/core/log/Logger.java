/*
 * Stand-in for the iPlat4j platform interface of the same name (the platform is not in the repo),
 * written from what the project's callers need. error/warn/log take a message or a Throwable.
 */
package com.renrirex.iplat4j.core.log;

public interface Logger {

  void error(Object messageOrThrowable);

  void error(String message, Throwable t);

  void warn(Object messageOrThrowable);

  void info(String message);

  void debug(String message);

  boolean isDebugEnabled();

  /** Logs at error level (the callers pass caught exceptions). */
  void log(Object messageOrThrowable);
}
