// Stand-in for the maker's Android library futura.android (not served by any registry): the application's context,
// set by the application at start.
package futura.android.application.br;

import android.content.Context;

public class ApplicationContext {

    private static Context sContext;

    public static void set(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context get() {
        return sContext;
    }
}
