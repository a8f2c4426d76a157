// Stand-in for the maker's Android library futura.android (not served by any registry): an exception whose message is
// a string resource.
package futura.android.application.br;

public class ExceptionRes extends Exception {

    public ExceptionRes(int resId) {
        super(ApplicationContext.get().getString(resId));
    }
}
