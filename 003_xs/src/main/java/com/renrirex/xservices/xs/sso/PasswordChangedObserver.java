/*
 * Callback contract for reacting to a user's password change.
 */
package com.renrirex.xservices.xs.sso;

public interface PasswordChangedObserver {
  /** 密码修改事件处理 */
  public void onPasswordChanged(String userid, String oldPassword, String newPassword);
}
