// Stand-in for the IDE platform's file view provider (com.intellij.psi.FileViewProvider).
package com.intellij.psi;

public interface FileViewProvider {
  CharSequence getContents();
}
