// Stand-in for the IDE platform's reference to a symbol (com.intellij.model.psi.PsiSymbolReference).
package com.intellij.model.psi;

public interface PsiSymbolReference {
}
