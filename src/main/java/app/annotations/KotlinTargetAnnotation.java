/*
 * Declares a runtime-retained annotation usable only on annotation types, whose single element
 * lists Kotlin AnnotationTarget values; it even applies itself, restricted to annotation classes.
 */
package app.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import kotlin.annotation.AnnotationTarget;

/**
 * Specifies allowed use-sites for annotations of this type.
 */
@Documented
@Target(ElementType. ANNOTATION_TYPE)
@Retention(RetentionPolicy.RUNTIME)
@MustBeDocumentedAnnotation
@KotlinTargetAnnotation(
        allowedTargets = {AnnotationTarget.ANNOTATION_CLASS}
)
public @interface KotlinTargetAnnotation {
    // Kotlin use-sites the marked annotation may appear on; it has no default, so every use must
    // supply it.
    AnnotationTarget[] allowedTargets();
}
