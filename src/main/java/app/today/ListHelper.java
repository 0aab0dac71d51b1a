/*
 * Removes ListItem2 entries by their max-width value, resets two kinds of kept entries, and stores
 * the filtered list so that later clicks on it can open one of two web documents. deal must run
 * before showPT, because showPT indexes the stored list by click position. The class also builds a
 * one-record TrainingRecord list, trims a tab list to its first fragment, and shows a toast before
 * finishing an activity.
 */
package app.today;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tencent.shadow.core.runtime.UriConverter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.model.ListItem2;
import app.model.TrainingRecord;

public class ListHelper {

    /**
     * Set only by deal to the caller's own list object, so later changes the caller makes to that
     * list are seen by showPT.
     */
    private static List<ListItem2> xList;

    // Drops unwanted entries, adjusts entries 23 and 19, and remembers the resulting list
    public static void deal(List<ListItem2> arrayList) {
        if (arrayList == null) return;
        Iterator<ListItem2> iterator = arrayList.iterator();
        // Removal goes through the iterator so the list can shrink while it is being walked;
        // calling arrayList.remove inside this loop would throw ConcurrentModificationException on
        // an ArrayList.
        while (iterator.hasNext()) {
            ListItem2 x = iterator.next();
            if (x.getMaxWidth() == 95) {
                iterator.remove();
            } else if (x.getMaxWidth() == 24) {
                iterator.remove();
            } else if (x.getMaxWidth() == 31) {
                iterator.remove();
            } else if (x.getMaxWidth() == 70) {
                iterator.remove();
            } else if (x.getMaxWidth() == 22) {
                iterator.remove();
            } else if (x.getMaxWidth() == 16) {
                iterator.remove();
            } else if (x.getMaxWidth() == 17) {
                iterator.remove();
            } else if (x.getMaxWidth() == 97) {
                iterator.remove();
            } else if (x.getMaxWidth() == 23) {
                Log.e("XYZ-23", "object=" + new Gson().toJson(x));
                x.setMinWidth(0);
                x.setDescription("用户协议");
            } else if (x.getMaxWidth() == 19) {
                Log.e("XYZ-19", "object=" + new Gson().toJson(x));
                x.setMinWidth(0);
            }
        }
        xList = arrayList;
    }

    // Opens a document for entries 23 and 19; returns whether the click was handled
    public static boolean showPT(View view, int position) {
        Log.e("XYZ", "position=" + position);
        // Position indexes the filtered list, not the original one; if deal never stored a list
        // this throws NullPointerException, and a position past its end throws
        // IndexOutOfBoundsException.
        ListItem2 x = xList.get(position);
        if (x.getMaxWidth() == 23) {
            Log.e("XYZ", "object=" + new Gson().toJson(x));
            Intent intent = new Intent("android.intent.action.VIEW", UriConverter.parse("https://docs.example/doc/p/document-a"));
            // Needed because the view's context may not be an Activity, and starting an activity
            // from such a context requires a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            view.getContext().startActivity(intent);
            return true;
        } else if (x.getMaxWidth() == 19) {
            Log.e("XYZ", "object=" + new Gson().toJson(x));
            Intent intent = new Intent("android.intent.action.VIEW", UriConverter.parse("https://docs.example/doc/p/document-b"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            view.getContext().startActivity(intent);
            return true;
        }
        return false;
    }

    /**
     * Each call returns a new list holding one record created from 1, 1, 1.
     */
    public static ArrayList<TrainingRecord> getEList() {
        ArrayList<TrainingRecord> list = new ArrayList<>();
        list.add(TrainingRecord.create(1, 1, 1));
        return list;
    }

    // Keeps only the first tab
    public static void dealTab(ArrayList<BaseTabFragment> arrayList) {
        if (arrayList == null) return;
        Log.e("XYZ", "" + arrayList.size());
        // Lists of zero or one tab are left as they are; for example, three tabs become only the
        // first.
        if (arrayList.size() > 1) {
            BaseTabFragment g = arrayList.get(0);
            arrayList.clear();
            arrayList.add(g);
        }
    }

    public static void showToast(Activity activity) {
        Toast.makeText(activity, "反馈成功!", Toast.LENGTH_SHORT).show();
        activity.finish();
    }
}
