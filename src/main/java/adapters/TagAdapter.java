/*
 * Renders a horizontal row of selectable tags. Each tag is a map whose title holds a string
 * resource and whose position holds the tag's index. On every bind a row's parent layout is
 * rebuilt with the tag and a trailing spacer, plus a leading spacer on the first row, so every tag
 * sits between spacers. A tap only reports the tag's position to the listener; the highlight moves
 * only when setSelectedPosition is called, which rebuilds every row.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.kaixin.zouzou.R;

import config.ThrottledClickListener;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressWarnings("deprecation")
public class TagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Compared against each tag's position value, not its adapter index.
     */
    private int selected;
    private ArrayList<HashMap<String, Integer>> tags;
    private OnTagSelectedListener listener;

    public TagAdapter(Context context, ArrayList<HashMap<String, Integer>> tags, int defaultSelected, OnTagSelectedListener listener) {
        this.context = context;
        this.tags = tags;
        this.selected = defaultSelected;
        this.listener = listener;
    }

    private View buildSpacer() {
        return LayoutInflater.from(context).inflate(R.layout.item_tag_space, null);
    }

    /**
     * Selected tags get the on background and black font, others the off background and regular
     * font. Below API 23 (M) the context-taking setTextAppearance is used, because the
     * one-argument form does not exist there.
     */
    private View buildTag(final HashMap<String, Integer> tag) {
        View layout = LayoutInflater
                .from(context)
                .inflate(R.layout.item_tag, null);

        final TextView labelView = layout.findViewById(com.airbnb.lottie.R.id.title);
        // The title is uppercased using the default locale.
        labelView.setText(context.getString(tag.get("title")).toUpperCase());
        if (this.selected == tag.get("position")) {
            labelView.setBackgroundResource(R.drawable.shape_tag_on);
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
                labelView.setTextAppearance(context, R.style.TextViewFont_LatoBlack);
            } else {
                labelView.setTextAppearance(R.style.TextViewFont_LatoBlack);
            }

        } else {
            labelView.setBackgroundResource(R.drawable.shape_tag_off);
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
                labelView.setTextAppearance(context, R.style.TextViewFont_LatoRegular);
            } else {
                labelView.setTextAppearance(R.style.TextViewFont_LatoRegular);
            }
        }
        layout.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                int position = tag.get("position");
                listener.onTagSelected(position);
            }
        });
        return layout;

    }

    /**
     * Full refresh, because both the old and the new selected rows must be redrawn.
     */
    public void setSelectedPosition(int position) {
        this.selected = position;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.tags.size();
    }

    @Override
    public int getItemViewType(int position) {
        // All rows share one view type, so any holder can show any tag.
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LinearLayout layout = ((TagViewHolder) holder).getParentLayout();
        layout.removeAllViews();
        // Only the first row adds a leading spacer, so neighbouring tags are separated by one
        // spacer, not two.
        if (position == 0) {
            layout.addView(buildSpacer());
        }
        layout.addView(buildTag(tags.get(position)));
        layout.addView(buildSpacer());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the root's XML layout attributes are not applied.
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_tag_list, null);
        return new TagViewHolder(itemView);
    }

    private static class TagViewHolder extends RecyclerView.ViewHolder {

        private final LinearLayout parentLayout;

        TagViewHolder(View itemView) {
            super(itemView);
            parentLayout = itemView.findViewById(R.id.parent);
        }

        public LinearLayout getParentLayout() {
            return parentLayout;
        }

    }

    public interface OnTagSelectedListener {
        void onTagSelected(int position);
    }

}
