// Stand-in for the annotations library's @Nullable (org.jetbrains.annotations).
package org.jetbrains.annotations;

import java.lang.annotation.*;

@Retention(RetentionPolicy.CLASS)
public @interface Nullable {
}
