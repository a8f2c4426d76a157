// Stand-in for the maker's ORM futura.android.basedados (not served by any registry): a column of an entity, on a
// TrackableField. A ForeignKey or ENUM column holds an integer that the entity's set<Field>Integer setter takes.
package futura.android.basedados.br.orm;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ORMField {

    enum BaseDadosFieldTipo {
        INTEGER, STRING, DATETIME, ENUM
    }

    String FieldName();

    BaseDadosFieldTipo Tipo();

    boolean PrimaryKey() default false;

    boolean ForeignKey() default false;

    boolean CodigoIntegracao() default false;

    int Tamanho() default 0;
}
