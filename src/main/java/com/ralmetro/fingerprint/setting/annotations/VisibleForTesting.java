/*
 * Source-only marker annotation: visibility records an intended access level, PRIVATE by default,
 * and nothing of it survives compilation.
 */
package com.ralmetro.fingerprint.setting.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface VisibleForTesting {
    VisibleForTesting.Visibility visibility() default VisibleForTesting.Visibility.PRIVATE;

    public static enum Visibility {
        PROTECTED,
        PACKAGE,
        PRIVATE;
    }
}
