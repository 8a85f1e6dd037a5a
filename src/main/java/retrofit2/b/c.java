/*
 * Runtime-visible parameter annotation carrying a required string value and a blC flag that
 * defaults to false.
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
public @interface c {
  String value();

  boolean blC() default false;
}
