package resources;

import com.kaixin.zouzou.R;

/**
 * Image resources shown by the action players.
 */
public final class ImageResources {
    /** Shown under an action animation until it has loaded. */
    public static final int placeholderImage = R.drawable.ic_default_action_icon;
}
