package adlistener;

/**
 * Base of the listeners an ad list reports to.
 */
public interface AdListener {
}
