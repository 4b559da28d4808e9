// Stand-in for the IDE database plug-in's DBMS of a data source and its files (com.intellij.database.Dbms).
package com.intellij.database;

public enum Dbms {
  UNKNOWN, POSTGRES, ORACLE, MYSQL, MSSQL, BIGQUERY, CLICKHOUSE;

  public boolean isClickHouse() {
    return this == CLICKHOUSE;
  }

  public boolean isBigQuery() {
    return this == BIGQUERY;
  }

  public boolean isMicrosoft() {
    return this == MSSQL;
  }
}
