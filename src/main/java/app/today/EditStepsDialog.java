/*
 * Shows a dialog where the user views and overwrites the step count for one hour of a chosen day.
 * On creation it reads an optional start time from its arguments, builds 24 hour-range labels and
 * binds the views. It then fills the steps field from the day records held in StepCache. The date
 * and hour pickers change selectedTime and selectedHour, and each change refreshes the prefilled
 * count until the user types; from then on stepsEdited keeps the typed value. Saving packs the
 * date key, hour and count into EditStepInfo, then either sends it as a package-scoped broadcast
 * or writes it through StepDao and announces the change with a local broadcast.
 */
package app.today;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.core.DateUtils;
import app.core.StepCache;
import app.core.StepDao;
import app.model.HourRecord2;
import app.model.UsageProfile;
import app.analytics.AnalyticsEvent;
import app.analytics.TrackEvent;
import app.analytics.UvTracker;
import app.util.ErrorLogger;
import app.util.CrashLogger;
import app.util.DebugDialogs;
import app.util.LanguageUtils;
import app.util.StepUtils;
import common.util.DimenUtil;
import com.kaixin.zouzou.R;
import com.tencent.shadow.core.runtime.ShadowActivity;

import kotlin.collections.ArraysKt;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import kotlin.ranges.IntRange;

import steptracker.stepcounter.pedometer.MainActivity;

public final class EditStepsDialog extends BaseDialogFragment {
   public static final EditStepsDialog.Companion Companion = new EditStepsDialog.Companion();
   /**
    * Cleared in onDialogCreated, which onDestroyView calls.
    */
   public Map<Integer, View> viewCache2 = new LinkedHashMap<>();
   /**
    * Defaults to the moment of construction. onCreateView replaces it only when the TIME_STAMP
    * argument is non-zero.
    */
   private long selectedTime = System.currentTimeMillis();
   private AppCompatTextView titleView;
   private AppCompatTextView hintView;
   private View dateBgView;
   private View timeBgView;
   private View stepsBgView;
   private AppCompatTextView dateTV;
   private AppCompatTextView timeTV;
   private AppCompatEditText stepsET;
   private AppCompatTextView saveTVBT;
   private AppCompatTextView cancelTVBT;
   /**
    * Filled by initState with 24 labels, so index i is hour i. selectedHour indexes it directly in
    * updateTimeText.
    */
   private String[] timeOptions;
   /**
    * Set in initState from StepUtils.isCounterServiceRunning. saveSteps uses it to choose between
    * broadcasting and persisting.
    */
   private boolean is24HourFormat;
   private TextWatcher stepETTextWatcher;
   private SimpleDateFormat hourFormat;
   /**
    * Hour of day, 0 to 23, for the row being edited. It doubles as the index into timeOptions and
    * the key into a day's hourlyStats.
    */
   private int selectedHour;
   /**
    * Becomes true on the first text change the watcher sees. updateStepsText then stops
    * overwriting the field, so a typed value survives later date or hour changes.
    */
   private boolean stepsEdited;

   public EditStepsDialog() {
      this.is24HourFormat = true;
   }

   private static final void onDateClick(EditStepsDialog dialog, View view) {
      dialog.showDatePicker();
   }

   private static final void onTimeClick(EditStepsDialog dialog, View view) {
      dialog.showTimePicker();
   }

   /**
    * Tapping anywhere on the steps row focuses the field and opens the keyboard. This only happens
    * while the fragment is still attached to an activity.
    */
   private static final void onStepsClick(EditStepsDialog dialog, View view) {
      FragmentActivity activity = dialog.getActivity();
      if (activity != null) {
         dialog.showSoftKeyboard((ShadowActivity) activity, dialog.stepsET);
      }

   }

   /**
    * The guide counter is advanced only when it equals exactly 2, so the one-time first-edit event
    * fires at most once per process state. The steps are saved before dismissing. The final event
    * is labelled by whether the edited day is today, that is, whether daysBetween returns 0.
    */
   private static final void onSaveClick(EditStepsDialog dialog, View view) {
      ErrorLogger.trackEventWithLabel(dialog.getContext(), "编辑步数", "用户完成修改数", "");
      int guideState = MainActivity.editStepsCounter;
      if (guideState == 2) {
         guideState = guideState + 1;
         MainActivity.editStepsCounter = guideState;
         UvTracker.trackOnceWithLabel(dialog.getContext(), TrackEvent.Uv_EditStepGuide, AnalyticsEvent.Uv_ESG_FirstEditDone);
      }

      dialog.saveSteps();
      dialog.dismissSafely();
      int days = dialog.daysBetween(dialog.selectedTime, System.currentTimeMillis());
      ErrorLogger.trackEventWithLabel(dialog.getContext(), "编辑步数", days == 0 ? "修改今日" : "修改之前", "");
   }

   private static final void onCancelClick(EditStepsDialog dialog, View view) {
      dialog.dismissSafely();
   }

   /**
    * An unparseable or empty field saves 0, via parseStepsInput. A crash-log line records every
    * save, whichever path is taken.
    */
   private final void saveSteps() {
      Calendar calendar = Calendar.getInstance();
      calendar.setTimeInMillis(this.selectedTime);
      // date key in the form yyyyMMdd
      long dateKey = (long)(calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100 + calendar.get(Calendar.DAY_OF_MONTH));
      int hour = this.selectedHour;
      int steps = this.parseStepsInput();
      EditStepsDialog.EditStepInfo editStepInfo = new EditStepsDialog.EditStepInfo(dateKey, hour, steps);
      long todayDateKey = DateUtils.todayDateKey();
      // The broadcast path is taken only for today's date with is24HourFormat true. Any earlier
      // day, or a false flag, writes the record directly through persistSteps.
      if (dateKey != todayDateKey || !this.is24HourFormat) {
         this.persistSteps(editStepInfo, todayDateKey);
      } else {
         this.broadcastSteps(editStepInfo);
      }

      Context context = this.getContext();
      if (context != null) {
         CrashLogger.getInstance().appendCrash(context, "editStep: " + editStepInfo.getDate() + "/" + editStepInfo.getHour() + " ," + editStepInfo.getStep());
      }

   }

   /**
    * The hour and step values are boxed as long extras, so a receiver must read them with
    * getLongExtra. setPackage keeps the intent inside that package. If the fragment is detached,
    * nothing is sent.
    */
   private final void broadcastSteps(EditStepsDialog.EditStepInfo info) {
      Intent intent = new Intent("com.kaixin.zouzou.ACTION_BROADCAST_SET_STEPS");
      intent.putExtra("DATE", info.getDate());
      intent.putExtra("HOUR", (long)info.getHour());
      intent.putExtra("STEP", (long)info.getStep());
      ShadowActivity activity = (ShadowActivity) this.getActivity();
      if (activity != null) {
         activity.sendBroadcast(intent.setPackage("com.kaixin.zouzou"));
      }

   }

   /**
    * StepDao.recordSteps returns the updated day profile. When it returns null, nothing is cached
    * or broadcast. The profile is cached under today's key even when an earlier day was edited.
    * Today's summary stats are refreshed only when the edited day is today.
    */
   private final void persistSteps(EditStepsDialog.EditStepInfo info, long todayDateKey) {
      FragmentActivity activity = this.getActivity();
      if (activity != null) {
         UsageProfile usage = StepDao.recordSteps(activity, info.getDate(), info.getHour(), info.getStep());
         if (usage != null) {
            StepCache.getInstance(activity).saveRecord(activity, todayDateKey, usage);
            if (info.getDate() == todayDateKey) {
               StepUtils.updateTodayStats(activity, usage, Boolean.FALSE);
            }

            // STEP_MODIFIED tells local listeners that this status refresh comes from a manual
            // edit.
            Intent intent = new Intent("ACTION_LOCAL_BROADCAST_UPDATE_STATUS");
            intent.putExtra("STEP_MODIFIED", true);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
         }
      }

   }

   /**
    * Posting defers the focus request until the EditText has been laid out and attached.
    * Requesting focus or the keyboard earlier may have no effect.
    */
   private final void showSoftKeyboard(ShadowActivity activity, EditText editText) {
      try {
         editText.post(() -> focusAndShowKeyboard(editText, activity));
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Any existing text is selected in full, so the first key press replaces the number instead of
    * appending to it.
    */
   private static final void focusAndShowKeyboard(EditText editText, ShadowActivity activity) {
      editText.setFocusable(true);
      editText.setFocusableInTouchMode(true);
      editText.requestFocus();
      Object service = activity.getSystemService(Context.INPUT_METHOD_SERVICE);
      if (service instanceof InputMethodManager) {
         ((InputMethodManager)service).showSoftInput(editText, 0);
      }

      if (editText.getText() != null && editText.getText().toString().length() > 0) {
         editText.setSelection(0, editText.getText().length());
      }

   }

   /**
    * Falls back to position 0 when the Editable is null, so setSelection always gets a valid
    * index.
    */
   private final void moveCursorToEnd(EditText editText) {
      try {
         Editable text = editText.getText();
         int length;
         if (text != null) {
            length = text.length();
         } else {
            length = 0;
         }

         editText.setSelection(length);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * The picked date is capped at the current time, so a future day can never be edited. Both
    * labels that depend on the date are refreshed afterwards.
    */
   private final void showDatePicker() {
      BaseDialogFragment dialog = DateSelectDialog.Companion.newInstance(this.selectedTime, new DateSelectDialog.DateSelectListener() {
         @Override
         public void onDateSelected(long time) {
            long now = System.currentTimeMillis();
            // a date in the future is clamped to now
            EditStepsDialog.this.selectedTime = time > now ? now : time;
            EditStepsDialog.this.updateDateText();
            EditStepsDialog.this.updateStepsText();
         }
      });
      FragmentManager fragmentManager = this.getChildFragmentManager();
      dialog.showSafely(fragmentManager);
   }

   private final void showTimePicker() {
      FragmentActivity activity = this.getActivity();
      if (activity != null) {
         String[] timeArray;
         // The slice range is inclusive. At 14:xx it keeps indices 0 to 14, which is 15 labels. A
         // picked index therefore still equals the hour, because the slice always starts at 0.
         if (daysBetween(this.selectedTime, System.currentTimeMillis()) == 0) {
            // for today only the hours up to the current one can be chosen
            Calendar calendar = Calendar.getInstance();
            timeArray = ArraysKt.sliceArray(this.timeOptions, new IntRange(0, calendar.get(Calendar.HOUR_OF_DAY)));
         } else {
            timeArray = this.timeOptions;
         }

         int dropDownWidth;
         // Lists longer than five entries get a fixed 240dp width. Shorter ones pass -1 through
         // unchanged to the drop-down helper.
         if (timeArray.length > 5) {
            dropDownWidth = DimenUtil.dpToPx(activity, 240.0F);
         } else {
            dropDownWidth = -1;
         }

         // The callback updates the hour first, then the label, then the prefilled count, because
         // updateStepsText reads selectedHour.
         DebugDialogs.showDropDownWithWidth(activity, this.timeTV, timeArray, this.selectedHour, dropDownWidth, index -> {
            this.selectedHour = index;
            this.updateTimeText();
            this.updateStepsText();
         });
      }

   }

   /**
    * When the date moves to today, an hour later than the current one is pulled back to the
    * current hour. For example, 22 becomes 15 at 15:xx. This keeps the selection inside the range
    * that showTimePicker offers for today.
    */
   private final void updateDateText() {
      FragmentActivity activity = this.getActivity();
      if (activity != null) {
         this.dateTV.setText(this.formatDateLabel(activity, this.selectedTime));
         if (daysBetween(this.selectedTime, System.currentTimeMillis()) == 0) {
            int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            if (this.selectedHour > currentHour) {
               this.selectedHour = currentHour;
               this.updateTimeText();
            }
         }
      }

   }

   private final void updateTimeText() {
      this.timeTV.setText(this.timeOptions[this.selectedHour]);
   }

   /**
    * Finds the cached profile whose dayBucket matches the selected date key and reads that hour's
    * steps. A missing day, hour map or hour record leaves the count at 0.
    */
   private final void updateStepsText() {
      if (!this.stepsEdited) {
         if (this.getActivity() != null) {
            Calendar calendar = Calendar.getInstance();
            int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
            long todayKey = DateUtils.dateKey(calendar);
            calendar.setTimeInMillis(this.selectedTime);
            long selectedKey = DateUtils.dateKey(calendar);
            Iterator<UsageProfile> iterator = StepCache.getStepList().iterator();
            UsageProfile usage = null;

            while (iterator.hasNext()) {
               UsageProfile candidate = iterator.next();
               if (candidate.dayBucket == selectedKey) {
                  usage = candidate;
                  break;
               }
            }

            int steps = 0;
            if (usage != null) {
               HashMap<Integer, HourRecord2> hourMap = usage.hourlyStats;
               if (hourMap != null) {
                  HourRecord2 record = hourMap.get(this.selectedHour);
                  if (record != null) {
                     steps = 0 + record.steps;
                  }

                  // the current hour also gets the day's steps not yet assigned to any hour
                  if (selectedKey == todayKey && this.selectedHour == currentHour) {
                     int totalCount = usage.getTotalCount();

                     for (HourRecord2 hourRecord : hourMap.values()) {
                        totalCount -= hourRecord.steps;
                     }

                     if (totalCount > 0) {
                        steps += totalCount;
                     }
                  }
               }
            }

            // The watcher is detached around the programmatic setText. Otherwise the change would
            // set stepsEdited and freeze the prefilled value.
            this.stepsET.removeTextChangedListener(this.stepETTextWatcher);
            this.stepsET.setText(String.valueOf(steps));
            this.moveCursorToEnd(this.stepsET);
            this.stepsET.addTextChangedListener(this.stepETTextWatcher);
         }

      }
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // The TIME_STAMP argument value 0 stands for "no argument", so the construction time is
      // kept.
      View rootView = inflater.inflate(R.layout.dialog_edit_steps, container);
      Bundle arguments = this.getArguments();
      long timeStamp;
      if (arguments != null) {
         timeStamp = arguments.getLong("TIME_STAMP", 0L);
      } else {
         timeStamp = 0L;
      }

      if (timeStamp != 0L) {
         this.selectedTime = timeStamp;
      }

      Dialog dialog = this.getDialog();
      if (dialog != null) {
         // Feature 1 is Window.FEATURE_NO_TITLE, which hides the dialog's title bar.
         dialog.requestWindowFeature(1);
      }

      this.setCancelable(true);
      // initState must run before bindViews. bindViews ends by calling updateTimeText, which
      // indexes timeOptions, and that array is only filled here.
      this.initState();
      this.bindViews(rootView);
      return rootView;
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      this.onDialogCreated();
   }

   @Override
   public void onDialogCreated() {
      this.viewCache2.clear();
   }

   private final void initState() {
      ErrorLogger.trackEventWithLabel(this.getContext(), "编辑步数", "弹窗展示数", "");
      Calendar calendar = Calendar.getInstance();
      calendar.setTimeInMillis(this.selectedTime);
      // The initial hour comes from selectedTime, so a passed timestamp also preselects its hour.
      this.selectedHour = calendar.get(Calendar.HOUR_OF_DAY);
      FragmentActivity it = this.getActivity();
      if (it != null) {
         SimpleDateFormat format = DateUtils.getShortTimeFormat(it);
         this.hourFormat = format;
         this.is24HourFormat = StepUtils.isCounterServiceRunning(it);
      }

      // labels like "09:00 - 10:00" for each hour of the day
      String[] timeArrayList = new String[24];

      for (int i = 0; i < 24; ++i) {
         StringBuilder builder;
         // Hours 0 to 8 pad both ends with a zero, for example "03:00 - 04:00". Hour 9 pads only
         // the start, giving "09:00 - 10:00". From 10 on there is no padding, and the last label
         // is "23:00 - 24:00".
         if (i < 9) {
            builder = new StringBuilder();
            builder.append('0');
            builder.append(i);
            builder.append(":00 - 0");
         } else {
            builder = new StringBuilder();
            if (i < 10) {
               builder.append('0');
            }

            builder.append(i);
            builder.append(":00 - ");
         }

         timeArrayList[i] = builder.append(i + 1).append(":00").toString();
      }

      this.timeOptions = timeArrayList;
   }

   private final void bindViews(View rootView) {
      if (rootView != null) {
         this.titleView = (AppCompatTextView)rootView.findViewById(R.id.tv_title);
         this.hintView = (AppCompatTextView)rootView.findViewById(R.id.tv_hint);
         this.dateBgView = rootView.findViewById(R.id.view_date_bg);
         this.timeBgView = rootView.findViewById(R.id.view_time_bg);
         this.stepsBgView = rootView.findViewById(R.id.view_steps_bg);
         this.dateTV = (AppCompatTextView)rootView.findViewById(R.id.tv_date);
         this.timeTV = (AppCompatTextView)rootView.findViewById(R.id.tv_time);
         this.stepsET = (AppCompatEditText)rootView.findViewById(R.id.et_steps);
         this.saveTVBT = (AppCompatTextView)rootView.findViewById(R.id.tv_bt_save);
         this.cancelTVBT = (AppCompatTextView)rootView.findViewById(R.id.tv_bt_cancel);
         this.dateBgView.setOnClickListener(view -> onDateClick(this, view));
         this.timeBgView.setOnClickListener(view -> onTimeClick(this, view));
         this.stepsBgView.setOnClickListener(view -> onStepsClick(this, view));
         this.saveTVBT.setOnClickListener(view -> onSaveClick(this, view));
         this.cancelTVBT.setOnClickListener(view -> onCancelClick(this, view));
      }

      // Edits drive two things. The first edit marks the field as user-edited and darkens the
      // text. Any parsed value above 49999 is replaced with 49999.
      this.stepETTextWatcher = new TextWatcher() {
         @Override
         public void beforeTextChanged(CharSequence s, int start, int count, int after) {
         }

         @Override
         public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!EditStepsDialog.this.stepsEdited) {
               EditStepsDialog.this.stepsEdited = true;
               EditStepsDialog.this.stepsET.setTextColor(Color.parseColor("#031C36"));
            }

            if (s != null) {
               EditStepsDialog dialog = EditStepsDialog.this;

               try {
                  // the step count is capped at 49999
                  if (Integer.parseInt(s.toString()) > 49999) {
                     // Writing "49999" fires onTextChanged again, but that value is not above the
                     // cap, so the replacement does not recurse. Reopening the keyboard selects
                     // the capped text. Empty or non-numeric input throws inside parseInt and is
                     // only logged.
                     dialog.stepsET.setText("49999");
                     FragmentActivity activity = dialog.getActivity();
                     if (activity != null) {
                        dialog.showSoftKeyboard((ShadowActivity) activity, dialog.stepsET);
                     }
                  }
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }

         }

         @Override
         public void afterTextChanged(Editable s) {
         }
      };
      // The initial fills below run with the watcher attached. updateStepsText detaches it around
      // its own setText, so stepsEdited stays false at open.
      this.stepsET.addTextChangedListener(this.stepETTextWatcher);
      this.updateDateText();
      this.updateTimeText();
      this.updateStepsText();
   }

   /**
    * Returns 0 for null, empty or non-numeric text, and for values that overflow int.
    */
   private final int parseStepsInput() {
      try {
         Editable text = this.stepsET.getText();
         if (text != null) {
            return Integer.parseInt(text.toString());
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      return 0;
   }

   /**
    * Both times are truncated to midnight before comparing. Equal midnights give the "today"
    * string. A target exactly one day earlier gives "yesterday". Other dates in the current year
    * get a localized month-and-day format. Dates in other years get year-MM-dd with zero padding,
    * for example month 3, day 5 of year Y gives "Y-03-05".
    */
   private final String formatDateLabel(Context context, long targetTime) {
      Calendar nowCalendar = Calendar.getInstance();
      nowCalendar.setTimeInMillis(this.startOfDay(nowCalendar.getTimeInMillis()));
      Calendar targetCalendar = Calendar.getInstance();
      targetCalendar.setTimeInMillis(this.startOfDay(targetTime));
      if (nowCalendar.getTimeInMillis() == targetCalendar.getTimeInMillis()) {
         return context.getString(R.string.today);
      } else if (this.daysBetween(nowCalendar.getTimeInMillis(), targetCalendar.getTimeInMillis()) == 1 && targetCalendar.getTimeInMillis() < nowCalendar.getTimeInMillis()) {
         return context.getString(R.string.yesterday);
      } else if (targetCalendar.get(Calendar.YEAR) == nowCalendar.get(Calendar.YEAR)) {
         Locale currentLocale = LanguageUtils.resolveLocale(context);
         return this.createDateFormat(currentLocale).format(new Date(targetCalendar.getTimeInMillis()));
      } else {
         int month = targetCalendar.get(Calendar.MONTH) + 1;
         int day = targetCalendar.get(Calendar.DAY_OF_MONTH);
         String monthText;
         if (month < 10) {
            monthText = "0" + month;
         } else {
            monthText = String.valueOf(month);
         }

         String dayText;
         if (day < 10) {
            dayText = "0" + day;
         } else {
            dayText = String.valueOf(day);
         }

         return targetCalendar.get(Calendar.YEAR) + "-" + monthText + "-" + dayText;
      }
   }

   private final SimpleDateFormat createDateFormat(Locale locale) {
      String pattern;
      // Chinese locales get the day-suffix character appended after the day number. All others use
      // the bare month-and-day pattern.
      if ("zh".equals(locale.getLanguage())) {
         pattern = "MMM d日";
      } else {
         pattern = "MMM d";
      }

      return new SimpleDateFormat(pattern, locale);
   }

   private final long startOfDay(long timeInMillis) {
      Calendar calendar = Calendar.getInstance();
      calendar.setTimeInMillis(timeInMillis);
      calendar.set(Calendar.HOUR_OF_DAY, 0);
      calendar.set(Calendar.MINUTE, 0);
      calendar.set(Calendar.SECOND, 0);
      calendar.set(Calendar.MILLISECOND, 0);
      return calendar.getTimeInMillis();
   }

   /**
    * Both times are truncated to local midnight. The absolute difference is divided by 86400000 ms
    * and truncated, so argument order does not matter. For example, yesterday 23:00 and today
    * 01:00 give 86400000 / 86400000 = 1.
    */
   private final int daysBetween(long timeInMillis1, long timeInMillis2) {
      return (int)(Math.abs(this.startOfDay(timeInMillis2) - this.startOfDay(timeInMillis1)) / (long)86400000);
   }

   /**
    * Immutable value holder for one save. equals and hashCode both use all three fields: the
    * yyyyMMdd date key, the hour and the step count.
    */
   public static final class EditStepInfo {
      private long date;
      private int hour;
      private int step;

      public EditStepInfo(long date, int hour, int step) {
         this.date = date;
         this.hour = hour;
         this.step = step;
      }

      public final long getDate() {
         return this.date;
      }

      public final int getHour() {
         return this.hour;
      }

      public final int getStep() {
         return this.step;
      }

      @Override
      public boolean equals(Object other) {
         if (this == other) {
            return true;
         } else if (!(other instanceof EditStepsDialog.EditStepInfo)) {
            return false;
         } else {
            EditStepsDialog.EditStepInfo info = (EditStepsDialog.EditStepInfo)other;
            return this.date != info.date ? false : (this.hour != info.hour ? false : this.step == info.step);
         }
      }

      @Override
      public int hashCode() {
         return (Long.hashCode(this.date) * 31 + this.hour) * 31 + this.step;
      }

      @Override
      public String toString() {
         return "EditStepInfo(date=" + this.date + ", hour=" + this.hour + ", step=" + this.step + ")";
      }
   }

   public static final class Companion {
      private Companion() {
      }

      /**
       * The timestamp travels through fragment arguments, so it is restored with the fragment.
       * Passing 0 opens the dialog at the current time.
       */
      public final EditStepsDialog newInstance(long timeStamp) {
         EditStepsDialog dialog = new EditStepsDialog();
         Bundle args = new Bundle();
         args.putLong("TIME_STAMP", timeStamp);
         dialog.setArguments(args);
         return dialog;
      }
   }
}
