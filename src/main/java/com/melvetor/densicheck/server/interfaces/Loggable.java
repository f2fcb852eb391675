/*
 * Field-only marker annotation with no members, kept at runtime so code can find it by reflection.
 */
package com.melvetor.densicheck.server.interfaces;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
@Documented
public @interface Loggable {
}
