// Stand-in for the IDE's obsolescence check (org.jetbrains.concurrency.Obsolescent).
package org.jetbrains.concurrency;

public interface Obsolescent {
  boolean isObsolete();
}
