/*
 * Shows a horizontally scrolling strip of dates from a DateAdapter and keeps the selected date
 * near the middle. When scrolling comes to rest, snapToCenter picks the middle fully visible item,
 * capped at maxDate's position, selects it and scrolls it into place. A tap selects the tapped
 * date unless it is after maxDate. scrollToCenter detaches the scroll listener while it jumps and
 * reattaches it after. The public setters forward ranges, the cap date and the selection to the
 * adapter, which owns the dates.
 */
package steptracker.stepcounter.pedometer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.kaixin.zouzou.R;

import adapters.DateAdapter;

import app.util.DensityUtil;

import java.util.Date;

import app.ui3.RecyclerClickSupport;

public class HorizontalDatePicker extends LinearLayout {

    private RecyclerView recyclerView;
    private RecyclerView.OnScrollListener scrollListener;
    /**
     * Latest date that a tap or snap can select; defaults to the moment the view was built.
     */
    private Date maxDate = new Date();

    public HorizontalDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * 滚动到指定位置
     *
     * @param recyclerView The RecyclerView
     * @param pos          The position to scroll to.
     */
    private void scrollToCenter(RecyclerView recyclerView, int pos) {
        LinearLayoutManager l = (LinearLayoutManager) recyclerView.getLayoutManager();
        // The item is placed 125 dp from the list's start edge, half of a fixed 250 dp, e.g. 375
        // px at density 3.
        int center = DensityUtil.dpToPxInt(getContext(), 250);
        // The listener is off for the jump and back on after it, so it is attached once on return.
        this.recyclerView.removeOnScrollListener(scrollListener);
        l.scrollToPositionWithOffset(pos, center / 2);
        this.recyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * 滚动到中间
     *
     * @param recyclerView The RecyclerView
     */
    private void snapToCenter(RecyclerView recyclerView) {
        LinearLayoutManager l = (LinearLayoutManager) recyclerView.getLayoutManager();
        DateAdapter dateAdapter = (DateAdapter) recyclerView.getAdapter();

        int first = l.findFirstCompletelyVisibleItemPosition();
        int end = l.findLastCompletelyVisibleItemPosition();
        Log.e("HorizontalDatePicker", "First:" + first + "Last:" + end);
        // An odd span is rounded down to even, e.g. first 3 and last 8 give span 4 and center 5;
        // first 3 and last 9 give center 6.
        int len = end - first;
        if ((len & 1) != 0) {
            len--;
        }
        int center = len / 2 + first;
        int todayPos = dateAdapter.getDayIndex(maxDate);
        // Snapping never lands after maxDate's position.
        if (center > todayPos) {
            center = todayPos;
        }

        scrollToCenter(recyclerView, center);

        Log.e("HorizontalDatePicker", "NewCenter:" + center);
        // The snapped item becomes the selection, so scrolling alone changes the selected date.
        dateAdapter.setSelectedDate(dateAdapter.getDateAt(center));
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.horizontal_date_picker, this, true);
        recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        DateAdapter dateAdapter = new DateAdapter(getContext());
        recyclerView.setAdapter(dateAdapter);
        int pos = dateAdapter.getDayIndex(dateAdapter.getSelectedDate());
        layoutManager.scrollToPositionWithOffset(pos, recyclerView.getMeasuredWidth() / 2);
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only settling to idle snaps; the dragging branch just logs.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    Log.d("HorizontalDatePicker", "Scroll state dragging");
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Log.d("HorizontalDatePicker", "Scroll state idle");
                    snapToCenter(recyclerView);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        RecyclerClickSupport.attachTo(recyclerView).setOnItemClickListener(new RecyclerClickSupport.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, int position, View view) {
                DateAdapter dateAdapter = (DateAdapter) parent.getAdapter();
                // Taps on dates after maxDate are ignored.
                if (dateAdapter.getDateAt(position).after(maxDate)) {
                    return;
                }
                dateAdapter.setSelectedDate(dateAdapter.getDateAt(position));
                parent.removeOnScrollListener(scrollListener);
                Log.d("HorizontalDatePicker", "Click:" + position);
                scrollToCenter(parent, position);

            }
        });
    }

    /**
     * Both ends change before a single notifyDataSetChanged refreshes the list.
     */
    public void setDateRange(Date start, Date end) {
        DateAdapter dateAdapter = (DateAdapter) recyclerView.getAdapter();
        dateAdapter.setStartDate(start);
        dateAdapter.setEndDate(end);
        dateAdapter.notifyDataSetChanged();
    }

    public void setEndDate(Date maxEndDate) {
        DateAdapter dateAdapter = (DateAdapter) recyclerView.getAdapter();
        dateAdapter.setEndDate(maxEndDate);
        dateAdapter.notifyDataSetChanged();
    }

    /**
     * Sets both the cap used by snapping and tapping and the adapter's today marker.
     */
    public void setMaxDate(Date maxEndDate) {
        maxDate = maxEndDate;
        DateAdapter dateAdapter = (DateAdapter) recyclerView.getAdapter();
        dateAdapter.setToday(maxEndDate);
        dateAdapter.notifyDataSetChanged();
    }

    /**
     * Unlike the range setters, this scrolls the new selection into place instead of calling
     * notifyDataSetChanged.
     */
    public void setSelectedDate(Date selectedDate) {
        DateAdapter dateAdapter = (DateAdapter) recyclerView.getAdapter();
        dateAdapter.setSelectedDate(selectedDate);
        int pos = dateAdapter.getDayIndex(dateAdapter.getSelectedDate());
        scrollToCenter(recyclerView, pos);
    }

    /**
     * The listener is held by the adapter.
     */
    public void setSelectedDateChangeListener(DateAdapter.DateSelectListener listener) {
        DateAdapter dateAdapter = (DateAdapter) recyclerView.getAdapter();
        dateAdapter.setSelectListener(listener);
    }

    public void setStartDate(Date startDate) {
        DateAdapter dateAdapter = (DateAdapter) recyclerView.getAdapter();
        dateAdapter.setStartDate(startDate);
        dateAdapter.notifyDataSetChanged();
    }
}
