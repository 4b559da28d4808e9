// Stand-in for the Gradle tooling model of a module.
package org.gradle.tooling.model.idea;

public interface IdeaModule {
  String getName();
}
