/*
 * Stand-in for the iPlat4j platform class of the same name (the platform is not in the repo),
 * written from the project's callers: base of the single-sign-on ticket checkers.
 */
package com.renrirex.iplat4j.core.security.sso;

import java.util.Calendar;

public abstract class SSOCredentialBase {

  /** Start of the ticket validity window, in minutes relative to now. */
  protected int lifecycleFrom = -5;

  /** End of the ticket validity window, in minutes relative to now. */
  protected int lifecycleTo = 5;

  public SSOCredentialBase() {
  }

  /** The ticket's time when the credential is valid for the user, else null. */
  public abstract Calendar checkCredential(String credential, String user);

  /** A ticket for the user toward the target system. */
  public abstract String composeCredential(String user, String target);
}
