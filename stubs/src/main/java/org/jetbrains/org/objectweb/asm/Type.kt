// Stand-in for the IDE's bundled ASM: the real ASM's Type.
package org.jetbrains.org.objectweb.asm

typealias Type = org.objectweb.asm.Type
