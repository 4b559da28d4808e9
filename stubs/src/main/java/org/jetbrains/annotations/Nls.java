// Stand-in for the annotations library's @Nls (org.jetbrains.annotations).
package org.jetbrains.annotations;

import java.lang.annotation.*;

@Retention(RetentionPolicy.CLASS)
public @interface Nls {
}
