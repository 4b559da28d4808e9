// Stand-in for the IDE database model's object kinds (com.intellij.database.model.ObjectKind).
package com.intellij.database.model;

public enum ObjectKind {
  DATABASE, SCHEMA, TABLE, COLUMN, ROUTINE, OBJECT_TYPE, DB_LINK, BODY
}
