// Stand-in for the Java debugger's Requestor.
package com.intellij.debugger.requests

interface Requestor
