/*
 * A password rule whose pattern and failure text are injected through the setters: a password
 * passes only if the whole string matches the regex, and getDesc supplies the text reported when
 * it fails.
 */
package com.renrirex.xservices.xs.authentication.pwd;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IllegalRegexPasswordChecker extends PasswordChecker {

  private String regex = null;
  private String desc = null;

  @Override
  public boolean validatePassword(String pwd) {

    // The pattern is compiled again on every call, and setRegex must have been called first.
    Pattern p = Pattern.compile(this.regex);
    Matcher m = p.matcher(pwd);
    return m.matches();

  }

  public void setDesc(String desc) {
    this.desc = desc;
  }

  @Override
  public String getDesc() {
    return desc;
  }

  public void setRegex(String regex) {
    this.regex = regex;
  }

  public static void main(String[] argc) {

    String regex = "^([\\d]{2}|[\\d]{4})\\-([1-9]|0[1-9]|1[012])\\-([1-9]|0[1-9]|[12][0-9]|3[01])$";// 日期格式正则表达式
    Pattern p = Pattern.compile(regex);
    // Traced: year 11 matches the two-digit branch, month 11 matches 1[012], and day 01 matches
    // 0[1-9], so this prints true.
    Matcher m = p.matcher("11-11-01");
    boolean r = m.matches();
    System.out.println(r);

  }

}
