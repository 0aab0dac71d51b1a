package app.guide;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import autostart.NoOpAutoStart;
import autostart.XiaomiAutoStart;

/** The auto-start guide picks the phone maker's settings pages. */
@RunWith(RobolectricTestRunner.class)
public class PermissionUtilsTest {

    private Class<?> checkerFor(String manufacturer, String brand) {
        ShadowBuild.setManufacturer(manufacturer);
        ShadowBuild.setBrand(brand);
        Application app = RuntimeEnvironment.getApplication();
        return PermissionUtils.getAutostartChecker(app).getClass();
    }

    @Test
    public void theMakerChoosesTheGuide() {
        assertEquals(XiaomiAutoStart.class, checkerFor("Xiaomi", "Redmi"));
        assertEquals(XiaomiAutoStart.class, checkerFor("unknown", "XIAOMI"));
        // a realme phone without a ColorOS version is not confirmed as one
        assertEquals(NoOpAutoStart.class, checkerFor("realme", "realme"));
        assertEquals(NoOpAutoStart.class, checkerFor("Google", "google"));
    }
}
