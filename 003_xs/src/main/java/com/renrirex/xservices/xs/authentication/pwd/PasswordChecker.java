/*
 * Base type for password rules, plus the aggregator that runs them. checkPassword asks the
 * platform context for every bean of this type and runs each one's validatePassword on the same
 * password. It then returns the descriptions of the rules that rejected it.
 */
package com.renrirex.xservices.xs.authentication.pwd;

import com.renrirex.iplat4j.core.ioc.spring.PlatApplicationContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class PasswordChecker {

  public abstract boolean validatePassword(String pwd);

  public abstract String getDesc();

  public static String[] checkPassword(String pwd) {
    List errors = new ArrayList();
    // The rule set is whatever beans are registered, so an empty array means no registered rule
    // failed.
    Map map = PlatApplicationContext.getBeansOfType(PasswordChecker.class);
    Iterator it = map.values().iterator();
    while (it.hasNext()) {
      PasswordChecker checker = (PasswordChecker) it.next();
      boolean ok = checker.validatePassword(pwd);
      if (!ok) {
        errors.add(checker.getDesc());
      }
    }
    return (String[]) errors.toArray(new String[0]);
  }



}
