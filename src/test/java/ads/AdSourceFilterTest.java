/*
 * Checks how a JSON array of source codes from the server filters and reorders a placement's ad
 * requests. Known codes pick their requests in array order, unknown codes and unlisted requests
 * drop out, and a missing or malformed array leaves the list as it was.
 */
package ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;


import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import adrequest.AdRequest;
import app.ads.AdNetworkIds;
import app.list.builder.VkPrivacy;

/** The server's ad order picks the ad sources of a placement and their order. */
@RunWith(RobolectricTestRunner.class)
public class AdSourceFilterTest {

    /**
     * The subtype strings "h", "n" and "" let one network hold several requests. "n" is the
     * request set up for any subtype.
     */
    private final AdRequest admobHigh = new AdRequest(AdNetworkIds.NATIVE, "h", null);
    private final AdRequest admobAny = new AdRequest(AdNetworkIds.NATIVE, "n", null);
    private final AdRequest admobPlain = new AdRequest(AdNetworkIds.NATIVE, "", null);
    private final AdRequest vk = new AdRequest(VkPrivacy.nativeBannerClassName, "n", null);
    private final AdRequest vkCustom = new AdRequest(VkPrivacy.nativeBannerClassName, "vk-nb-2", null);

    private ArrayList<AdRequest> sources() {
        return new ArrayList<>(Arrays.asList(admobPlain, vkCustom, vk, admobHigh, admobAny));
    }

    @Test
    public void theServerOrderChoosesSourcesAndDropsUnknownCodes() {
        ArrayList<AdRequest> list = sources();
        // Trace: "vk" gives vk, "x" matches nothing, "a-b-h" gives admobHigh, "vk-nb-2" gives
        // vkCustom and "a-b-m" gives admobAny. admobPlain is listed by no code, so it is gone.
        ArrayList<AdRequest> result = AdSourceFilter.filterBanner("[\"vk\",\"x\",\"a-b-h\",\"vk-nb-2\",\"a-b-m\"]", list);
        // The filter works in place and returns the list it was given.
        assertSame(list, result);
        // "a-b-m" has no source of its own: the source set up for any subtype ("n") takes it
        assertEquals(Arrays.asList(vk, admobHigh, vkCustom, admobAny), result);
    }

    @Test
    public void noOrderOrABrokenOneKeepsTheSources() {
        assertEquals(sources(), AdSourceFilter.filterBanner("", sources()));
        // The array is cut short, so parsing fails and the sources come back unchanged.
        assertEquals(sources(), AdSourceFilter.filterInterstitial("[\"a-i-h\"", sources()));
    }
}
