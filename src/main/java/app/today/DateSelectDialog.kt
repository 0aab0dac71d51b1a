/*
 * Lets the user pick a past or current day on three scrolling pickers for year, month and day,
 * then passes the chosen moment to a listener. onCreateView reads the starting time from
 * arguments, widens the year span if needed and records today before it fills the pickers. Picker
 * values are zero-based indexes into the displayed strings. The year index is an offset from the
 * earliest year, the month index equals Calendar's month, and the day index is one less than the
 * day. Scrolling the year or month rebuilds the lists below it, so no day after today is offered.
 */
package app.today

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.appcompat.widget.AppCompatTextView
import cn.carbswang.android.numberpickerview.library.NumberPickerView
import com.kaixin.zouzou.R
import app.font.FontManager
import java.util.Calendar

class DateSelectDialog @SuppressLint("ValidFragment") constructor(
    dateSelectListener: DateSelectListener?
) : BaseDialogFragment() {
    /**
     * Leaves the listener null, so Save then only dismisses the dialog.
     */
    constructor() : this(null) {
    }

    private var dateSelectListener: DateSelectListener? = null

    /**
     * Starting moment for the pickers; a 0 in the arguments keeps the current time.
     */
    private var selectedTimeMillis: Long = System.currentTimeMillis()
    /**
     * How many years before the current one the year picker reaches: 2 unless computeYearRange
     * finds the start further back.
     */
    private var yearRange = 2

    /**
     * Today's year, zero-based month and day, captured in onCreateView and used as the upper bound
     * of every list.
     */
    private var currentYearNum = 0
    private var currentMonth = 0
    private var currentDay = 0

    private lateinit var yearPicker: NumberPickerView
    private lateinit var monthPicker: NumberPickerView
    private lateinit var dayPicker: NumberPickerView
    private lateinit var saveButton: AppCompatTextView
    private lateinit var cancelButton: AppCompatTextView

    init {
        this.dateSelectListener = dateSelectListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_edit_steps_select_date, container)

        if (arguments != null) {
            val timeMillis = requireArguments().getLong("TIME_STAMP", 0)
            if (timeMillis != 0L) {
                selectedTimeMillis = timeMillis
            }
        }
        // Runs after the argument is read, so the year span covers the starting date.
        computeYearRange()

        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        isCancelable = true

        // Must run before bindViews, because initPickers bounds every list by today's date.
        captureCurrentDate()
        bindViews(view)
        return view
    }

    private fun bindViews(view: View?) {
        if (view != null) {
            yearPicker = view.findViewById<NumberPickerView>(R.id.npv_year)!!
            monthPicker = view.findViewById<NumberPickerView>(R.id.npv_month)!!
            dayPicker = view.findViewById<NumberPickerView>(R.id.npv_day)!!
            saveButton = view.findViewById<AppCompatTextView>(R.id.tv_bt_save)!!
            cancelButton = view.findViewById<AppCompatTextView>(R.id.tv_bt_cancel)!!
        }

        applyTypeface(yearPicker)
        applyTypeface(monthPicker)
        applyTypeface(dayPicker)
        // Lists and positions are filled before the scroll listeners are attached.
        initPickers()

        yearPicker.setOnValueChangeListenerInScrolling { picker, firstValue, secondValue -> onYearScrolled(picker, firstValue, secondValue) }
        monthPicker.setOnValueChangeListenerInScrolling { picker, firstValue, secondValue -> onMonthScrolled(picker, firstValue, secondValue) }
        saveButton.setOnClickListener { v -> onSaveClicked(v) }
        cancelButton.setOnClickListener { v -> onCancelClicked(v) }
    }

    private fun onYearScrolled(picker: NumberPickerView?, firstValue: Int, secondValue: Int) {
        // Uses firstValue as the year index.
        val currentYear = yearFromIndex(firstValue)
        val currentMonth = monthIndexToValue(monthPicker.value)
        var currentDay = toOneBased(dayPicker.value)

        val calendar = Calendar.getInstance()
        val maxDay: Int

        // A past year lists all 12 months, and its day list has that month's length. The current
        // year stops at today's month, and that month stops at today. For example, currentMonth 4
        // and currentDay 15 give month entries 1 to 5, and month index 4 gets 15 day entries.
        if (currentYear < this.currentYearNum) {
            setNumberRange(monthPicker, 1, 12)
            monthPicker.value = currentMonth
            calendar.set(currentYear, currentMonth, 1)
            maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
        } else {
            setNumberRange(monthPicker, 1, this.currentMonth + 1)
            // Keeps the month index inside the shortened list, falling back to its last entry.
            monthPicker.value = if (currentMonth > monthPicker.maxValue) monthPicker.maxValue else currentMonth
            calendar[currentYear, monthPicker.value] = 1
            maxDay = if (monthPicker.value == monthPicker.maxValue) {
                this.currentDay
            } else {
                calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
            }
        }

        setDayRange(dayPicker, 1, maxDay)
        // Turns the one-based day back into an index and clamps it, so day 31 moved to a 30-day
        // month lands on the last entry.
        currentDay--
        dayPicker.value = if (currentDay > dayPicker.maxValue) dayPicker.maxValue else currentDay
    }

    private fun onMonthScrolled(picker: NumberPickerView?, firstValue: Int, secondValue: Int) {
        val currentYear = yearFromIndex(yearPicker.value)
        val currentMonth = monthIndexToValue(firstValue)
        var currentDay = toOneBased(dayPicker.value)

        val calendar = Calendar.getInstance()
        calendar.set(currentYear, currentMonth, 1)

        // Only today's month is cut short at today's day; other months take their full length from
        // Calendar, for example 29 days for February of a leap year.
        val maxDay = if (currentYear == this.currentYearNum && currentMonth == this.currentMonth) {
            this.currentDay
        } else {
            calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
        }

        setDayRange(dayPicker, 1, maxDay)
        currentDay--
        dayPicker.value = if (currentDay > dayPicker.maxValue) dayPicker.maxValue else currentDay
    }

    private fun onSaveClicked(v: View) {
        // The Calendar starts at the current time, so the result combines the chosen date with the
        // present hour, minute and second.
        val calendar = Calendar.getInstance().apply {
            set(yearFromIndex(yearPicker.value), monthIndexToValue(monthPicker.value), toOneBased(dayPicker.value))
        }
        // With no listener, the choice is dropped and the dialog still closes.
        dateSelectListener?.onDateSelected(calendar.timeInMillis)
        dismissSafely()
    }

    private fun onCancelClicked(v: View) {
        dismissSafely()
    }

    private fun initPickers() {
        val calendar = Calendar.getInstance()
        if (selectedTimeMillis != 0L) {
            calendar.timeInMillis = selectedTimeMillis
        }

        val year = calendar[Calendar.YEAR]
        val month = calendar[Calendar.MONTH]
        val day = calendar[Calendar.DAY_OF_MONTH]

        // Year entries run from currentYearNum - yearRange to currentYearNum; with yearRange 2,
        // index 0 is two years back and index 2 is the current year.
        setNumberRange(yearPicker, currentYearNum - yearRange, currentYearNum)
        // A start one year back with yearRange 2 gives index 2 - 1 = 1; a start year after the
        // current one is clamped to the last entry.
        yearPicker.value = if (yearRange - (currentYearNum - year) <= yearPicker.maxValue) {
            yearRange - (currentYearNum - year)
        } else {
            yearPicker.maxValue
        }

        val maxMonth = if (currentYearNum == year) currentMonth + 1 else 12
        setNumberRange(monthPicker, 1, maxMonth)
        // A start month beyond the allowed list is clamped to its last entry.
        monthPicker.value = if (month <= monthPicker.maxValue) month else monthPicker.maxValue

        if (currentYearNum == year && currentMonth == month) {
            setDayRange(dayPicker, 1, currentDay)
        } else {
            setDayRange(dayPicker, 1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH))
        }

        // The day becomes a zero-based index, clamped to the last entry of the day list.
        var adjustedDay = day - 1
        adjustedDay = if (adjustedDay <= dayPicker.maxValue) adjustedDay else dayPicker.maxValue
        dayPicker.value = adjustedDay
    }

    /**
     * Labels are two digits, "01" up to the end day.
     */
    private fun setDayRange(picker: NumberPickerView, start: Int, end: Int) {
        val values = ArrayList<String>(end - start + 1)
        for (i in start..end) {
            values.add(if (i < 10) "0$i" else "$i")
        }
        setPickerValues(picker, values)
    }

    /**
     * Plain numeric labels, used for the years and months.
     */
    private fun setNumberRange(picker: NumberPickerView, start: Int, end: Int) {
        val values = ArrayList<String>(end - start + 1)
        for (i in start..end) {
            values.add("$i")
        }
        setPickerValues(picker, values)
    }

    private fun setPickerValues(picker: NumberPickerView, values: ArrayList<String>) {
        picker.refreshByNewDisplayedValues(values.toTypedArray())
    }

    private fun applyTypeface(picker: NumberPickerView) {
        picker.setContentTextTypeface(FontManager.getInstance().getTypeface(requireContext()))
        picker.setHintTextTypeface(FontManager.getInstance().getTypeface(requireContext()))
    }

    // The day picker works with zero-based indexes.
    private fun toOneBased(day: Int): Int = day + 1

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDialogCreated() {
        viewCache.clear()
    }

    /**
     * Identity mapping: index 0 is displayed as "1" and is also Calendar's January.
     */
    private fun monthIndexToValue(index: Int): Int = index

    /**
     * For example, yearRange 2 and index 1 give the year before the current one.
     */
    private fun yearFromIndex(index: Int): Int = currentYearNum - yearRange + index

    /**
     * Widens the span only when the start lies more than two years back: a start five years back
     * gives yearRange 5 and six year entries. A start in a later year gives a negative diff and
     * keeps 2.
     */
    private fun computeYearRange() {
        val calendar = Calendar.getInstance()
        val currentYear = calendar[Calendar.YEAR]
        calendar.timeInMillis = selectedTimeMillis
        val diff = currentYear - calendar[Calendar.YEAR]
        if (diff > 2) {
            yearRange = diff
        }
    }

    private fun captureCurrentDate() {
        val calendar = Calendar.getInstance()
        currentYearNum = calendar[Calendar.YEAR]
        currentMonth = calendar[Calendar.MONTH]
        currentDay = calendar[Calendar.DAY_OF_MONTH]
    }

    fun interface DateSelectListener {
        fun onDateSelected(timeMillis: Long)
    }

    companion object {
        /**
         * The start time travels in fragment arguments, where onCreateView reads it; the listener
         * is kept only in the field.
         */
        fun newInstance(timeMillis: Long, dateSelectListener: DateSelectListener?): DateSelectDialog {
            val dialog = DateSelectDialog(dateSelectListener)
            val args = Bundle().apply {
                putLong("TIME_STAMP", timeMillis)
            }
            dialog.arguments = args
            return dialog
        }
    }
}
