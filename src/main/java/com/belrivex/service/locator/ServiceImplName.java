/*
 * Names the implementation class for a service interface and applies to types only. RUNTIME
 * retention is what lets ServiceLocator read it by reflection.
 */
package com.belrivex.service.locator;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface ServiceImplName {
    String value();
}
