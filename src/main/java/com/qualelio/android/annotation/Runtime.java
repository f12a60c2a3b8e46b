/*
 * Marker annotation that is kept in class files but is not readable through reflection at run
 * time.
 */
package com.qualelio.android.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface Runtime {
}
