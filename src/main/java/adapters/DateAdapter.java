/*
 * Shows a horizontally scrollable run of days as a RecyclerView list. Each row is one calendar day
 * counted from startDate, with its day-of-month number and either a short weekday name or the
 * "today" string. Rows are coloured for the selected day, for days after the stored today, and for
 * other days. setSelectedDate refreshes only the old and new rows and then reports the change to
 * an optional DateSelectListener.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.DateUtils;

import com.kaixin.zouzou.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateAdapter extends RecyclerView.Adapter<DateAdapter.DateViewHolder> {

    private Context context;
    private DateSelectListener selectListener;
    /**
     * startDate is position 0. Each later position is one calendar day after it, so every row
     * carries the time of day at which init ran.
     */
    private Date startDate, endDate;
    private Date selectedDate;
    private SimpleDateFormat dateFormat;
    /**
     * Used only to decide whether an unselected row is a future day. setToday can replace it,
     * which does not affect the "today" label.
     */
    private Date today;

    public interface DateSelectListener {
        void onSelectionChanged(Date oldDate, Date newDate);
    }

    public static class DateViewHolder extends RecyclerView.ViewHolder {
        public TextView valueText, abbrText;

        public DateViewHolder(View itemview) {
            super(itemview);

            valueText = itemview.findViewById(R.id.value_text);
            abbrText = itemview.findViewById(R.id.abbr_text);
        }

    }

    public DateAdapter(Context context) {
        init(context);
    }

    /**
     * Builds a range about two years wide, from one year before now to one year after. The
     * selection and today both start at the current instant.
     */
    private void init(Context context) {

        // range covers one year back and one year ahead of now
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, 1);
        Date endDate = calendar.getTime();
        calendar.add(Calendar.YEAR, -2);
        Date startDate = calendar.getTime();

        this.context = context;
        this.startDate = startDate;
        this.endDate = endDate;
        this.selectedDate = new Date();
        this.today = new Date();
        // The pattern "E" gives the abbreviated weekday name in the locale of the context's
        // configuration.
        dateFormat = new SimpleDateFormat("E", context.getResources().getConfiguration().locale);
    }

    public Date getSelectedDate() {
        return selectedDate;
    }

    @Override
    public DateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.date_item, parent, false);

        return new DateViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(DateViewHolder viewHolder, int position) {
        // Recomputes the row's date from startDate on every bind instead of caching it, so a
        // changed startDate shows up after the caller notifies the adapter.
        Calendar currentCalendar = Calendar.getInstance();
        currentCalendar.setTime(startDate);
        currentCalendar.add(Calendar.DATE, position);

        viewHolder.valueText.setText(currentCalendar.get(Calendar.DAY_OF_MONTH)+"");

        // The label compares against a fresh current time, not the today field.
        if (DateUtils.isSameDay(currentCalendar.getTime(), Calendar.getInstance().getTime())) {
            viewHolder.abbrText.setText(context.getResources().getString(R.string.today));
        } else {
            viewHolder.abbrText.setText(dateFormat.format(currentCalendar.getTime()));
        }


        Calendar calendarSelected = Calendar.getInstance();
        calendarSelected.setTime(selectedDate);
        // The selected colour wins over the future/past colouring.
        if (DateUtils.isSameDay(currentCalendar.getTime(), calendarSelected.getTime())) {
            viewHolder.valueText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            viewHolder.abbrText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        } else {
            // after() compares full instants. A later calendar day always counts as future, while
            // today's own row depends on whether its stored time of day is after the today field.
            if (currentCalendar.getTime().after(today)) {
                viewHolder.valueText.setTextColor(context.getResources().getColor(R.color.gray_d6));
                viewHolder.abbrText.setTextColor(context.getResources().getColor(R.color.gray_d6));
            } else {
                viewHolder.valueText.setTextColor(context.getResources().getColor(R.color.gray_6d));
                viewHolder.abbrText.setTextColor(context.getResources().getColor(R.color.gray_6d));
            }
        }
    }

    @Override
    public int getItemCount() {
        // Adds one so that both endpoints are rows. For example, a gap of 730 days gives 731 rows.
        return DateUtils.daysBetweenDates(startDate, endDate) + 1;
    }

    /**
     * Uses the same offset arithmetic as onBindViewHolder, so it returns the exact date shown at
     * that position.
     */
    public Date getDateAt(int position) {
        Calendar currentCalendar = Calendar.getInstance();
        currentCalendar.setTime(startDate);
        currentCalendar.add(Calendar.DATE, position);
        return currentCalendar.getTime();
    }

    /**
     * Neither range setter calls a notify method, so the caller must refresh the list after
     * changing the range.
     */
    public void setStartDate(Date date) {
        this.startDate = date;
    }

    public void setEndDate(Date date) {
        this.endDate = date;
    }

    public void setToday(Date date) {
        this.today = date;
    }

    public void setSelectListener(DateSelectListener listener) {
        this.selectListener = listener;
    }

    /**
     * Gives the position of a date by counting days from startDate. setSelectedDate relies on this
     * to find the rows to redraw.
     */
    public int getDayIndex(Date date) {
        return DateUtils.daysBetweenDates(startDate, date);
    }

    public void setSelectedDate(Date selectedDate) {
        // Re-selecting the same calendar day does nothing and fires no callback, even if the time
        // of day differs.
        if (!DateUtils.isSameDay(this.selectedDate, selectedDate)) {
            Date oldDate = this.selectedDate;
            // The old index must be computed before the field is overwritten.
            int oldIndex = getDayIndex(oldDate);
            this.selectedDate = selectedDate;
            notifyItemChanged(oldIndex);
            int currentIndex = getDayIndex(this.selectedDate);
            notifyItemChanged(currentIndex);
            // The listener is told only after both rows have been marked changed.
            if (selectListener != null) {
                selectListener.onSelectionChanged(oldDate, this.selectedDate);
            }
        }
    }
}
