package special;

/**
 * Source ids of the app's own ads (order code "s"). No adapter serves them in this build, so the
 * mediation reports them as unavailable.
 */
public class SpecialAdIds {
    public static final String bannerId = "self-b";
    public static final String nativeId = "self-n";
}
