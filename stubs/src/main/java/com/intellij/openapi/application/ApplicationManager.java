// Stand-in for the IDE platform's application holder (com.intellij.openapi.application.ApplicationManager).
package com.intellij.openapi.application;

public final class ApplicationManager {
  private static volatile Application application = new Application(false);

  public static Application getApplication() {
    return application;
  }

  /** The host sets the application once at start; tests start a fresh one. */
  public static void setApplication(Application newApplication) {
    application = newApplication;
  }
}
