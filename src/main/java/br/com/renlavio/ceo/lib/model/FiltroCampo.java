package br.com.renlavio.ceo.lib.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field of a query as a filter that the filter screen shows. A field that is not opcional
 * must always hold a value.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface FiltroCampo {

    String key();

    boolean opcional() default true;
}
