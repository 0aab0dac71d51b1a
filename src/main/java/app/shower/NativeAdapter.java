package app.shower;

/**
 * A source whose ad is a native view built from the ad's assets.
 */
public abstract class NativeAdapter extends MediationAdapter {
}
