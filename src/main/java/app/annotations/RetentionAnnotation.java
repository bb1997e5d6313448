/*
 * Runtime-retained annotation for annotation types carrying one Kotlin AnnotationRetention value,
 * restricted to Kotlin annotation classes through KotlinTargetAnnotation.
 */
package app.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import kotlin.annotation.AnnotationRetention;
import kotlin.annotation.AnnotationTarget;

/**
 * Determines how an annotation is stored in binary output.
 *
 */
@Target(ElementType.ANNOTATION_TYPE)
@Retention(RetentionPolicy.RUNTIME)
@KotlinTargetAnnotation(
        allowedTargets = {AnnotationTarget.ANNOTATION_CLASS}
)
public @interface RetentionAnnotation {
    // Omitting the value leaves it at RUNTIME.
    AnnotationRetention value() default AnnotationRetention.RUNTIME;
}
