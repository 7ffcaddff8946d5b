/*
 * Stand-in for the iPlat4j platform class of the same name (the platform is not in the repo),
 * written from what the project's callers need: texts from the bundle i18n/messages.properties
 * (UTF-8) on the classpath, falling back to the text the caller gives.
 */
package com.renrirex.iplat4j.core.resource;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class I18nMessages {

  private static final String BUNDLE = "i18n/messages.properties";
  private static final Properties MESSAGES = load();

  /** The bundle's text for key, or def when the bundle has none. */
  public static String getText(String key, String def) {
    return key == null ? def : MESSAGES.getProperty(key, def);
  }

  /** The bundle's text for the argument, or the argument itself (callers pass literal text too). */
  public static String getText(String keyOrText) {
    return getText(keyOrText, keyOrText);
  }

  public static String getLocaleText(String key, String def) {
    return getText(key, def);
  }

  private static Properties load() {
    Properties messages = new Properties();
    try (InputStream in = I18nMessages.class.getClassLoader().getResourceAsStream(BUNDLE)) {
      if (in != null) {
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
          messages.load(reader);
        }
      }
    } catch (IOException e) {
      throw new UncheckedIOException("cannot read " + BUNDLE, e);
    }
    return messages;
  }
}
