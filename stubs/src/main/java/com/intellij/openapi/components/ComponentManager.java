// Stand-in for the IDE platform's service container (com.intellij.openapi.components.ComponentManager).
package com.intellij.openapi.components;

import java.util.HashMap;
import java.util.Map;

public class ComponentManager {
  private final Map<Class<?>, Object> services = new HashMap<>();

  /** One instance per class, made on first request with a constructor taking this container, or none. */
  public synchronized <T> T getService(Class<T> serviceClass) {
    Object service = services.get(serviceClass);
    if (service == null) {
      try {
        java.lang.reflect.Constructor<?> constructor;
        try {
          constructor = serviceClass.getDeclaredConstructor(getClass());
          constructor.setAccessible(true);
          service = constructor.newInstance(this);
        }
        catch (NoSuchMethodException e) {
          constructor = serviceClass.getDeclaredConstructor();
          constructor.setAccessible(true);
          service = constructor.newInstance();
        }
      }
      catch (ReflectiveOperationException e) {
        throw new IllegalStateException("Cannot create service " + serviceClass.getName(), e);
      }
      services.put(serviceClass, service);
    }
    return serviceClass.cast(service);
  }

  /** The instance made so far, or null when nothing has asked for it. */
  public synchronized <T> T getServiceIfCreated(Class<T> serviceClass) {
    return serviceClass.cast(services.get(serviceClass));
  }
}
