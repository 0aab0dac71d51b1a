/*
 * Static helpers for Android views and windows: system bar colors set through window flags,
 * removal of views on short screens, fitting TextView text to a width, a repeating horizontal flip
 * animation, and ConstraintLayout group visibility. The text fitters measure with the view's
 * TextPaint or a copy of it, work in pixels, and apply a new size only when it differs from the
 * current one. TabLayout padding is changed by reflection on private fields. No state is kept
 * between calls.
 */
package app.util;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;

import com.google.android.material.tabs.TabLayout;
import com.tencent.shadow.core.runtime.ShadowActivity;

import java.lang.reflect.Field;

public class ViewHelper
{

	/**
	 * color is a color resource id resolved with ContextCompat.getColor, not an ARGB value; below
	 * Lollipop nothing changes.
	 */
	public static void applyStatusBarColor(ShadowActivity context, int color)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			Window window = context.getWindow();
			// clear FLAG_TRANSLUCENT_STATUS flag:
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			// add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			// finally change the color
			window.setStatusBarColor(ContextCompat.getColor(context, color));
		}
	}

	public static void removeViewById(ShadowActivity context, int id, boolean removeForSmallScreen)
	{
		boolean remove = removeForSmallScreen;
		if (!remove)
		{
			DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
			// Height in dp is pixels divided by density, e.g. 800 px at density 2.0 gives 400 dp,
			// which is at most 480, so the view is removed.
			remove = (displayMetrics.heightPixels / displayMetrics.density <= 480);
		}
		if (remove)
		{
			View parent = context.findViewById(id);
			if (parent != null)
			{
				ViewParent viewParent = parent.getParent();
				// A view that is not found, or whose parent is not a ViewGroup, is left in place.
				if (viewParent instanceof ViewGroup)
				{
					((ViewGroup) viewParent).removeView(parent);
				}
			}
		}
	}

	/**
	 * Returns whether the tag already equalled desiredValue, read before any update, so the caller
	 * learns whether this visibility was set last time; a null or non-Integer tag gives false, and
	 * desiredValue must not be null.
	 */
	public static boolean updateVisibilityTag(View view, Integer desiredValue, boolean update)
	{
		Object prevValue = view.getTag();
		if (update)
		{
			view.setTag(desiredValue);
			view.setVisibility(desiredValue);
		}
		return desiredValue.equals(prevValue);
	}

	public static void resetTabPadding(Context context, TabLayout tabLayout)
	{
		Class<?> clazz = tabLayout.getClass();
		// getDeclaredFields lists only fields declared on the runtime class itself, so for a
		// subclass of TabLayout none of the names below are found and nothing changes.
		Field[] fields = clazz.getDeclaredFields();

		setTabPaddingZero(context, tabLayout, fields);
		setScrollableTabMinWidth(context, tabLayout, fields);
	}

	private static void setTabPaddingZero(Context context, TabLayout tabLayout, Field[] fields)
	{
		// The loop does not break because two fields must be found in one pass; a failed set is
		// reported to CrashReporter and the loop goes on.
		for (Field field : fields)
		{
			if (field.getName().equals("mTabPaddingStart"))
			{
				field.setAccessible(true);
				try
				{
					field.set(tabLayout, 0);
				}
				catch (Exception e)
				{
					CrashReporter.getInstance().recordException(context, e);
				}
			}
			if (field.getName().equals("mTabPaddingEnd"))
			{
				field.setAccessible(true);
				try
				{
					field.set(tabLayout, 0);
				}
				catch (Exception e)
				{
					CrashReporter.getInstance().recordException(context, e);
				}
			}
		}
	}

	private static void setScrollableTabMinWidth(Context context, TabLayout tabLayout, Field[] fields)
	{
		for (Field field : fields)
		{
			if (field.getName().equals("mScrollableTabMinWidth"))
			{
				field.setAccessible(true);
				try
				{
					field.set(tabLayout, 100);
				}
				catch (Exception e)
				{
					CrashReporter.getInstance().recordException(context, e);
				}
				// Only one field is set here, so the search stops at the first match.
				break;
			}
		}
	}

	private static float fractionPart(float number)
	{
		// The cast truncates toward zero, so 1.35 gives 0.35 and 2.1 gives 0.1.
		return number - (int) number;
	}

	public static float getScreenWidth(Context context)
	{
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Returned in pixels, not dp.
		return metrics.widthPixels;
	}

	public static float measureTextWidth(TextView view)
	{
		TextPaint textPaint = view.getPaint();
		return textPaint.measureText(view.getText().toString());
	}

	public static boolean fitTextToWidthWithUnit(TextView textView, String desiredText, int minSp, int maxDp, int widthUnit)
	{
		boolean isSmall = true;
		DisplayMetrics displayMetrics = textView.getResources().getDisplayMetrics();

		TextPaint textPaint = textView.getPaint();
		float originalSize = textView.getTextSize();
		float currentTextWidth = textPaint.measureText(desiredText);
		// Width limit converted to pixels with the caller's unit.
		float maxTeenager = TypedValue.applyDimension(widthUnit, maxDp, displayMetrics);
		float bestTextSize = originalSize;
		if (currentTextWidth > maxTeenager)
		{
			TextPaint tempTextPaint = new TextPaint();
			tempTextPaint.set(textPaint);

			int minTextSp = minSp;
			float minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, minTextSp, displayMetrics);
			// One step is tried: the current size minus minSp in pixels, e.g. 48 px minus 12 sp at
			// scale 2.0 gives 24 px.
			bestTextSize = originalSize - minTextSize;
			tempTextPaint.setTextSize(bestTextSize);
			float textWidthAtBestSize = tempTextPaint.measureText(desiredText);

			if (textWidthAtBestSize <= maxTeenager)
			{
				// good fit
				isSmall = false;
			}
			else
			{
				// Keeps only the remainder of the overflow ratio, e.g. a width of 130 against a
				// limit of 100 gives 0.3.
				float fraction = fractionPart(textWidthAtBestSize / maxTeenager);
				if (fraction < 0.2)
				{
					// A small remainder shrinks the size a little more, e.g. 24 / 1.1 = 21.8,
					// truncated to 21, and the text counts as fitting.
					bestTextSize = (int) (bestTextSize / (1 + fraction));
					isSmall = false;
				}
				else if (fraction < 0.5)
				{
					// Recomputed from the width at the original size; above 0.5 the size goes back
					// to the original and nothing is applied, otherwise it becomes the truncated
					// midpoint, e.g. (48 + 24) / 2 = 36.
					fraction = fractionPart(currentTextWidth / maxTeenager);
					if (fraction > 0.5)
					{
						bestTextSize = originalSize;
					}
					else
					{
						fraction = (originalSize + bestTextSize) / 2;
						bestTextSize = (int) fraction;
					}
				}
			}
		}
		else
		{
			isSmall = false;
		}
		// Sizes here are pixels, as getTextSize returns them, so they are applied with the px
		// unit. A remainder of 0.5 or more at the first check keeps the reduced size and returns
		// true.
		if (bestTextSize != originalSize)
		{
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, bestTextSize);
		}
		return isSmall;
	}

	public static void fitTextToWidth(TextView textView, String desiredText, int minSp, int maxDp)
	{
		fitTextToWidthWithUnit(textView, desiredText, minSp, maxDp, TypedValue.COMPLEX_UNIT_DIP);
	}

	public static boolean isSmallScreen(Context context)
	{
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		// Same 480 dp height threshold as removeViewById.
		return (displayMetrics.heightPixels / displayMetrics.density <= 480);
	}

	public static void applyNavigationBarColor(ShadowActivity context, int color)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			try
			{
				context.getWindow().setNavigationBarColor(ContextCompat.getColor(context, color));
			}
			catch (Exception e)
			{
				// Failures are printed and otherwise ignored.
				e.printStackTrace();
			}
		}
	}

	public static void shrinkTextToWidth(TextView textView, int maxWidth)
	{
		TextPaint textPaint = textView.getPaint();
		String text = textView.getText().toString();
		while (true)
		{
			float textWidth = textPaint.measureText(text);
			// Stops as soon as the text fits the width.
			if (!(maxWidth < textWidth))
			{
				return;
			}
			float textSize = textView.getTextSize();
			// Scales the size in proportion, e.g. a width of 300 against 200 at 30 px gives 20 px.
			float newTextSize = maxWidth * textSize / textWidth;
			// shrink by at least one pixel per step
			if (textSize - newTextSize < 1)
			{
				newTextSize = textSize - 1;
			}
			if (newTextSize < 10)
			{
				// Below 10 px the loop stops and the last size stays, even if the text is still
				// too wide.
				break;
			}
			// Changing the view's size also changes the paint measured at the top of the loop.
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, newTextSize);
		}
	}

	public static void applyNavigationBarColorIfSupported(ShadowActivity activity, int color)
	{
		// Only from Q on; applyNavigationBarColor then makes its own Lollipop check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
		{
			applyNavigationBarColor(activity, color);
		}
	}

	public static boolean shrinkTextToLines(TextView textView, String desiredText, int minSp, int maxLines, int maxSizeValue, int maxUnit)
	{
		DisplayMetrics displayMetrics = textView.getResources().getDisplayMetrics();
		TextPaint textPaint = textView.getPaint();
		float originalSize = textView.getTextSize();
		float currentTextWidth = textPaint.measureText(desiredText);
		float maxTeenager = TypedValue.applyDimension(maxUnit, maxSizeValue, displayMetrics);
		float bestTextSize = originalSize;
		// Converts minSp to pixels; each step shrinks the size by this amount.
		float minTextSize = displayMetrics.scaledDensity * minSp;
		// maxLines is decremented after the test, so at most maxLines steps run, e.g. 60 px with
		// 20 px steps and maxLines 3 goes 60, 40, 20 and then stops, because 20 is not above 20.
		while (currentTextWidth > maxTeenager && maxLines-- > 0)
		{
			TextPaint tempTextPaint = new TextPaint();
			tempTextPaint.set(textPaint);
			if (bestTextSize > minTextSize)
			{
				bestTextSize = bestTextSize - minTextSize;
				tempTextPaint.setTextSize(bestTextSize);
				currentTextWidth = tempTextPaint.measureText(desiredText);
			}
			else
			{
				break;
			}
		}

		if (bestTextSize != originalSize)
		{
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, bestTextSize);
		}
		// Returns false on every path.
		return false;
	}

	public static void setTransparentStatusBar(ShadowActivity context)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			// These flags lay content out under the status bar, which then shows through the
			// transparent color.
			context.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			// clear FLAG_TRANSLUCENT_STATUS flag
			setWindowFlag(context, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
			// finally change the color
			context.getWindow().setStatusBarColor(Color.TRANSPARENT);
		}
	}

	private static void setWindowFlag(ShadowActivity activity, final int bits, boolean on)
	{
		Window win = activity.getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		if (on)
		{
			winParams.flags |= bits;
		}
		else
		{
			winParams.flags &= ~bits;
		}
		// The flags are changed on a copy of the attributes, so they take effect only when set
		// back on the window.
		win.setAttributes(winParams);
	}

	public static void startBlinkAnimation(final View view)
	{
		if (view == null)
		{
			return;
		}

		// Scales X from 1 to -1 around the view's center, a horizontal flip over one second;
		// fillAfter holds the mirrored state when it ends.
		final Animation blinkIn = new ScaleAnimation(1f, -1f, 1f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		blinkIn.setDuration(1000);
		blinkIn.setFillAfter(true);

		final Animation blinkOut = new ScaleAnimation(-1f, 1f, 1f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		blinkOut.setDuration(1000);
		blinkOut.setFillAfter(true);

		blinkIn.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				// The chain goes on only while the view is visible and still runs this animation;
				// stopAnimation or any other startAnimation on the view ends it.
				if ((view.getVisibility() == View.VISIBLE) && (view.getAnimation() == animation))
				{
					blinkOut.reset();
					view.startAnimation(blinkOut);
				}
			}
		});
		blinkOut.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				if ((view.getVisibility() == View.VISIBLE) && (view.getAnimation() == animation))
				{
					blinkIn.reset();
					// Each later flip waits one second; the first run at the end of the method has
					// no offset.
					blinkIn.setStartOffset(1000);
					view.startAnimation(blinkIn);
				}
			}
		});

		view.startAnimation(blinkIn);
	}

	public static void stopAnimation(final View view)
	{
		if (view == null)
		{
			return;
		}
		view.clearAnimation();
	}

	public static void setGroupVisibility(Group group, int visibility)
	{
		if (group != null)
		{
			// Nothing happens when the visibility is unchanged; updatePreLayout passes the new
			// visibility to the group's member views in its ConstraintLayout parent.
			if (group.getVisibility() != visibility)
			{
				group.setVisibility(visibility);
				ViewParent parent = group.getParent();
				if (parent instanceof ConstraintLayout)
				{
					group.updatePreLayout((ConstraintLayout) parent);
				}
			}
		}
	}
}
