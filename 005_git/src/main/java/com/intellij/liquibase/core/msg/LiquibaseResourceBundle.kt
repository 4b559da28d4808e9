/*
 * Looks up messages by key in the messages.LiquibaseResourceBundle bundle and fills their
 * placeholders with MessageFormat.
 */
package com.intellij.liquibase.core.msg

import java.text.MessageFormat
import java.util.ResourceBundle

object LiquibaseResourceBundle {
    private val bundle = ResourceBundle.getBundle("messages.LiquibaseResourceBundle")

    fun message(key: String, vararg params: Any): String = MessageFormat.format(bundle.getString(key), *params)
}
