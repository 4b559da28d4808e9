/*
 * A reference that is both an expression and a name element, with a qualifier expression and an
 * identifier. It resolves to PSI elements, one or several, or to database symbols. It also exposes
 * its own symbol references, its reference element type and the object kind it refers to.
 */
package com.intellij.sql.psi;

import com.intellij.database.model.ObjectKind;
import com.intellij.database.symbols.DasSymbol;
import com.intellij.model.psi.PsiSymbolReference;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveResult;

import java.util.Collection;

public interface SqlReferenceExpression extends SqlExpression, SqlNameElement {
  SqlExpression getQualifierExpression();

  SqlIdentifier getIdentifier();

  PsiSymbolReference getReference();

  Collection<PsiSymbolReference> getOwnReferences();

  ResolveResult[] multiResolve(boolean incompleteCode);

  ResolveResult resolveSingle();

  PsiElement resolve();

  DasSymbol resolveSymbol();

  DasSymbol[] multiResolveSymbol();

  SqlReferenceElementType getReferenceElementType();

  String getReferencePart(ObjectKind kind);

  ObjectKind getKind();

  boolean isQuoted();
}
