// Stand-in for the IDE platform's virtual file (com.intellij.openapi.vfs.VirtualFile), backed by a local path.
package com.intellij.openapi.vfs;

import java.nio.file.Path;

public class VirtualFile {
  private final Path path;

  public VirtualFile(Path path) {
    this.path = path.toAbsolutePath().normalize();
  }

  public Path toNioPath() {
    return path;
  }

  public String getPath() {
    return path.toString();
  }

  public String getName() {
    return path.getFileName() == null ? "" : path.getFileName().toString();
  }

  public VirtualFile getParent() {
    return path.getParent() == null ? null : new VirtualFile(path.getParent());
  }

  /**
   * Equal by path here; platform virtual files are compared by instance.
   */
  @Override
  public boolean equals(Object o) {
    return o instanceof VirtualFile && ((VirtualFile)o).path.equals(path);
  }

  @Override
  public int hashCode() {
    return path.hashCode();
  }

  @Override
  public String toString() {
    return getPath();
  }
}
