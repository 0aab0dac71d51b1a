package fragment;

import android.view.ViewGroup;

import com.kaixin.zouzou.R;
import com.tencent.shadow.core.runtime.ShadowActivity;

import app.exercise.BaseExerciseActivity;
import app.exercise.RestFragment;
import app.workout4.RestBannerAdManager;

/**
 * The rest page of a daily workout: the rest page on the daily or plan background, with the rest
 * banner ad below it while the page is visible.
 */
public class DailyRestFragment extends RestFragment implements RestBannerAdManager.BannerListener {
    protected ViewGroup adContainer;

    @Override
    public void initViews() {
        super.initViews();
        adContainer = (ViewGroup) findViewByIdSafe(R.id.rest_ad_container);
    }

    @Override
    protected int getBackgroundRes() {
        return "type_from_daily".equals(BaseExerciseActivity.info.getFromType()) ? R.drawable.bg_daily : R.drawable.plan_bg;
    }

    @Override
    public void bindData() {
        super.bindData();
        RestBannerAdManager.getInstance().setListener(this);
        showBanner();
    }

    @Override
    public void onResume() {
        super.onResume();
        RestBannerAdManager.getInstance().onRestPageVisible((ShadowActivity) getActivity());
        showBanner();
    }

    @Override
    public void onPause() {
        super.onPause();
        RestBannerAdManager.getInstance().onRestPageHidden((ShadowActivity) getActivity());
    }

    @Override
    public void onDestroyView() {
        RestBannerAdManager.getInstance().setListener(null);
        super.onDestroyView();
    }

    /** A banner loaded while the page shows goes in at once. */
    @Override
    public void onBannerReady() {
        showBanner();
    }

    private void showBanner() {
        if (getActivity() instanceof ShadowActivity) {
            RestBannerAdManager.getInstance().showBanner((ShadowActivity) getActivity(), adContainer);
        }
    }
}
