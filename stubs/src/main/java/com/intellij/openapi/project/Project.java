// Stand-in for the IDE platform's project (com.intellij.openapi.project.Project).
package com.intellij.openapi.project;

import com.intellij.openapi.components.ComponentManager;

public class Project extends ComponentManager {
  private final String name;
  private final String basePath;

  public Project(String name, String basePath) {
    this.name = name;
    this.basePath = basePath;
  }

  public String getName() {
    return name;
  }

  public String getBasePath() {
    return basePath;
  }
}
