/*
 * Adapts Hibernate's SQL formatter to the facade's Formatter interface, checking that FormatStyle
 * loads before formatting DDL and basic SQL with separate styles.
 */
package com.intellij.hibernate.console5;

import com.intellij.hibernate.remote.impl.BaseHibernateFacade;

import org.hibernate.engine.jdbc.internal.FormatStyle;

public class Formatter50 implements BaseHibernateFacade.Formatter {
  public boolean isReady() {
    try {
      // If the class is absent, this throws, and false reports that formatting cannot run.
      Class.forName("org.hibernate.engine.jdbc.internal.FormatStyle");
    } catch (Exception e) {
      return false;
    }
    return true;
  }

  public String formatDDL(String sql) {
    return FormatStyle.DDL.getFormatter().format(sql);
  }

  @Override
  public String formatSQL(String sql) {
    return FormatStyle.BASIC.getFormatter().format(sql);
  }
}
