/*
 * Marker annotation with no elements, placed on annotation types, retained at runtime and limited
 * to Kotlin annotation classes.
 */
package app.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import kotlin.annotation.AnnotationTarget;

@Target(ElementType.ANNOTATION_TYPE)
@Retention(RetentionPolicy.RUNTIME)
@KotlinTargetAnnotation(
        allowedTargets = {AnnotationTarget.ANNOTATION_CLASS}
)
public @interface RepeatableAnnotation {
}
