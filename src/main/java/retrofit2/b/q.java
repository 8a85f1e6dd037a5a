/*
 * Runtime-visible parameter annotation with an optional value string, empty by default, and a blE
 * string defaulting to binary.
 */
package retrofit2.b;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface q {

  String value() default "";

  String blE() default "binary";
}
