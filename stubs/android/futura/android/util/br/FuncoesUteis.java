// Stand-in for the maker's Android library futura.android (not served by any registry): only the members the app calls.
package futura.android.util.br;

public class FuncoesUteis {

    /** The exception's message, or its class name when it has none. */
    public static String getExceptionMessage(Exception e) {
        return e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName();
    }
}
