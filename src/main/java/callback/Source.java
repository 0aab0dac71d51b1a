/*
 * Push-style callback contract: subscribers receive values wrapped in a Provider.
 */
package callback;

public interface Source<T> {
    void subscribe(Listener<T> listener);

    public interface Listener<T> {
        void onValue(Provider<T> provider);
    }
}
