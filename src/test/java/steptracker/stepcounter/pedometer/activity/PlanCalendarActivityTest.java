package steptracker.stepcounter.pedometer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.kaixin.zouzou.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.FirebaseZipDownloader;

/** The walking plan's calendar: an unpaid user's day opens the offer; its cover pack is downloaded. */
@RunWith(RobolectricTestRunner.class)
public class PlanCalendarActivityTest {

    @Test
    public void aDayOfThePlanOpensTheOfferForAnUnpaidUser() {
        PlanCalendarActivity activity = Robolectric.buildActivity(PlanCalendarActivity.class).setup().get();
        assertFalse(((TextView) activity.findViewById(R.id.tv_title)).getText().toString().isEmpty());
        RecyclerView list = activity.findViewById(R.id.rv_list);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TitleLessContainerActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void theCoverPackIsDownloadedFromStorage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File object = new File(app.getFilesDir(), "firebase-storage/default/res/cover_image.zip");
        object.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(object))) {
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write("1".getBytes());
            zip.closeEntry();
        }
        Robolectric.buildActivity(PlanCalendarActivity.class).setup();
        File cover = FirebaseZipDownloader.getLocalFile(app, "cover_image.zip");
        for (int i = 0; i < 100 && !cover.isFile(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(new FirebaseZipDownloader("res/cover_image.zip", "cover_image.zip", 1).isDownloaded(app));
    }
}
