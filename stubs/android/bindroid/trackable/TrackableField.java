// Stand-in for the Bindroid library (not served by any registry): a field holding one value; the binding to views
// that Bindroid adds is not used by the app.
package bindroid.trackable;

public class TrackableField<T> {

    private T mValue;

    public TrackableField(T value) {
        mValue = value;
    }

    public T get() {
        return mValue;
    }

    public void set(T value) {
        mValue = value;
    }
}
