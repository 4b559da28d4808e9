// Stand-in for the Kotlin debugger's class loading, into this JVM.
package org.jetbrains.kotlin.idea.debugger.evaluate.classLoading

import com.sun.jdi.ClassLoaderReference
import org.jetbrains.kotlin.idea.debugger.base.util.evaluate.ExecutionContext
import java.lang.reflect.*

class ClassToLoad(val className: String, val relativeFileName: String, val bytes: ByteArray)

class OrdinaryClassLoadingAdapter {
  // Only a reference made by DebuggeeClassLoader works here; any other throws, while the plug-in
  // defines the classes in the debuggee through JDI.
  fun defineClasses(classes: Collection<ClassToLoad>, context: ExecutionContext, classLoader: ClassLoaderReference?) =
    classes.forEach((Proxy.getInvocationHandler(classLoader) as DebuggeeClassLoader)::define)
}

/** The debuggee's class loader, and its JDI [reference]. */
class DebuggeeClassLoader : ClassLoader(DebuggeeClassLoader::class.java.classLoader), InvocationHandler {
  val reference = Proxy.newProxyInstance(parent, arrayOf(ClassLoaderReference::class.java), this) as ClassLoaderReference
  val definedClasses = mutableListOf<ClassToLoad>()

  fun define(c: ClassToLoad) {
    defineClass(c.className, c.bytes, 0, c.bytes.size)
    definedClasses += c
  }

  override fun invoke(proxy: Any, method: Method, args: Array<out Any>?): Any? = method.invoke(this, *args.orEmpty())
}
