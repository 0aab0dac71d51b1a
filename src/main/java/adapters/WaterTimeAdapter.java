/*
 * Shows a fixed pair of rows, start and end, for a time range packed into a single long baseTime.
 * StepUtils.decodeTimeRange unpacks it on each bind. The constructor picks one text size that fits
 * the wider of two sample times into 123dp, and every row reuses that size. Row taps go to the
 * AppBinder along with the position and the tapped view.
 */
package adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.kaixin.zouzou.R;

import app.util.StepUtils;
import app.util.ViewHelper;

import app.view.DensityUtils;

public class WaterTimeAdapter extends RecyclerView.Adapter<WaterTimeAdapter.WaterTimeViewHolder> {
    private AppBinder listener;
    private Context context;
    private float textSize;
    private long baseTime;

    /**
     * This scratch array is handed to decodeTimeRange on every bind instead of allocating a new
     * one each time.
     */
    private int[] times = new int[2];

    class WaterTimeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView titleText;
        private TextView timeText;

        public WaterTimeViewHolder(View itemView) {
            super(itemView);
            this.titleText = (TextView) itemView.findViewById(R.id.tv_title);
            this.timeText = (TextView) itemView.findViewById(R.id.tv_time);
            itemView.setOnClickListener(this);
        }

        public void onClick(View view) {
            if (WaterTimeAdapter.this.listener != null) {
                WaterTimeAdapter.this.listener.bind(WaterTimeAdapter.this, getAdapterPosition(), view);
            }
        }
    }

    public WaterTimeAdapter(Context context, long baseTime) {
        this.context = context;
        this.baseTime = baseTime;
        // The sample values 900 and 2100 are formatted and the longer result is kept, with ties
        // going to the second. Sizing for the widest string keeps both rows at the same size.
        String timeStr1 = StepUtils.formatTime(context, 900);
        String timeStr2 = StepUtils.formatTime(this.context, 21 * 100);
        if (timeStr1.length() <= timeStr2.length()) {
            timeStr1 = timeStr2;
        }
        TextView textView = new TextView(context);
        textView.setText(timeStr1);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        textView.setTypeface(Typeface.create(context.getString(R.string.roboto_medium), Typeface.NORMAL));
        // A throwaway TextView at 20sp is auto-sized to fit 123dp, and its final size in pixels is
        // stored. If that size is not positive, 20sp converted to pixels is used instead.
        ViewHelper.shrinkTextToWidth(textView, DensityUtils.dpToPx(context, 123.0F));
        this.textSize = textView.getTextSize();
        if (this.textSize <= 0.0f) {
            this.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20.0f, context.getResources().getDisplayMetrics());
        }
    }

    public void onBindViewHolder(WaterTimeViewHolder holder, int position) {

        int[] range = StepUtils.decodeTimeRange(baseTime, this.times);
        int start = range[0];
        int end = range[1];
        // The unit is pixels, so the stored pixel size is applied as is, with no
        // second scaling.
        holder.timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);
        // Position 0 always shows the start time and every other position shows the end time.
        if (position == 0) {
            holder.titleText.setText(R.string.start);
            holder.timeText.setText(StepUtils.formatTime(this.context, start));
            return;
        }
        holder.titleText.setText(R.string.end);
        holder.timeText.setText(StepUtils.formatTime(this.context, end));
    }

    public WaterTimeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.item_water_time, parent, false);
        return new WaterTimeViewHolder(view);
    }

    public void setListener(AppBinder listener) {
        this.listener = listener;
    }

    public void setBaseTime(long baseTime) {
        // Only stores the value. The displayed times change only when the rows are bound again, so
        // the caller has to trigger a refresh.
        this.baseTime = baseTime;
    }


    public int getItemCount() {
        // The row count is fixed at two and does not depend on baseTime.
        return 2;
    }
}
