/*
 * Stand-in for ObjectBox (io.objectbox:objectbox-java is on Maven Central, but its native store is
 * not served for Arm): the part of its API that the generated bookmark classes use, keeping the
 * entities in memory for the life of the process.
 */
package io.objectbox.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface Entity {
}
