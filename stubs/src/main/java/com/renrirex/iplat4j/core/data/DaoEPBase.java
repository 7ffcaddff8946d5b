/*
 * Stand-in for the iPlat4j platform class of the same name (the platform is not in the repo):
 * base of the domain beans, written from what the project's code calls.
 */
package com.renrirex.iplat4j.core.data;

import com.renrirex.iplat4j.core.ei.EiBlockMeta;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class DaoEPBase {

  /** Column metadata of the bean; subclasses fill it in initMetaData(). */
  public EiBlockMeta eiMetadata = new EiBlockMeta();

  public DaoEPBase() {
  }

  public void initMetaData() {
  }

  public void setRecCreator(String recCreator) {
  }

  public void setRecCreateTime(String recCreateTime) {
  }

  /** Fills the bean's fields named by its columns from a row. */
  public void fromMap(Map map) {
    for (String name : eiMetadata.getMetaNames().split(",")) {
      Field field = findField(name);
      if (field != null && map.containsKey(name) && field.getType() == String.class) {
        try {
          Object value = map.get(name);
          field.set(this, value == null ? null : value.toString());
        } catch (IllegalAccessException e) {
          throw new IllegalStateException(e);
        }
      }
    }
  }

  /** The bean's column fields as a row. */
  public Map toMap() {
    Map map = new HashMap();
    for (String name : eiMetadata.getMetaNames().split(",")) {
      Field field = findField(name);
      if (field != null) {
        try {
          map.put(name, field.get(this));
        } catch (IllegalAccessException e) {
          throw new IllegalStateException(e);
        }
      }
    }
    return map;
  }

  private Field findField(String name) {
    for (Class c = getClass(); c != DaoEPBase.class; c = c.getSuperclass()) {
      try {
        Field field = c.getDeclaredField(name);
        field.setAccessible(true);
        return field;
      } catch (NoSuchFieldException e) {
        // look in the superclass
      }
    }
    return null;
  }
}
