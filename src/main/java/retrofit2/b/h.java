/*
 * Runtime-visible method annotation with a required ZG string, an aZy string defaulting to empty,
 * and a blD flag defaulting to false.
 */
package retrofit2.b;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface h {
  String ZG();

  String aZy() default "";

  boolean blD() default false;
}
