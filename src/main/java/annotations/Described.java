/*
 * Documented annotation, kept at runtime, for type uses and type parameters; it carries an array
 * of strings.
 */
package annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
public @interface Described {

    // Required: the annotation has no default, so every use must supply this array.
    String[] value();
}
