// Stand-in for the IDE database plug-in's data source of a project (com.intellij.database.psi.DbDataSource): DBMS and tables.
package com.intellij.database.psi;

import com.intellij.database.Dbms;
import com.intellij.database.model.ObjectKind;

/** A project service; its children are the tables, as read from a connected database. */
public class DbDataSource extends DbElement {
  private Dbms dbms = Dbms.UNKNOWN;

  public DbDataSource() {
    super(ObjectKind.DATABASE, "", null);
  }

  public Dbms getDbms() {
    return dbms;
  }

  public void setDbms(Dbms dbms) {
    this.dbms = dbms;
  }
}
