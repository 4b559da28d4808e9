// Stand-in for the IDE platform's logger (com.intellij.openapi.diagnostic.Logger), writing to java.util.logging.
package com.intellij.openapi.diagnostic;

import java.util.logging.Level;

public class Logger {
  private final java.util.logging.Logger delegate;

  private Logger(String category) {
    delegate = java.util.logging.Logger.getLogger(category);
  }

  public static Logger getInstance(Class<?> category) {
    // Uses the bare class name as category, while the platform's getInstance prefixes it with '#'.
    return new Logger(category.getName());
  }

  public void debug(String message) {
    delegate.fine(message);
  }

  public void info(String message) {
    delegate.info(message);
  }

  public void warn(String message) {
    delegate.warning(message);
  }

  public void warn(Throwable t) {
    delegate.log(Level.WARNING, String.valueOf(t), t);
  }

  public void error(Throwable t) {
    delegate.log(Level.SEVERE, String.valueOf(t), t);
  }

  public void error(String message, Throwable t) {
    delegate.log(Level.SEVERE, message, t);
  }

  public void error(String message, Throwable t, Attachment... attachments) {
    for (Attachment a : attachments) if (a.isIncluded()) message += "\n" + a.getPath() + ":\n" + a.getDisplayText();
    error(message, t);
  }
}
