// Stand-in for the IDE database plug-in's symbol of a database object (com.intellij.database.symbols.DasSymbol).
package com.intellij.database.symbols;

public interface DasSymbol {
}
