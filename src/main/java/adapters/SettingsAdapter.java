/*
 * Shows a settings list in a RecyclerView, where each ListItem2 gives its view type through
 * getState. onCreateViewHolder maps that number to a layout, or asks the subclass's
 * customLayoutRes for it. onBindViewHolder fills the shared ItemViewHolder fields for the built-in
 * types and hands every other type to the subclass's bindItem. Each holder looks up a fixed set of
 * child ids, wires listeners according to its type, and forwards clicks, radio changes, spinner
 * selections and finished seek-bar drags to the AppBinder as bind(adapter, position, payload).
 * Subclasses must supply createCustomHolder, customLayoutRes and bindItem, and setListener must be
 * called before any event reaches the binder.
 */
package adapters;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.kaixin.zouzou.R;

import app.analytics.AnalyticsEvent;
import app.analytics.TrackEvent;
import app.analytics.UvTracker;
import app.model.ListItem2;
import app.model.SettingType;
import app.util2.BadgeUtils;
import app.today.ListHelper;
import app.util.DensityUtil;

import java.util.List;

/**
 * VH must extend the inner ItemViewHolder so the base binding code can read its view fields and
 * its viewType directly.
 */
public abstract class SettingsAdapter<VH extends SettingsAdapter.ItemViewHolder>  extends RecyclerView.Adapter<VH> {
  /**
   * Construction context, used only by the feedback panel for its strings and drawables; other
   * bindings use the holder's own item view context.
   */
  Context context;
  /**
   * Null until setListener is called; every holder callback checks it first, so events that arrive
   * before then are dropped.
   */
  AppBinder listener;
  /**
   * Holds the very list passed to the constructor, so getItemCount and getItemViewType read
   * whatever that list holds at the time.
   */
  List<ListItem2> items;
  /**
   * Pixel size of the cm_sp_13 dimension, passed twice to BadgeUtils.createSpannedWithDrawable
   * when the feedback steps build their smile text.
   */
  private final int iconSpacing;

  public SettingsAdapter(Context context, List<ListItem2> items) {
    // The list goes through ListHelper.deal before it is stored, so whatever that call does to the
    // items is in place before the first count or bind.
    ListHelper.deal(items);
    this.context = context;
    this.items = items;
    this.iconSpacing = context.getResources().getDimensionPixelSize(R.dimen.cm_sp_13);;
  }

  @Override
  public VH onCreateViewHolder(ViewGroup parent, int state) {
    int resResource;
    switch (state) {
      case 12:
        resResource = R.layout.item_version;
        break;

      case 5:
        resResource = R.layout.item_pref_category_title;
        break;

      case 2:
        resResource = R.layout.item_pref_switch;
        break;

      case 6:
      case 10:
        resResource = R.layout.item_pref_drop_down;
        break;

      case 11:
        resResource = R.layout.item_pref_instruction;
        break;

      case 33:
        resResource = R.layout.item_pref_drive_sync_pop;
        break;

      case 14:
        resResource = R.layout.item_pref_drive_sync;
        break;

      case 7:
        resResource = R.layout.item_pref_divider;
        break;

      case 19:
        resResource = R.layout.item_pref_divider2;
        break;

      case 8:
        resResource = R.layout.item_pref_padding;
        break;
      case 37:
        resResource = R.layout.layout_space_dp110;
        break;
      case 34:
        resResource = R.layout.item_empty;
        break;

      case 20:
        resResource = R.layout.common_training_top;
        break;
      case 21:
        resResource = R.layout.item_setting_volume;
        break;
        case 22:
            resResource = R.layout.item_setting_music;
            break;
      case 36:
        resResource = R.layout.layout_sorrry_for_not_meet_your_exception;
        break;
      default:
        resResource = customLayoutRes(state, R.layout.item_pref_item);
        break;
    }

    // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
    // passed so the layout params fit the list. The same state goes on to the holder so its
    // constructor can choose which listeners to wire.
    return createCustomHolder(LayoutInflater.from(parent.getContext()).inflate(resResource, parent, false), state);
  }

  /**
   * Subclasses build the holder here and are expected to pass state through to the ItemViewHolder
   * constructor.
   */
  abstract public VH createCustomHolder(View itemView, int state);

  /**
   * Returns the layout for a type with no built-in case; defaultValue is item_pref_item.
   */
  abstract public int customLayoutRes(int state, int defaultValue);

  @Override
  public void onBindViewHolder(VH holder, final int positionIndex) {
    Context context = holder.itemView.getContext();
    final ListItem2 item = items.get(positionIndex);
    // getGroupId is used as a minimum height in dp, for example 48 becomes dpToPx(48). A value of
    // 0 skips the call, so a reused row keeps whatever minimum height it already had.
    int height = item.getGroupId();
    if (height != 0) {
      holder.itemView.setMinimumHeight(DensityUtil.dpToPx((float) height, holder.itemView.getContext()));
    }
    // getPriority is a nullable colour int: null makes the row transparent, 0 leaves the current
    // background as it is, and any other value becomes the background colour.
    Integer bgColor = item.getPriority();
    if (bgColor == null) {
      holder.itemView.setBackgroundColor(Color.TRANSPARENT);
    } else if (bgColor != 0) {
      holder.itemView.setBackgroundColor(item.getPriority());
    }

    switch (holder.viewType) {
      case 0:
        // The tracking call runs on every bind of a row whose getMaxWidth equals the REMOVE_AD
        // ordinal; any limit on repeats lies inside UvTracker.trackOnceWithLabel.
        if (item.getMaxWidth() == SettingType.REMOVE_AD.ordinal()) {
          UvTracker.trackOnceWithLabel(context, TrackEvent.IAP_RemoveAdPay, AnalyticsEvent.IAP_RemoveAdPay_Show);
        }

        holder.titleView.setText(item.getDescription());

        // getMinWidth is used as the drawable resource of the leading icon, and 0 hides it;
        // getAlpha is applied only when the icon is shown. The same pattern repeats for types 2,
        // 14/33, 10, 6 and 11.
        int drawable = item.getMinWidth();
        if (drawable != 0) {
          holder.iconView.setVisibility(VISIBLE);
          holder.iconView.setAlpha(item.getAlpha());
          holder.iconView.setImageResource(drawable);
        } else {
          holder.iconView.setVisibility(GONE);
        }

        // The same local is reused for two more resource ids: getSpacing for the marker icon and
        // getDepth for the action icon, each hidden when 0.
        drawable = item.getSpacing();
        if (drawable != 0) {
          holder.markerIcon.setImageResource(drawable);
          holder.markerIcon.setVisibility(VISIBLE);
        } else {
          holder.markerIcon.setVisibility(GONE);
        }

        drawable = item.getDepth();
        if (drawable != 0) {
          holder.actionIcon.setImageResource(drawable);
          holder.actionIcon.setVisibility(VISIBLE);
        } else {
          holder.actionIcon.setVisibility(GONE);
        }
        break;

      case 2:
        holder.titleView.setText(item.getDescription());
        // The switch cannot be clicked (see the constructor), so its shown state always comes from
        // the item, and a row click reports that state to the listener.
        holder.switchView.setChecked(item.isChecked());
        // for tint color
        if (item.isSelectable()) {
          // Only selectable items set a track tint; for other items the switch's current tint
          // stays as it is.
          holder.switchView.setTrackTintList(item.getTint());
        }

        drawable = item.getMinWidth();
        if (drawable != 0) {
          holder.iconView.setVisibility(VISIBLE);
          holder.iconView.setAlpha(item.getAlpha());
          holder.iconView.setImageResource(drawable);
        } else {
          holder.iconView.setVisibility(GONE);
        }

        // The null check covers a switch layout without tv_description; a hint that is non-null
        // but empty still shows the view.
        if (holder.descriptionView != null) {
          if (item.getHint() != null) {
            holder.descriptionView.setText(item.getHint());
            holder.descriptionView.setVisibility(VISIBLE);
          } else {
            holder.descriptionView.setVisibility(GONE);
          }
        }
        break;

      case 14:
      case 33:
        int marker = item.getSpacing();
        drawable = item.getMinWidth();
        if (drawable != 0) {
          holder.iconView.setVisibility(VISIBLE);
          holder.iconView.setAlpha(item.getAlpha());
          holder.iconView.setImageResource(drawable);
        } else {
          holder.iconView.setVisibility(GONE);
        }

        // a marker leaves room for a single title line only
        if (marker != 0) {
          holder.markerIcon.setImageResource(marker);
          holder.markerIcon.setVisibility(VISIBLE);
          holder.titleView.setMaxLines(1);
        } else {
          holder.markerIcon.setVisibility(GONE);
          holder.titleView.setMaxLines(3);
        }
        holder.titleView.setText(item.getDescription());
        // Asks for a new layout pass so the changed max-lines limit is used when the row is
        // measured again.
        holder.titleView.requestLayout();

        CharSequence hint = item.getHint();
        // isEmpty hides the description for both null and empty hints, whereas types 2, 10 and 6
        // check only for null.
        if (!TextUtils.isEmpty(hint)) {
          holder.descriptionView.setText(hint);
          holder.descriptionView.setVisibility(VISIBLE);
        } else {
          holder.descriptionView.setVisibility(GONE);
        }

        // The item can supply a running animation for the action icon; clearAnimation removes any
        // animation a reused row still carries.
        Animation animation = item.getAnimation();
        if (animation != null) {
          holder.actionIcon.setAnimation(animation);
          holder.actionIcon.invalidate();
        } else {
          holder.actionIcon.clearAnimation();
        }
        break;

      case 10:
        holder.titleView.setText(item.getDescription());
        // 서머리 있으면 summary. 없으면 선택된 아이템 표시
        if (item.getSummary() == null || item.getSummary().equals("")) {
          holder.valueView.setText(item.getSelectedChoice());
        } else {
          holder.valueView.setText(item.getSummary());
        }

        drawable = item.getMinWidth();
        if (drawable != 0) {
          holder.iconView.setVisibility(VISIBLE);
          holder.iconView.setAlpha(item.getAlpha());
          holder.iconView.setImageResource(drawable);
        } else {
          holder.iconView.setVisibility(GONE);
        }

        // Makes the value view as wide as the widest choice, but at least 80dp. getChoices must
        // therefore return an array, because the helper loops over it.
        adjustWidthToText(holder.valueView, item.getChoices());

        // Returning here leaves onBindViewHolder at once; nothing follows the switch, so the
        // effect is the same as break.
        if (holder.descriptionView == null) return;
        if (item.getHint() != null) {
          holder.descriptionView.setText(item.getHint());
          holder.descriptionView.setVisibility(VISIBLE);
        } else {
          holder.descriptionView.setVisibility(GONE);
        }
        break;
      case 6:
        holder.titleView.setText(item.getDescription());
        CharSequence summary = item.getSummary();
        // With no summary, both the value text and the drop-down arrow are hidden.
        if (TextUtils.isEmpty(summary)) {
          holder.valueView.setVisibility(GONE);
          holder.dropDownIcon.setVisibility(GONE);
        } else {
          holder.valueView.setText(summary);
          holder.valueView.setVisibility(VISIBLE);
          holder.dropDownIcon.setVisibility(VISIBLE);
        }

        // isVisible chooses whether a summary wider than 100dp may wrap its content or is held at
        // 100dp.
        adjustWidthToSequence(holder.valueView, summary, item.isVisible());

        drawable = item.getMinWidth();
        if (drawable != 0) {
          holder.iconView.setVisibility(VISIBLE);
          holder.iconView.setAlpha(item.getAlpha());
          holder.iconView.setImageResource(drawable);
        } else {
          holder.iconView.setVisibility(GONE);
        }

        if (holder.descriptionView == null) return;
        if (item.getHint() != null) {
          holder.descriptionView.setText(item.getHint());
          holder.descriptionView.setVisibility(VISIBLE);
        } else {
          holder.descriptionView.setVisibility(GONE);
        }
        break;

      case 5:
        holder.titleView.setText(item.getDescription());
        break;

      case 12:
        holder.titleView.setText(item.getDescription());
        break;

      case 11:
        holder.titleView.setText(item.getDescription());
        holder.valueView.setText(item.getSummary());
        drawable = item.getMinWidth();
        // getScale is passed to setTextSize(float), which takes sp; 0 keeps the title's current
        // size.
        float textSize = item.getScale();
        if (drawable != 0) {
          holder.iconView.setImageResource(drawable);
          holder.iconView.setVisibility(VISIBLE);
          holder.iconView.setAlpha(item.getAlpha());
          holder.holderView.setVisibility(VISIBLE);
        } else {
          holder.iconView.setVisibility(GONE);
          holder.holderView.setVisibility(GONE);
        }
        if (textSize != 0f) {
          holder.titleView.setTextSize(textSize);
        }

        // getTitle supplies the action text, and null hides the action view.
        CharSequence actionText = item.getTitle();
        if (actionText == null) {
          holder.actionView.setVisibility(GONE);
        } else {
          holder.actionView.setText(actionText);
          holder.actionView.setVisibility(VISIBLE);
        }

        // When isHidden returns true, the panel opens and the fold icon uses the getWidth
        // resource; otherwise it uses getHeight and every panel is hidden.
        if (item.isHidden()) {
          holder.foldIcon.setImageResource(item.getWidth());
          holder.contentLayout.setVisibility(VISIBLE);
          // All four step panels are hidden first, so after the switch at most one is visible. A
          // position outside 0 to 3 leaves none visible.
          holder.helpfulLayout.setVisibility(GONE);
          holder.yesLayout.setVisibility(GONE);
          holder.noLayout.setVisibility(GONE);
          holder.completeLayout.setVisibility(GONE);
          // show the panel for the current feedback step
          switch (item.position) {
            case 0:
              holder.helpfulLayout.setVisibility(VISIBLE);
              break;
            case 1:
              holder.yesLayout.setVisibility(VISIBLE);
              // Step 1 puts a leading space before the thanks text and passes index 0; step 3
              // passes the text with three trailing spaces and index thanks.length().
              holder.yesFeedbackView.setText(BadgeUtils.createSpannedWithDrawable(this.context,
                      " " + this.context.getString(R.string.thx_feedback_title),
                      R.drawable.png_smile, 0, iconSpacing, iconSpacing));
              break;
            case 2:
              holder.noLayout.setVisibility(VISIBLE);
              // The three rating buttons are cleared on every bind of step 2, so a reused row
              // never shows an earlier choice.
              holder.ratingRadio1.setChecked(false);
              holder.ratingRadio2.setChecked(false);
              holder.ratingRadio3.setChecked(false);
              // The title joins the two strings with "! " between them.
              holder.noTitleView.setText(this.context.getString(R.string.help_us_improve)
                      + "! " + this.context.getString(R.string.confirm_and_fix));
              break;
            case 3:
              holder.completeLayout.setVisibility(VISIBLE);
              String thanks = this.context.getString(R.string.thx_feedback_title);
              holder.cpTitleView.setText(BadgeUtils.createSpannedWithDrawable(this.context, thanks + "   ",
                      R.drawable.png_smile, thanks.length(), iconSpacing, iconSpacing));
              break;
          }
        } else {
          holder.foldIcon.setImageResource(item.getHeight());
          holder.contentLayout.setVisibility(GONE);
          holder.helpfulLayout.setVisibility(GONE);
          holder.yesLayout.setVisibility(GONE);
          holder.noLayout.setVisibility(GONE);
          holder.completeLayout.setVisibility(GONE);
        }
        break;

      // Dividers and padding rows need only the minimum height and background set above.
      case 7:
      case 8:
      case 19:
        break;

      case 20:
        // The listener is removed while check runs, so the radio change made in code is not
        // reported to the AppBinder as a user choice; then it is attached again.
        holder.trainingTypeGroup.setOnCheckedChangeListener(null);
        // getLevel is used as the view id of the radio button to check.
        int id = item.getLevel();
        holder.trainingTypeGroup.check(id);
        holder.trainingTypeGroup.setOnCheckedChangeListener(holder);
        holder.descriptionView.setText(item.getHint());
        break;


      case 21:
        // getItemId is used as the seek-bar progress. Only onStopTrackingTouch reports to the
        // listener, so setting it here sends nothing.
        holder.volumeSeekBar.setProgress(item.getItemId());
        break;

        case 22:
            // The row image is set from the drawable that getIcon returns.
            holder.imageView.setImageDrawable(item.getIcon());
            break;
      case 36:
        // descView is null when the layout has no tv_desc. The feedback string is passed as the
        // format argument of not_meet_expectation_des.
        if (holder.descView != null){
          Context descContext = holder.descView.getContext();
          String feedbackStr = descContext.getString(R.string.feedback);
          holder.descView.setText(descContext.getString(R.string.not_meet_expectation_des,feedbackStr));
        }
        break;
      default:
        // Each type without a case above, including subclass-only types, is bound by the subclass.
        bindItem(holder,item,positionIndex);
        break;
    }
  }

  /**
   * Binds the rows whose types the base class does not handle; index is the adapter position being
   * bound.
   */
  abstract public void bindItem(VH holder, ListItem2 item ,int index);



  public void setListener(AppBinder listener) {
    this.listener = listener;
  }

  /**
   * Measures each choice with the view's own paint and keeps the largest width, with a floor of
   * 80dp. For example, at a density of 2.75 the floor is 220px, so a widest choice of 150px gives
   * 220px and one of 300px gives 300px.
   */
  private void adjustWidthToText(TextView textView, String[] values) {
    TextPaint tp = textView.getPaint();
    float width = 0;
    for (String text : values) {
      float itemWidth = tp.measureText(text);
      if (itemWidth > width) width = itemWidth;
    }
    int minWidth = DensityUtil.dpToPx(80f, textView.getContext());
    textView.getLayoutParams().width = width > minWidth ? (int) width : minWidth;
  }

  /**
   * usePate allows wrap_content only when the text is wider than 100dp; every other case gets
   * exactly 100dp. For example, at a density of 3: 250px of text gives 300px, and 400px gives
   * wrap_content with the flag or 300px without it.
   */
  private void adjustWidthToSequence(TextView textView, CharSequence text, boolean usePate) {
    TextPaint tp = textView.getPaint();
    float width = tp.measureText(String.valueOf(text));
    int minWidth = DensityUtil.dpToPx(100f, textView.getContext());
    if (usePate && width > minWidth) {
      textView.getLayoutParams().width = (ViewGroup.LayoutParams.WRAP_CONTENT);
    } else {
      textView.getLayoutParams().width = minWidth;
    }
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  @Override
  public int getItemViewType(int position) {
    // The returned number must match a case in onCreateViewHolder or be a type the subclass's
    // customLayoutRes supports.
    return items.get(position).getState();
  }


  /**
   * As an inner class, each holder reaches the adapter's listener and passes SettingsAdapter.this
   * to it. Which of the four listener roles are active depends on the wiring in the constructor.
   */
  public class ItemViewHolder extends RecyclerView.ViewHolder
          implements View.OnClickListener, AdapterView.OnItemSelectedListener, RadioGroup.OnCheckedChangeListener , SeekBar.OnSeekBarChangeListener {
    /**
     * Time of the last accepted click, kept per holder and starting at 0.
     */
    private long lastClickTime = 0;
    final TextView titleView,valueView;
    final View holderView;
    final TextView actionView;
    final LinearLayout contentLayout;
    final ImageView actionIcon;
    final ImageView markerIcon;
    final SwitchCompat switchView;
    final ImageView iconView;
    final ImageView foldIcon;
    final TextView distanceView;
    final TextView calorieView;
    final TextView distanceLabelView;
    final ImageView imageView;
    final RadioGroup trainingTypeGroup;
    final RadioButton outdoorRadio;
    final RadioButton treadmillRadio;
    final TextView contentView;
    final SeekBar volumeSeekBar;
    final ImageView dropDownIcon;
    // feedback views
     ConstraintLayout helpfulLayout;
      TextView yesTextView;
      TextView noTextView;
     ConstraintLayout yesLayout;
      TextView yesFeedbackView;
     ConstraintLayout noLayout;
      TextView noTitleView;
      RadioButton ratingRadio1;
      RadioButton ratingRadio2;
      RadioButton ratingRadio3;
     ConstraintLayout completeLayout;
      TextView cpTitleView;
    /**
     * Set once from the constructor's state; binding and the click throttle both read it.
     */
    final int viewType;
     final TextView descView;
     ImageView closeLowRateIcon;
      final TextView descriptionView;

    /**
     * findViewById returns null for ids the inflated layout lacks, so only the fields that belong
     * to this type's layout are set; the switch below touches only those.
     */
    public ItemViewHolder(View itemView,int state) {
      super(itemView);
      viewType = state;
      this.titleView = (TextView) itemView.findViewById(R.id.tv_title);
      this.valueView = (TextView) itemView.findViewById(R.id.tv_value);
      this.holderView = itemView.findViewById(R.id.v_holder);
      this.actionView = (TextView) itemView.findViewById(R.id.tv_action);
      this.contentLayout = (LinearLayout) itemView.findViewById(R.id.ll_content);
      this.actionIcon = (ImageView) itemView.findViewById(R.id.iv_action);
      this.markerIcon = (ImageView) itemView.findViewById(R.id.iv_marker);
      this.switchView =  itemView.findViewById(R.id.sc_button);
      // With the switch not clickable, a touch on it falls through to the row's click listener.
      if (switchView != null) switchView.setClickable(false);
      this.descriptionView = itemView.findViewById(R.id.tv_description);
      this.iconView = itemView.findViewById(R.id.iv_icon);
      this.foldIcon = itemView.findViewById(R.id.iv_fold);
      distanceView = itemView.findViewById(R.id.data_distance);
      calorieView = itemView.findViewById(R.id.data_calorie);
      distanceLabelView = itemView.findViewById(R.id.tv_label_distance);
      trainingTypeGroup = itemView.findViewById(R.id.rg_training_type);
      volumeSeekBar = itemView.findViewById(R.id.sb_volume);
      this.imageView = itemView.findViewById(R.id.iv_img);
      this.dropDownIcon =  itemView.findViewById(R.id.iv_drop_down);
      outdoorRadio = itemView.findViewById(R.id.rb_training_outdoor);
      treadmillRadio = itemView.findViewById(R.id.rb_training_treadmill);
      contentView = itemView.findViewById(R.id.tv_content);

      // feedback
      helpfulLayout =itemView.findViewById(R.id.ctl_helpful); ;
      yesTextView = itemView.findViewById(R.id.tv_yes); ;
      noTextView =  itemView.findViewById(R.id.tv_no); ;
      yesLayout =  itemView.findViewById(R.id.ctl_yes); ;
      yesFeedbackView =  itemView.findViewById(R.id.tv_yes_feedback);
      noLayout =  itemView.findViewById(R.id.ctl_no);
      noTitleView =  itemView.findViewById(R.id.tv_no_title);
      ratingRadio1 =  itemView.findViewById(R.id.rb_1);
      ratingRadio2 =  itemView.findViewById(R.id.rb_2);
      ratingRadio3 =  itemView.findViewById(R.id.rb_3);
      completeLayout =  itemView.findViewById(R.id.ctl_complete);
      cpTitleView =  itemView.findViewById(R.id.tv_cp_title);
      descView = itemView.findViewById(R.id.tv_desc);
      closeLowRateIcon = itemView.findViewById(R.id.iv_close_low_rate);
      // Types with no case here, such as 7, 8 and 19, get no listeners from the base class.
      switch (viewType) {

        case 0:
        case 2:
          itemView.setOnClickListener(this);
          break;
        case 21:
          // Only a finished drag reaches the listener; see onStopTrackingTouch.
          volumeSeekBar.setOnSeekBarChangeListener(this);
          break;
        case 5:
        case 6:
        case 10:
        case 12:
          itemView.setOnClickListener(this);
          break;
        case 14:
        case 33:
          itemView.setOnClickListener(this);
          // The content area and the action icon get their own clicks, so onClick can tell from
          // the view which part was pressed.
          contentLayout.setOnClickListener(this);
          actionIcon.setOnClickListener(this);
          break;
        case 20:
          trainingTypeGroup.setOnCheckedChangeListener(this);
          // hide the default radio button indicators
          outdoorRadio.setButtonDrawable(android.R.color.transparent);
          treadmillRadio.setButtonDrawable(android.R.color.transparent);
          break;
          case 22:
            itemView.setOnClickListener(this);
            break;
        case 36:
          // The close icon is wired only if the layout has one.
          if (closeLowRateIcon != null){
            closeLowRateIcon.setOnClickListener(this);
          }
          break;
        case 11:
          // Type 11 wires the row, its content area and the feedback controls; onClick sorts them
          // by view.
          contentLayout.setOnClickListener(this);
          itemView.setOnClickListener(this);
          yesTextView.setOnClickListener(this);
          noTextView.setOnClickListener(this);
          ratingRadio1.setOnClickListener(this);
          ratingRadio2.setOnClickListener(this);
          ratingRadio3.setOnClickListener(this);
          break;
      }

    }

    @Override
    public void onClick(View view) {
      // elapsedRealtime counts from boot and does not change when the wall clock is changed.
      long currentTime  = SystemClock.elapsedRealtime();
      // ignore repeated clicks within a second, except for these types
      if (currentTime - lastClickTime < 1000 &&
          viewType != 2
          && viewType != 20
              && viewType != 21
          && 12 != viewType) {
          return;
      }
      
      // Only accepted clicks move the mark. For example, taps at 0, 600 and 1100 ms: the tap at
      // 600 is dropped, and the tap at 1100 passes because 1100 minus 0 is not below 1000.
      lastClickTime = currentTime;
      if (listener != null) {
        // This local shadows the field and asks RecyclerView for the type it recorded for this
        // holder, which comes from the same getState value.
        int viewType = getItemViewType();
        switch (viewType) {
          case 2:
            // getAdapterPosition may be NO_POSITION while the holder is not bound to a position;
            // it is passed on as is. The payload is the switch state as bound from the item.
            listener.bind(SettingsAdapter.this, getAdapterPosition(), switchView.isChecked());
            break;

          case 0:
          case 5:
          case 6:
          case 12:
            // These types report only that the row was clicked, with a null payload.
            listener.bind(SettingsAdapter.this, getAdapterPosition(), null);
            break;

          case 10:
            // The value TextView itself is the payload.
            listener.bind(SettingsAdapter.this,getAdapterPosition(),this.valueView);
            break;
          case 14:
          case 33:
            // A click on the whole row sends null; the content area or the action icon sends that
            // view.
            if (view == itemView) {
              listener.bind(SettingsAdapter.this,getAdapterPosition(),null);
              break;
            } else {
              listener.bind(SettingsAdapter.this,getAdapterPosition(),view);
              break;
            }
            case 22:
              // The row image view is the payload for type 22.
              listener.bind(SettingsAdapter.this,getAdapterPosition(), this.imageView);
              break;
          case 36:
            // The payload is the clicked view, which here can only be the close icon.
            listener.bind(SettingsAdapter.this, getAdapterPosition(), view);
            break;
          case 11:
            // A click on the row sends null; a feedback button or radio sends that view; any other
            // click, which here can only come from contentLayout, sends contentLayout.
            if (view == itemView) {
              listener.bind(SettingsAdapter.this, getAdapterPosition(), null);
              break;
            }
            if (view == yesTextView
                    || view == noTextView
                    || view == ratingRadio1
                    || view == ratingRadio2
                    || view == ratingRadio3
                    ){
              listener.bind(SettingsAdapter.this, getAdapterPosition(), view);
              break;
            }
            listener.bind(SettingsAdapter.this, getAdapterPosition(), contentLayout);
            break;
        }
      }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
      if (listener != null) {
        // position is the index chosen in the AdapterView, sent as the payload.
        listener.bind(SettingsAdapter.this, getAdapterPosition(), position);
      }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
      if (listener != null) {
        // Losing a selection is reported with a null payload.
        listener.bind(SettingsAdapter.this, getAdapterPosition(), null);
      }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int id) {
      if (listener != null) {
        // id is the view id of the checked radio button, or -1 when the group is cleared.
        listener.bind(SettingsAdapter.this, getAdapterPosition(), id);
      }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
      if (listener != null) {
        // The final progress of the drag is the payload.
        listener.bind(SettingsAdapter.this, getAdapterPosition(), seekBar.getProgress());
      }
    }
  }
}
