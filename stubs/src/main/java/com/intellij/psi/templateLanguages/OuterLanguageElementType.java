// Stand-in for the IDE platform's type of template text leaves (com.intellij.psi.templateLanguages.OuterLanguageElementType).
package com.intellij.psi.templateLanguages;

import com.intellij.psi.tree.IElementType;

public class OuterLanguageElementType extends IElementType {
  public OuterLanguageElementType(String debugName) {
    super(debugName);
  }
}
