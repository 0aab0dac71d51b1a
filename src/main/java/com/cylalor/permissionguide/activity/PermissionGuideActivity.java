/*
 * Shows a permission guide for the pending AutoStartResult taken from
 * PermissionManager.fallbackItem, or finishes at once when there is none. The guide's category is
 * used as a layout id and inflated into a ViewStub. The screen is then filled according to that
 * layout: label text, a swipeable list of steps read from cached guide data, or three fixed text
 * steps when that list is empty. The setup button starts guide.intent. When that start fails, the
 * failure is reported, a don't-show flag is stored, a local broadcast is sent and the activity
 * finishes; for type 2 a vendor settings page is tried first. The fields guide, viewPager,
 * setupClicked and layoutRes are set in onCreate and read later by onStart, onResume and the click
 * handlers. Every event is reported under "PGuide" with the key vendor_type_tag.
 */
package com.cylalor.permissionguide.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import autostart.HuaweiAutoStart;
import autostart.VivoAutoStart;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tencent.shadow.core.runtime.ShadowActivity;

import app.permission.AutoStartCategory;
import app.permission.PermissionManager;
import app.permission.ResourceIds;
import app.permission.Strings;
import app.permission.ViewIds;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

import app.result.AutoStartResult;

import org.json.JSONObject;

import pager.GuideAdapter;
import pager.GuideItem;
import pager.GuidePage;
import pager.PageFactory;

import app.guide.EventReporter;
import app.guide.GuideDownloader;
import app.guide.PermSpCache;
import app.guide.PermissionUtils;

/**
 * Activity displaying feature permission guide with binding UI component [ViewPager]
 */
public class PermissionGuideActivity extends ShadowActivity {

    /**
     * Stays null for every layout except the resource guide, and both onResume and
     * handleSetupResult treat null as "no paged layout".
     */
    ViewPager viewPager = null;
    /**
     * Copied from PermissionManager in onCreate; its type, intent, vendor, tag and skipIfEmpty
     * fields drive the rest of the class.
     */
    AutoStartResult guide;
    /**
     * Set only when setup is tapped; onResume uses it to close the non-paged layouts once the user
     * returns.
     */
    boolean setupClicked = false;

    /**
     * -1 until onCreate copies guide.category; onStart compares it with resourceGuide to pick the
     * event label.
     */
    private int layoutRes = -1;
    /**
     * Copied from guide.type only for the resource layout, before loadGuideItems passes it to the
     * downloader.
     */
    private int guideType;

    /**
     * Reads the guide JSON for this cache directory, target name and guideType, then lets
     * parseGuideSteps append the steps to a fresh list; the list may come back empty, which
     * onCreate handles separately.
     */
    private List<GuideItem> loadGuideItems(File cachePath, String targetName) {
        List<GuideItem> items = new ArrayList<>();
        JSONObject obj = GuideDownloader.getInstance().readGuideInfo(cachePath, targetName, guideType);
        GuideDownloader.getInstance().parseGuideSteps(obj, items, cachePath, targetName, guideType);
        return items;
    }

    /**
     * Only type 2 (autostart) with a Huawei or Vivo checker is handled. It returns true for those
     * vendors only when the intent can be resolved and is started. A requestCode of -1 means
     * startActivity; any other value means startActivityForResult. Exceptions are swallowed and
     * give false.
     */
    private boolean tryOpenVendorSettings(ShadowActivity activity, AutoStartResult guide, int requestCode) {
        try {
            // 自启动引导：针对部分厂商直接打开对应的系统设置页
            if (guide.type == 2) {
                // The autostart checker is looked up again in the else-if, so each branch makes
                // its own call.
                if (PermissionUtils.getAutostartChecker(activity) instanceof HuaweiAutoStart) {
                    Intent intent = new Intent();
                    intent.setClassName("com.android.settings", "com.android.settings.Settings$AppAndNotificationDashboardActivity");
                    // Checking resolution first turns a missing settings screen into a false
                    // result instead of a failed start.
                    if (PermissionUtils.canResolveIntent(activity, intent)) {
                        if (requestCode == -1) activity.startActivity(intent);
                        else activity.startActivityForResult(intent, requestCode);
                        return true;
                    }
                } else if (PermissionUtils.getAutostartChecker(activity) instanceof VivoAutoStart) {
                    Intent intent = new Intent();
                    intent.setClassName("com.vivo.permissionmanager",
                            "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity");
                    // The Vivo screen receives this app's package name under the "packagename"
                    // extra.
                    intent.putExtra("packagename", activity.getApplication().getPackageName());
                    if (PermissionUtils.canResolveIntent(activity, intent)) {
                        if (requestCode == -1) activity.startActivity(intent);
                        else activity.startActivityForResult(intent, requestCode);
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Binds the items to a GuideAdapter, with the factory creating a new GuidePage on each call.
     * It links the circle indicator to the same pager and wires the prev and next buttons. Button
     * and spacer visibility is then kept in step with the current page.
     */
    private void setupPages(View vw, List<GuideItem> items) {
        viewPager = (ViewPager) vw.findViewById(ViewIds.viewPager);
        GuideAdapter<GuidePage> adapter = new GuideAdapter(viewPager);
        CircleIndicator indicator = vw.findViewById(ViewIds.indicator);
        adapter.bind(items, new PageFactory<GuidePage>() {
            @Override
            public GuidePage create() {
                return new GuidePage();
            }
        });
        indicator.setViewPager(viewPager);
        final View btnSetup = vw.findViewById(ViewIds.btnSetup);
        final View btnPrev = vw.findViewById(ViewIds.btnPrev);
        final View btnNext = vw.findViewById(ViewIds.btnNext);

        final Space spaceStart = vw.findViewById(ViewIds.spaceStart);
        final Space spaceEnd = vw.findViewById(ViewIds.spaceEnd);
        btnPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int page = viewPager.getCurrentItem();
                // The page > 0 guard keeps prev from moving below the first page.
                if (page > 0) viewPager.setCurrentItem(page - 1);
            }
        });
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int page = viewPager.getCurrentItem();
                // Uses the number of guide items, so every page can be reached regardless of how
                // many views the ViewPager keeps attached.
                if (page < items.size() - 1) viewPager.setCurrentItem(page + 1);
            }
        });
        // The page listener below runs only on a page change, so the single-page state is applied
        // here. With more items, the layout's own visibility holds until the first change.
        if (items.size() == 1) {
            btnPrev.setVisibility(View.GONE);
            btnNext.setVisibility(View.GONE);
            btnSetup.setVisibility(View.VISIBLE);
            spaceStart.setVisibility(View.VISIBLE);
            spaceEnd.setVisibility(View.VISIBLE);
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The same item-count rule as the next button decides which page counts as last.
                int pages = items.size();
                // With 3 pages, position 0 hides prev and shows next. Position 1 shows prev, hides
                // spaceEnd and shows next. Position 2 shows setup and hides next.
                if (pages > 1) {
                    if (position == 0) {
                        btnPrev.setVisibility(View.GONE);
                        spaceStart.setVisibility(View.VISIBLE);
                        spaceEnd.setVisibility(View.VISIBLE);
                    } else {
                        btnPrev.setVisibility(View.VISIBLE);
                        spaceStart.setVisibility(View.VISIBLE);
                        spaceEnd.setVisibility(View.GONE);
                    }
                    if (position == pages - 1) {
                        btnSetup.setVisibility(View.VISIBLE);
                        btnNext.setVisibility(View.GONE);
                    } else {
                        btnSetup.setVisibility(View.GONE);
                        btnNext.setVisibility(View.VISIBLE);
                    }
                } else {
                    btnPrev.setVisibility(View.GONE);
                    btnNext.setVisibility(View.GONE);
                    btnSetup.setVisibility(View.VISIBLE);
                    spaceStart.setVisibility(View.VISIBLE);
                    spaceEnd.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Runs after starting guide.intent threw. Type 2 first tries the vendor settings page and
     * reports, stores the autostart don't-show key and broadcasts only if that also fails. Type 1
     * always reports, stores the protect key and broadcasts. Any other type does none of this. The
     * activity finishes in every case, even after a vendor page opens.
     */
    private void handleOpenFailure() {
        if (2 == guide.type) {
            if (!tryOpenVendorSettings(this, guide, -1)) {
                // The last text argument identifies the device as brand, model and OS release.
                EventReporter.getInstance().reportEvent(PermissionGuideActivity.this,
                        "\u5f15\u5bfc\u8df3\u8f6c\u8bbe\u7f6e\u5931\u8d25", "\u81ea\u542f",
                        Build.BRAND + " " + Build.MODEL + " - " + Build.VERSION.RELEASE, null);
                PermSpCache.getOrPutInt(PermissionGuideActivity.this, "key_perm_dont_show_autostart", 1, 0);
                Log.e("test-", ": 错误自启动");

                // LocalBroadcastManager delivers only to receivers registered with it in this
                // process.
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("ACTION_BROADCAST_PERM_GUIDE_START_EXCEPTION"));
            }
        } else if (1 == guide.type) {
            EventReporter.getInstance().reportEvent(PermissionGuideActivity.this,
                    "\u5f15\u5bfc\u8df3\u8f6c\u8bbe\u7f6e\u5931\u8d25", "\u540e\u53f0",
                    Build.BRAND + " " + Build.MODEL + " - " + Build.VERSION.RELEASE, null);
            PermSpCache.getOrPutInt(PermissionGuideActivity.this, "key_perm_dont_show_protect", 1, 0);
            Log.e("test-", ": 错误后台");
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("ACTION_BROADCAST_PERM_GUIDE_START_EXCEPTION"));
        }
        finish();
    }

    public static void lockPortrait(ShadowActivity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * With true, it starts guide.intent and reports setup-success. If the start throws, it reports
     * setup-failed and the exception class name, then hands over to handleOpenFailure. In either
     * case, when a pager exists, it returns to page 0 without animation after 350 ms. With false,
     * it only finishes.
     */
    private void handleSetupResult(boolean setupSelected) {
        if (setupSelected) {
            try {
                startActivity(guide.intent);
                if (guide != null) {
                    EventReporter.getInstance().reportEvent(this, "PGuide", guide.vendor + "_" + guide.type + "_" + guide.tag, "setup-success", null);
                }
            } catch (Exception e) {
                e.printStackTrace();
                EventReporter.getInstance().reportEvent(this, "PGuide", guide.vendor + "_" + guide.type + "_" + guide.tag, "setup-failed", null);
                EventReporter.getInstance().reportEvent(this, "PGuide", guide.vendor + "_" + guide.type + "_" + guide.tag, "exception-" + e.getClass().getName(), null);
                handleOpenFailure();
            }
            // 稍后回到第一页
            ViewGroup vg = viewPager;
            if (null != vg) vg.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (viewPager != null) viewPager.setCurrentItem(0, false);
                }
            }, 350);
        } else {
            finish();
        }
    }

    /**
     * Returns its argument unchanged.
     */
    private String passThrough(String content) {
        return content;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Portrait is forced only on screens that are not large and below Android O.
        if(!PermissionUtils.isLargeScreen(this) && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            lockPortrait(this);
        }

        // The navigation bar color is set only from Android Q on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            getWindow().setNavigationBarColor(getColor(ResourceIds.resourceId));
        }
        guide = PermissionManager.getInstance().fallbackItem;
        if (guide != null) {
            layoutRes = guide.category;
            // A category of -1 skips all layout work; the activity stays open with no content
            // view.
            if (layoutRes != -1) {
                setContentView(AutoStartCategory.container);
                ViewStub stub = (ViewStub) findViewById(ViewIds.stubContent);
                stub.setLayoutResource(layoutRes);
                View vw = stub.inflate();

                // clickListener is a field initializer, so it already exists when onCreate runs;
                // findViewById on the activity finds these buttons inside the inflated stub.
                findViewById(ViewIds.btnSetup).setOnClickListener(clickListener);
                findViewById(ViewIds.btnClose).setOnClickListener(clickListener);
                if (layoutRes == AutoStartCategory.descGuide) {
                    TextView desc = (TextView) vw.findViewById(ViewIds.tvDescGuide);
                    // The format argument inserts the configured app label into the description
                    // string.
                    desc.setText(getString(Strings.descGuideText, new Object[]{PermissionManager.getInstance().config.label}));
                } else if (layoutRes == AutoStartCategory.detailGuide) {
                    TextView desc = (TextView) vw.findViewById(ViewIds.tvDetailGuide);
                    desc.setText(getString(Strings.detailGuideText, new Object[]{PermissionManager.getInstance().config.label}));
                } else if (layoutRes == AutoStartCategory.simpleGuide) {
                    // 只显示应用名和图标
                } else if (layoutRes == AutoStartCategory.resourceGuide) {
                    // guideType must be set before loadGuideItems, which passes it to the
                    // downloader.
                    guideType = guide.type;
                    List<GuideItem> items = loadGuideItems(new File(PermissionManager.getInstance().cachePath), PermissionManager.getInstance().getTargetName());
                    if (items.size() == 0) {
                        // When skipIfEmpty is false, an empty guide goes straight to the setup
                        // intent. viewPager is still null here, so no page reset is scheduled.
                        if (!guide.skipIfEmpty) {
                            handleSetupResult(true);
                            finish();
                            return;
                        }
                        LinearLayout guideLayout = vw.findViewById(ViewIds.layoutNoPages);
                        guideLayout.setVisibility(View.VISIBLE);
                        // Assigning the hidden pager makes viewPager non-null, so onResume will
                        // not close this screen after setup, and handleSetupResult will schedule a
                        // reset of this hidden pager.
                        viewPager = vw.findViewById(ViewIds.viewPager);
                        viewPager.setVisibility(View.GONE);

                        TextView txtStep1 = (TextView) vw.findViewById(ViewIds.tvStep1);
                        TextView txtStep2 = (TextView) vw.findViewById(ViewIds.tvStep2);
                        TextView txtStep3 = (TextView) vw.findViewById(ViewIds.tvStep3);

                        // The two extra arguments wrap the highlighted words in a colored bold
                        // font tag; step 2 also receives the app label.
                        String step1Html = getResources().getString(Strings.guideStep1, "<font color = \"#FFAC00\"><b>","</b></font>");
                        String step2Html = getResources().getString(Strings.guideStep2, "<font color = \"#FFAC00\"><b>","</b></font>", PermissionManager.getInstance().config.label);
                        String step3Html = getResources().getString(Strings.guideStep3, "<font color = \"#FFAC00\"><b>","</b></font>");

                        // The fromHtml overload with a mode flag exists only from Android N, so
                        // older releases use the single-argument form.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            txtStep1.setText(Html.fromHtml(passThrough(step1Html), Html.FROM_HTML_MODE_LEGACY));
                            txtStep2.setText(Html.fromHtml(passThrough(step2Html), Html.FROM_HTML_MODE_LEGACY));
                            txtStep3.setText(Html.fromHtml(passThrough(step3Html), Html.FROM_HTML_MODE_LEGACY));
                        } else {
                            txtStep1.setText(Html.fromHtml(passThrough(step1Html)));
                            txtStep2.setText(Html.fromHtml(passThrough(step2Html)));
                            txtStep3.setText(Html.fromHtml(passThrough(step3Html)));
                        }

                        // In the no-pages layout, the view with the next-button id is hidden and
                        // the setup button is shown with its own text.
                        TextView cancel = vw.findViewById(ViewIds.btnNext);
                        cancel.setVisibility(View.GONE);
                        TextView btnOk = vw.findViewById(ViewIds.btnSetup);
                        btnOk.setVisibility(View.VISIBLE);
                        btnOk.setText(Strings.btnSetupText);
                        // Returning here skips the app name and icon set at the end of onCreate.
                        return;
                    }
                    setupPages(vw, items);
                    return;
                } else {
                    return;
                }
                // Reached only for the description, detail and simple layouts; the resource layout
                // and unknown layouts return earlier.
                TextView appName = (TextView) vw.findViewById(ViewIds.tvAppName);
                appName.setText(PermissionManager.getInstance().config.label);

                ImageView icon = (ImageView) vw.findViewById(ViewIds.ivAppIcon);
                icon.setImageResource(PermissionManager.getInstance().config.icon);
            }
        } else finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After setup opens another screen, coming back closes the non-paged layouts, while paged
        // guides stay open.
        if (viewPager == null && setupClicked) finish();
    }

    @Override
    public void onStart() {
        super.onStart();
        // One of two labels, depending on whether the resource layout is in use; the open event
        // fires on every onStart, so each return to the foreground counts again.
        String category = layoutRes == AutoStartCategory.resourceGuide ? "资源" : "内置";
        if (guide != null) {
            EventReporter.getInstance().reportEvent(this, "PGuide", guide.vendor + "_" + guide.type + "_" + guide.tag, "open-" + category, null);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Shared by the setup and close buttons; prev and next have their own listeners in setupPages.
     */
    private View.OnClickListener clickListener = new ButtonClickListener();

    class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            boolean setupSelected = false;
            // setupClicked is set before handleSetupResult so that onResume sees it when the
            // started screen returns. Views with any other id are ignored.
            if (v.getId() == ViewIds.btnSetup) {
                setupSelected = true;
                if (guide != null) {
                    EventReporter.getInstance().reportEvent(PermissionGuideActivity.this, "PGuide", guide.vendor + "_" + guide.type + "_" + guide.tag, "setup", null);
                }
                PermissionGuideActivity.this.setupClicked = true;
                handleSetupResult(setupSelected);
            } else if (v.getId() == ViewIds.btnClose) {
                if (guide != null) {
                    EventReporter.getInstance().reportEvent(PermissionGuideActivity.this, "PGuide", guide.vendor + "_" + guide.type + "_" + guide.tag, "close", null);
                }
                // setupSelected is still false here, so handleSetupResult just finishes.
                handleSetupResult(setupSelected);
            }
        }
    }
}
