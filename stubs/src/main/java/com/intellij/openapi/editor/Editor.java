// Stand-in for the IDE platform's editor (com.intellij.openapi.editor.Editor).
package com.intellij.openapi.editor;

public interface Editor {
}
