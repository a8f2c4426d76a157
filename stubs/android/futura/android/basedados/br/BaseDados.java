// Stand-in for the maker's ORM futura.android.basedados (not served by any registry): the app's SQLite database,
// created from the schema the app ships (assets/banco.sql, statements ending in ";").
package futura.android.basedados.br;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import futura.android.application.br.ApplicationContext;

import java.io.InputStream;
import java.util.Scanner;

public class BaseDados extends SQLiteOpenHelper {

    private static BaseDados sInstance;

    private BaseDados(Context context) {
        super(context, "futura.db", null, 1);
    }

    public static synchronized SQLiteDatabase get() {
        if (sInstance == null) {
            sInstance = new BaseDados(ApplicationContext.get());
        }
        return sInstance.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try (InputStream in = ApplicationContext.get().getAssets().open("banco.sql");
             Scanner scanner = new Scanner(in, "UTF-8").useDelimiter(";")) {
            while (scanner.hasNext()) {
                String sql = scanner.next().trim();
                if (!sql.isEmpty()) {
                    db.execSQL(sql);
                }
            }
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
