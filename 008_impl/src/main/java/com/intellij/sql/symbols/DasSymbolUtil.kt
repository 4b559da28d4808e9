package com.intellij.sql.symbols

import com.intellij.database.symbols.DasSymbol
import com.intellij.psi.ResolveResult

object DasSymbolUtil {
  /** The database object that the result resolves to, or null for anything else. */
  fun getSymbol(result: ResolveResult?): DasSymbol? = result?.element as? DasSymbol
}
