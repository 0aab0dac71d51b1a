/*
 * Builds the rows of a share screen on top of SettingsAdapter, using view types 23 to 28 for the
 * header, summary, detail, note, footer and title rows. customLayoutRes picks each row's layout,
 * createCustomHolder builds a ShareViewHolder that attaches the listeners its type needs, and
 * bindItem fills the views from a ListItem2, reading most text values from its choices array. User
 * actions go back out through the inherited listener as onItemEvent calls. Each call carries the
 * adapter position and a payload: null for taps, a Boolean for the detail edit icons, or the new
 * text for the note.
 */
package adapters;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.kaixin.zouzou.R;

import app.model.ListItem2;

import app.util.LanguageUtils;
import app.util.WorkoutUtils;

import java.util.List;

public class ShareAdapter extends SettingsAdapter<ShareAdapter.ShareViewHolder> {

    public ShareAdapter(Context context, List<ListItem2> data) {
        super(context, data);
    }

    @Override
    public int customLayoutRes(int viewType, int defaultRes) {
        switch (viewType){
            case 23: // header
                return R.layout.item_share_header;
            case 24: // summary
                return R.layout.item_share_summary;
            case 25: // detail
                return R.layout.item_share_detail;
            case 26: // note
                return R.layout.item_share_add_note;
            case 27: // footer
                return R.layout.item_share_footer;
            case 28: // title
                return R.layout.item_share_title;
            default:
                return defaultRes;
        }
    }

    @Override
    public void bindItem(ShareViewHolder holder, ListItem2 item, int position) {
        switch (holder.viewType){
            case 23:
                holder.titleView.setText(item.getDescription());
                holder.valueView.setText(item.getSummary());
                break;
            case 28:{
                // The title row needs exactly four choices, in the order distance, pace, time and
                // calories. Any other length returns without touching the views, so a recycled
                // holder keeps the text it showed before.
                String[] cs = item.getChoices();
                if(cs == null || cs.length != 4){
                    return;
                }
                String language = LanguageUtils.getLanguageCode(holder.distanceView.getContext());
                holder.distanceView.setText(cs[0]);
                holder.paceText.setText(cs[1]);
                holder.timeText.setText(cs[2]);
                // The size is set on every bind, so a reused holder never keeps an earlier 10sp
                // value. A "uk" language code on a screen at most 320 pixels wide gives 10sp;
                // every other case gives 11sp.
                float timeSize = 11;
                if("uk".equals(language) && holder.distanceView.getResources().getDisplayMetrics().widthPixels <=320 ) {
                    timeSize = 10;
                }
                holder.timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, timeSize);
                holder.calorieView.setText(cs[3]);
            }
            break;
            case 24:{
                // Six choices are expected here: distance, distance label, pace, pace label, time
                // and calories.
                String[] cs = item.getChoices();
                if(cs == null || cs.length != 6){
                    return;
                }

                holder.distanceView.setText(cs[0]);
                holder.distanceLabelView.setText(cs[1]);
                holder.paceText.setText(cs[2]);
                holder.paceLabelText.setText(cs[3]);
                holder.timeText.setText(cs[4]);
                holder.calorieView.setText(cs[5]);
            }
            break;
            case 25:{
                String[] cs = item.getChoices();
                // Unlike the summary row, a wrong choice count here only skips the texts; the edit
                // icons and the image below are still updated.
                if(cs != null && cs.length == 6){
                    holder.distanceView.setText(cs[0]);
                    holder.distanceLabelView.setText(cs[1]);
                    holder.paceText.setText(cs[2]);
                    holder.paceLabelText.setText(cs[3]);
                    holder.timeText.setText(cs[4]);
                    holder.calorieView.setText(cs[5]);
                }

                // INVISIBLE rather than GONE keeps the icons' space, so the row layout does not
                // shift when the selection changes.
                if(item.isSelected()){
                    holder.calorieEditIcon.setVisibility(View.VISIBLE);
                    holder.distanceEditIcon.setVisibility(View.VISIBLE);
                }else{
                    holder.calorieEditIcon.setVisibility(View.INVISIBLE);
                    holder.distanceEditIcon.setVisibility(View.INVISIBLE);
                }

                holder.iconView.setImageResource(item.getMinWidth());
            }
            break;
            case 26:
                // Setting the text fires this holder's TextWatcher, so binding a note row also
                // reports the bound text to the listener through afterTextChanged.
                holder.noteEdit.setText(item.getDescription());
                break;
            case 27:
                holder.titleView.setText(item.getDescription());
                // Both arrows show the same image resource, taken from the item's getMinWidth
                // value.
                holder.arrowIcon1.setImageResource(item.getMinWidth());
                holder.arrowIcon2.setImageResource(item.getMinWidth());
                break;
            default:
        }
    }

    @Override
    public ShareViewHolder createCustomHolder(View v, int viewType) {
        return new ShareViewHolder(v, viewType);
    }


    class ShareViewHolder extends ItemViewHolder implements TextWatcher {
        TextView timeText;
        TextView paceText;
        TextView paceLabelText;
        ImageView distanceEditIcon, calorieEditIcon;
        ImageView arrowIcon1, arrowIcon2;
        EditText noteEdit;

        public ShareViewHolder(View itemView, int viewType) {
            super(itemView, viewType);
            timeText = itemView.findViewById(R.id.data_time);
            paceText = itemView.findViewById(R.id.data_pace);
            paceLabelText = itemView.findViewById(R.id.tv_label_pace);
            distanceEditIcon = itemView.findViewById(R.id.iv_edit_distance);
            calorieEditIcon = itemView.findViewById(R.id.iv_edit_cal);
            arrowIcon1 = itemView.findViewById(R.id.iv_arrow_1);
            arrowIcon2 = itemView.findViewById(R.id.iv_arrow_2);
            noteEdit = itemView.findViewById(R.id.et_add_a_note);
            // Each type attaches only its own listeners. Rows of type 24 and 25 pass their four
            // value texts to WorkoutUtils.applyTextViewState with false, and only the detail row
            // makes its two edit icons clickable.
            switch (viewType) {
                case 23:
                    valueView.setOnClickListener(this);
                    break;
                case 25:
                case 24:
                    WorkoutUtils.applyTextViewState(distanceView, false);
                    WorkoutUtils.applyTextViewState(paceText, false);
                    WorkoutUtils.applyTextViewState(timeText, false);
                    WorkoutUtils.applyTextViewState(calorieView, false);
                    if (viewType == 25) {
                        distanceEditIcon.setOnClickListener(this);
                        calorieEditIcon.setOnClickListener(this);
                    }
                    break;
                case 26:
                    noteEdit.addTextChangedListener(this);
                    break;
                case 27:
                    itemView.setOnClickListener(this);
                    break;
                default:
            }
        }

        @Override
        public void onClick(View v) {
            // The base handler always runs first. Events are sent only when a listener is set, and
            // types with no case below send nothing.
            super.onClick(v);
            if (listener != null) {
                switch (getItemViewType()) {
                    case 23:
                        listener.bind(ShareAdapter.this, getAdapterPosition(), null);
                        break;
                    case 27:
                        listener.bind(ShareAdapter.this, getAdapterPosition(), null);
                        break;
                    // Only the distance and calorie icons are registered on this row, so false
                    // means the calorie icon was tapped.
                    case 25:
                        // true when the distance edit icon was tapped
                        listener.bind(ShareAdapter.this, getAdapterPosition(), v == distanceEditIcon);
                        break;
                }
            }
        }

        /**
         * Left empty because only the finished text is reported, from afterTextChanged.
         */
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (listener != null) {
                // Only the note row registers this watcher; the type check keeps any other row
                // from reporting text.
                if (getItemViewType() == 26) {
                    listener.bind(ShareAdapter.this, getAdapterPosition(), s.toString());
                }
            }
        }
    }
}
