// Stand-in for the IDE platform's PSI extensions (com.intellij.psi.util.elementType).
package com.intellij.psi.util

import com.intellij.psi.PsiElement
import com.intellij.psi.impl.source.tree.TreeElement
import com.intellij.psi.tree.IElementType

val PsiElement?.elementType: IElementType?
  get() = (this as? TreeElement)?.elementType
