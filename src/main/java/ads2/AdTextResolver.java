package ads2;

/**
 * Placement ids of the form "APPID_PLACEMENT": resolveBase gives the part before the first "_".
 */
public class AdTextResolver {
    public static String resolveBase(String value) {
        if (value == null) {
            return null;
        }
        int split = value.indexOf('_');
        return split < 0 ? value : value.substring(0, split);
    }
}
