package adapters;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.kaixin.zouzou.R;

import app.util.WorkoutUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists resolved apps. Tapping a row saves that app's package through WorkoutUtils.setMusicPlayer
 * and closes the dialog.
 */
public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.AppViewHolder> {

    /**
     * Icon and label are loaded once in the constructor, so binding does no PackageManager work.
     */
    static class AppInfo {
        Drawable icon;
        String label;
        String className;
    }

    Context context = null;
    List<AppInfo> items = null;
    AlertDialog dialog = null;

    /**
     * res must not be null. Its order becomes the row order, and an empty list shows no rows.
     */
    public AppListAdapter(Context context, AlertDialog dialog, List<ResolveInfo> res) {
        this.context = context;
        // The list is sized to res up front because exactly one entry is added per ResolveInfo.
        this.items = new ArrayList<>(res.size());
        this.dialog = dialog;

        PackageManager pm = context.getPackageManager();
        for (ResolveInfo info : res) {
            AppInfo item = new AppInfo();
            // loadIcon and loadLabel query the PackageManager, which can be slow for long lists
            // because all of it runs in the constructor.
            item.icon = info.loadIcon(pm);
            item.label = info.loadLabel(pm).toString();
            // The value stored in className comes from getResolvePackage, and it is what a click
            // passes on.
            item.className = WorkoutUtils.getResolvePackage(info);
            items.add(item);
        }

    }

    @Override
    public void onBindViewHolder(@NonNull AppViewHolder holder, int position) {
        AppInfo item = items.get(position);

        holder.iconView.setImageDrawable(item.icon);
        holder.titleView.setText(item.label);
    }

    @NonNull
    @Override
    public AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_app_info, parent, false);
        return new AppViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class AppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView iconView = null;
        TextView titleView = null;

        public AppViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_icon);
            titleView = itemView.findViewById(R.id.tv_title);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be NO_POSITION (-1) while the list is changing, and
            // items.get(-1) would then throw.
            int idx = getAdapterPosition();
            WorkoutUtils.setMusicPlayer(v.getContext(), items.get(idx).className);

            // The dialog may be null; in that case the choice is still saved but nothing is
            // dismissed.
            if (dialog != null)
                dialog.dismiss();

        }
    }
}
