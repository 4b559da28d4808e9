// Stand-in for the IDE platform's version control user (com.intellij.vcs.log.VcsUser).
package com.intellij.vcs.log

class VcsUser(val name: String)
