/*
 * Bottom sheet listing the installed music apps found by WorkoutUtils, shown in a RecyclerView
 * through AppListAdapter, which also receives this dialog. onStart makes the window full width at
 * the bottom. Once the window has focus, its height is capped at half the screen.
 */
package app.ui;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.kaixin.zouzou.R;

import adapters.AppListAdapter;
import app.util.WorkoutUtils;

import java.util.List;

public class MusicSelectDialog extends AlertDialog {
    public MusicSelectDialog(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_music_select, null);
        // The app list is queried once, at construction, so apps installed later appear only in a
        // new dialog.
        List<ResolveInfo> appList = WorkoutUtils.queryMusicApps(context, null);
        AppListAdapter adapter = new AppListAdapter(context,this,appList);
        RecyclerView appListView = view.findViewById(R.id.rv_music_list);
        appListView.setAdapter(adapter);
        appListView.setLayoutManager(new LinearLayoutManager(context));
        setView(view);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void onStart() {
        super.onStart();

        Window window = getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
            Drawable drawable = ContextCompat.getDrawable(getContext(), R.color.no_color);
            window.setBackgroundDrawable(drawable);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            Window window = getWindow();
            if (window != null) {
                DisplayMetrics m = getContext().getResources().getDisplayMetrics();
                int contentViewHeight = window.getDecorView().getHeight();
                int maxHeight = m.heightPixels / 2;

                // By the time focus arrives, the decor view has been laid out, so its height is
                // the real one. On a 2000 px screen the cap is 1000, so a 1300 px window shrinks
                // to 1000 while an 800 px window keeps wrapping. The check runs on every focus
                // gain.
                if (contentViewHeight > maxHeight) {
                    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, maxHeight);
                }

            }
        }
    }
}
