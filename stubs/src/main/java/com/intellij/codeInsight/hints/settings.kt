// Stand-in for the IDE platform's inlay hints settings (com.intellij.codeInsight.hints.SettingsKey, NoSettings).
package com.intellij.codeInsight.hints

class SettingsKey<T : Any>(val id: String)

class NoSettings
