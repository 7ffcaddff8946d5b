/*
 * Stand-in for the iPlat4j platform class of the same name (the platform is not in the repo):
 * the Spring context and the program's settings (xservices.properties; a JVM system property overrides).
 */
package com.renrirex.iplat4j.core.ioc.spring;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;

public class PlatApplicationContext implements ApplicationContextAware {

  private static ApplicationContext context;

  private static final Properties settings = new Properties();

  static {
    try (InputStream in = PlatApplicationContext.class.getResourceAsStream("/xservices.properties")) {
      if (in != null) {
        settings.load(new InputStreamReader(in, StandardCharsets.UTF_8));
      }
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  @Override
  public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
    context = applicationContext;
  }

  public static ApplicationContext getApplicationContext() {
    return context;
  }

  public static Object getBean(String name) {
    return context.getBean(name);
  }

  public static <T> T getBean(String name, Class<T> type) {
    return context.getBean(name, type);
  }

  public static Map getBeansOfType(Class type) {
    return context.getBeansOfType(type);
  }

  public static String getProperty(String key) {
    return System.getProperty(key, settings.getProperty(key));
  }
}
