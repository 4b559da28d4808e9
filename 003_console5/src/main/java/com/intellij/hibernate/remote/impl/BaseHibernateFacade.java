package com.intellij.hibernate.remote.impl;

public abstract class BaseHibernateFacade {
  /**
   * Formats SQL text with the Hibernate version that the console runs.
   */
  public interface Formatter {
    boolean isReady();

    String formatDDL(String sql);

    String formatSQL(String sql);
  }
}
