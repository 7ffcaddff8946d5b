/*
 * Stand-in for the iPlat4j platform exception (the platform is not in the repo): unchecked.
 */
package com.renrirex.iplat4j.core.exception;

public class PlatException extends RuntimeException {

  public PlatException(String message) {
    super(message);
  }

  public PlatException(Throwable cause) {
    super(cause);
  }
}
