// Stand-in for the external system's data import service.
package com.intellij.openapi.externalSystem.service.project.manage

import com.intellij.openapi.externalSystem.model.Key

abstract class AbstractProjectDataService<E, I> {
  abstract fun getTargetDataKey(): Key<E>
}
