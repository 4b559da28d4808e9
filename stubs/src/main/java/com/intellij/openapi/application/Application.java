// Stand-in for the IDE platform's application (com.intellij.openapi.application.Application).
package com.intellij.openapi.application;

import com.intellij.openapi.components.ComponentManager;

/**
 * A class here, where the platform's Application is an interface.
 */
public class Application extends ComponentManager {
  private final boolean internal;

  public Application(boolean internal) {
    this.internal = internal;
  }

  public boolean isInternal() {
    return internal;
  }
}
