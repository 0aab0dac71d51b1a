package app.shower;

/**
 * A source whose ad is a view placed in the page (banner or native banner).
 */
public abstract class BannerAdapter extends MediationAdapter {
    public abstract void pause();

    public abstract void resume();
}
