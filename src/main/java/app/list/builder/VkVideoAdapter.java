/*
 * Declares only a slot id, a loaded flag and a tag built from the slot id.
 */
package app.list.builder;

import app.shower.VideoAdapter;

/**
 * VK视频广告实现
 *
 */
public class VkVideoAdapter extends VideoAdapter {

    String slotId;
    boolean loaded = false;

    @Override
    public String getAdTag() {
        return "VKVideo@" + formatTag(slotId);
    }

}
