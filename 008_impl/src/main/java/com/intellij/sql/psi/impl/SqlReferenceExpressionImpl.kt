/*
 * Represents an SQL name reference as a PSI node and passes resolution, typing and reference kind
 * on to one SqlReferenceImpl. That reference is created on first use, kept in a field and
 * discarded by clearCaches, so the next call builds a new one. The node's name comes from its
 * identifier child, with fallbacks for asterisk and procedure references. The node also serves as
 * its own PsiMetaData, so its name, kind and quoting are read straight from the reference and the
 * identifier.
 */
package com.intellij.sql.psi.impl

import com.intellij.database.model.ObjectKind
import com.intellij.database.symbols.DasSymbol
import com.intellij.database.types.DasType
import com.intellij.model.psi.PsiSymbolReference
import com.intellij.psi.PsiElement
import com.intellij.psi.ResolveResult
import com.intellij.psi.ResolveState
import com.intellij.psi.meta.PsiMetaData
import com.intellij.psi.meta.PsiMetaOwner
import com.intellij.psi.tree.IElementType
import com.intellij.sql.psi.SqlClause
import com.intellij.sql.psi.SqlCompositeElementTypes
import com.intellij.sql.psi.SqlExpression
import com.intellij.sql.psi.SqlIdentifier
import com.intellij.sql.psi.SqlLiteralExpression
import com.intellij.sql.psi.SqlNameElement
import com.intellij.sql.psi.SqlReferenceElementType
import com.intellij.sql.psi.SqlReferenceExpression
import com.intellij.sql.psi.SqlScopeProcessor
import com.intellij.sql.psi.SqlVisitor
import com.intellij.sql.symbols.DasSymbolUtil
import com.intellij.util.containers.map2Array

open class SqlReferenceExpressionImpl(elementType: IElementType) : SqlExpressionBase(elementType), SqlReferenceExpression, PsiMetaData, PsiMetaOwner {

  /**
   * Holds the reference that every resolve, type and kind query goes through; it is null until
   * getReference first runs, and again after clearCaches.
   */
  @Volatile private var myReference: SqlReferenceImpl? = null

  override fun accept(visitor: SqlVisitor) {
    visitor.visitSqlReferenceExpression(this)
  }

  override fun clearCaches() {
    super.clearCaches()
    myReference = null
  }

  override fun processDeclarations(processor: SqlScopeProcessor, state: ResolveState, lastParent: PsiElement?, place: PsiElement): Boolean {
    // Qualifier declarations are offered only when the lookup climbs up from a clause that is a
    // direct child of this expression; every other path returns true so the scope walk goes on.
    if (lastParent is SqlClause) {
      val parent = lastParent.getParent()
      if (parent == this && !SqlImplUtil.processQualifierImpl(this, processor, state, place)) return false
    }

    return true
  }

  override fun getDasType(): DasType {
    return getReference().getDasType()
  }

  override fun getQualifierExpression(): SqlExpression? {
    val parent = getParent()
    val first = parent!!.getFirstChild()
    val last = parent.getLastChild()
    // When this node is its parent's first child and the parent's last child is a reference whose
    // target kind is DB_LINK, that sibling is returned as the qualifier; otherwise the qualifier
    // is the first child expression, if there is one.
    if (first === this && last is SqlReferenceExpression &&
        last.getReferenceElementType().getTargetKind() === ObjectKind.DB_LINK) {
      return last
    }

    return findChildByClass(SqlExpression::class.java)
  }

  override fun getIdentifier(): SqlIdentifier? {
    var id = findChildByClass(SqlIdentifier::class.java)
    // With no identifier child, the identifier is taken from a nested reference only when that
    // reference is the sole child and this reference targets ObjectKind.BODY.
    if (id == null) {
      val last = getLastChild()
      if (getFirstChild() === last) {
        if (last is SqlReferenceExpression &&
            getReferenceElementType().getTargetKind() === ObjectKind.BODY) {
          id = last.getIdentifier()
        }
      }
    }
    return id
  }

  override fun getDeclaration(): PsiElement? {
    return resolve()
  }

  override fun getName(context: PsiElement?): String {
    return getName()
  }

  override fun getName(): String {
    // Asterisk references are named "*" before any identifier lookup.
    if (SqlImplUtil.isAsteriskRef(this)) return "*"
    val id = getIdentifier()
    if (id != null) {
      return id.getName()
    }

    // Procedure references without an identifier take the full text of a literal last child, or an
    // empty string when the only child is a nested reference; all other cases fall through to this
    // node's whole text.
    if (getReferenceElementType() === SqlCompositeElementTypes.SQL_PROCEDURE_REFERENCE) {
      val procNameExpr = getLastChild()
      if (procNameExpr is SqlLiteralExpression) return procNameExpr.getText()
      if (getFirstChild() === procNameExpr) {
        if (procNameExpr is SqlReferenceExpression) return ""
      }
    }

    return getText()
  }

  override fun init(element: PsiElement?) {
  }

  override fun isPlainIdentifier(): Boolean {
    val id = getIdentifier()
    return id != null && id.isPlainIdentifier()
  }

  override fun isQuotedIdentifier(): Boolean {
    val id = getIdentifier()
    return id != null && id.isQuotedIdentifier()
  }

  override fun setName(newElementName: String): SqlNameElement {
    val identifier = getIdentifier()
    // Without an identifier the rename does nothing, but this node is still returned.
    identifier?.setName(newElementName)
    return this
  }

  // PSI Symbol reference API

  override fun getReference(): SqlReferenceImpl {
    // Builds an anonymous subclass of SqlReferenceImpl bound to this node; the same instance is
    // reused until clearCaches drops it.
    if (myReference == null) {
      myReference = object : SqlReferenceImpl(this) {}
    }

    return myReference!!
  }

  override fun getOwnReferences(): Collection<PsiSymbolReference> {
    return mutableListOf(getReference())
  }

  override fun multiResolve(incompleteCode: Boolean): Array<ResolveResult> {
    return getReference().multiResolve(incompleteCode)
  }

  override fun resolveSingle(): ResolveResult? {
    return getReference().resolveSingle()
  }

  override fun resolve(): PsiElement? {
    return getReference().resolve()
  }

  override fun resolveSymbol(): DasSymbol? {
    // Turns the single resolve result into a DasSymbol through DasSymbolUtil; the multi version
    // always resolves with incompleteCode set to false, and its array may hold nulls.
    return DasSymbolUtil.getSymbol(resolveSingle())
  }

  override fun multiResolveSymbol(): Array<DasSymbol?> {
    return multiResolve(false).map2Array { DasSymbolUtil.getSymbol(it) }
  }

  override fun getReferenceElementType(): SqlReferenceElementType {
    return getReference().getReferenceElementType()
  }

  override fun getReferencePart(kind: ObjectKind): String {
    return SqlImplUtil.getCasedPart(this, kind)
  }

  override fun getMetaData(): PsiMetaData? = this

  override fun getKind(): ObjectKind {
    return getReferenceElementType().getTargetKind()
  }

  override fun isQuoted(): Boolean {
    return isQuotedIdentifier()
  }
}
