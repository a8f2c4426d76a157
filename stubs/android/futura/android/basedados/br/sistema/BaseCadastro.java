// Stand-in for the maker's ORM futura.android.basedados (not served by any registry): an entity of the app's database
// (its class has an ORMTable, its columns ORMField on TrackableFields).
package futura.android.basedados.br.sistema;

import android.database.Cursor;

import bindroid.trackable.TrackableField;

import futura.android.basedados.br.BaseDados;
import futura.android.basedados.br.orm.ORMField;
import futura.android.basedados.br.orm.ORMTable;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Locale;

public abstract class BaseCadastro {

    public enum BaseCadastroState {
        NOVO, LOADING, CARREGADO
    }

    private BaseCadastroState mState = BaseCadastroState.NOVO;

    public BaseCadastroState getState() {
        return mState;
    }

    /**
     * Reads the row whose primary key is id and fills each ORMField while the state is LOADING: a
     * ForeignKey or ENUM column through set<Field>Integer, the others into their TrackableField.
     * Without the row the key is id and the other fields null. True when the row exists.
     */
    public boolean LoadDB(Integer id) throws Exception {
        String tabela = getClass().getAnnotation(ORMTable.class).TableName();
        String chave = null;
        for (Field field : getClass().getDeclaredFields()) {
            ORMField orm = field.getAnnotation(ORMField.class);
            if (orm != null && orm.PrimaryKey()) {
                chave = orm.FieldName();
            }
        }
        mState = BaseCadastroState.LOADING;
        try (Cursor cursor = BaseDados.get().query(tabela, null, chave + " = ?", new String[]{String.valueOf(id)}, null, null, null)) {
            boolean existe = cursor.moveToFirst();
            for (Field field : getClass().getDeclaredFields()) {
                ORMField orm = field.getAnnotation(ORMField.class);
                if (orm == null) {
                    continue;
                }
                int coluna = cursor.getColumnIndexOrThrow(orm.FieldName());
                Object valor = orm.PrimaryKey() ? id : !existe || cursor.isNull(coluna) ? null : ler(cursor, coluna, orm.Tipo());
                if (orm.ForeignKey() || orm.Tipo() == ORMField.BaseDadosFieldTipo.ENUM) {
                    if (valor != null) {
                        getClass().getMethod("set" + field.getName() + "Integer", Integer.class).invoke(this, valor);
                    }
                } else {
                    field.setAccessible(true);
                    ((TrackableField<Object>) field.get(this)).set(valor);
                }
            }
            return existe;
        } finally {
            mState = BaseCadastroState.CARREGADO;
        }
    }

    private static Object ler(Cursor cursor, int coluna, ORMField.BaseDadosFieldTipo tipo) throws Exception {
        switch (tipo) {
            case STRING:
                return cursor.getString(coluna);
            case DATETIME:
                return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(cursor.getString(coluna));
            default:
                return cursor.getInt(coluna);
        }
    }
}
