/*
 * Runs a feedback screen on top of FeedbackActivity where the user ticks reasons from a fixed
 * list, types text and attaches up to six photos, and the submit button styling and a warning hint
 * follow whether any of these is present. Text edits, reason clicks and photo removals all lead to
 * onInputTextChanged and updateWarningVisibility, so the button and the hint stay in step with
 * hasContent. Picking a photo goes through a storage permission check, and a denial opens a
 * settings guide dialog. A local broadcast with the gallery action asks for the permission again.
 * Reason ticks, the photo list, the camera URI and the pending-rating flag survive recreation
 * through the saved Bundle.
 */
package steptracker.stepcounter.pedometer.feedback

import android.Manifest
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.kaixin.zouzou.R
import com.tencent.shadow.core.runtime.ShadowActivity

import app.ui2.ActionReceiver
import app.ui.SettingsGuideDialog
import app.today.ListHelper
import app.util.ErrorLogger
import app.util.StepUtils
import app.util.LanguageUtils
import app.util.PermissionUtil
import app.util.ShakeAnimator
import app.util.StatusBarUtils
import config.FeatureFlags
import feedback.FeedbackActivity

import feedback.widget.FeedbackStyle
import feedback.widget.FeedbackType
import feedback.widget.FeedbackTypeAdapter

import app.input.KeyboardHelper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.util2.BadgeUtils
import feedback.DialogListener
import feedback.FeedbackRatingDialog

class MyFeedbackActivity : FeedbackActivity(), ActionReceiver.ActionListener, View.OnClickListener {
    /**
     * Registered with LocalBroadcastManager in onCreate and unregistered in onDestroy, so both
     * calls must stay paired.
     */
    private lateinit var receiver: ActionReceiver<MyFeedbackActivity>
    /**
     * Filled from the "tag" extra that start() puts on the intent, and sent as the label of the
     * show event.
     */
    private var tag: String? = ""
    private lateinit var tvWarning: TextView
    /**
     * Created lazily on the first empty submit and reused afterwards, and cancelled in onDestroy.
     */
    private var warningAnimator: ObjectAnimator? = null
    /**
     * Only set from saved state here; when true, onResume shows the rating dialog once.
     */
    private var ratingPending = false
    /**
     * Ties requestStoragePermission to the matching branch in onRequestPermissionsResult.
     */
    private val permissionRequestCode = 0x65
    /**
     * Any one of three signals is enough. For example, the text "hello" (5 characters after trim)
     * with no photos and no ticks gives false, and ticking one reason makes it true.
     */
    private fun hasContent(): Boolean {
        val hasPhotos = selectedPhotos.isNotEmpty() && selectedPhotos.size > 0
        val hasText = inputET.text.trim().length >= 6
        val reasonCount = countSelectedReasons()
        return hasText || hasPhotos || reasonCount > 0
    }

    /**
     * Prefers an ACTION_PICK intent on external images. If no app resolves it, this falls back to
     * a GET_CONTENT chooser. Failures are only logged.
     */
    private fun chooseGallery(activity: ShadowActivity, requestCode: Int) {
        try {
            val intent = Intent(Intent.ACTION_PICK).apply {
                setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
            }
            // The resolve check avoids an ActivityNotFoundException when no gallery app handles
            // ACTION_PICK.
            if (intent.resolveActivity(packageManager) != null) {
                activity.startActivityForResult(intent, requestCode)
            } else {
                openGalleryChooser(requestCode)
            }
        } catch (e: Exception) {
            Log.e("feedback", "chooseGallery: ${e.message}")
        }
    }

    private fun checkPermission() {
        PermissionUtil.hasStoragePermission(this)
    }

    /**
     * Returns 0 when reasonOptions has not been set yet, which happens before onPreBind runs.
     */
    private fun countSelectedReasons(): Int {
        val reasons = reasonOptions
        if (reasons == null) return 0
        var count = 0
        for (item in reasons) {
            if (item.isChecked) count++
        }
        return count
    }

    /**
     * CATEGORY_OPENABLE limits results to content that can be opened as a stream. The chooser lets
     * the user pick among any file apps.
     */
    private fun openGalleryChooser(requestCode: Int) {
        try {
            val intent = Intent(Intent.ACTION_GET_CONTENT).apply {
                type = "image/*"
                addCategory(Intent.CATEGORY_OPENABLE)
            }
            startActivityForResult(Intent.createChooser(intent, null), requestCode)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun requestStoragePermission() {
        try {
            ActivityCompat.requestPermissions(
                this, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), permissionRequestCode
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Scrolls only after a 600 ms delay so that the adapter has laid out the new item. The index
     * is itemCount minus one, so 3 photos give index 2, and an empty list gives 0.
     */
    private fun scrollToLastPhoto() {
        try {
            val recycler = photoRecyclerView
            if (recycler == null) return
            val adapter = recycler.adapter ?: return
            val lastIdx: Int = if (adapter.itemCount >= 1) adapter.itemCount - 1 else 0
            // The view is looked up again inside the delayed block because the field may change
            // during the delay.
            photoRecyclerView?.postDelayed({ photoRecyclerView?.smoothScrollToPosition(lastIdx) }, 600)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun updateWarningVisibility() {
        // Text and list callbacks may arrive before the warning view is bound in onCreate
        if (!::tvWarning.isInitialized) return
        // The hint shows only when there are no ticks, fewer than 6 characters of raw text and no
        // photos. Otherwise it becomes INVISIBLE so that it keeps its layout space.
        tvWarning.visibility = if (countSelectedReasons() == 0 && inputET.text.length < 6 && selectedPhotos.size == 0) View.VISIBLE else View.INVISIBLE
    }


    /**
     * The action matches the one given to SettingsGuideDialog in onRequestPermissionsResult and
     * the one registered in onCreate.
     */
    override fun onLocalBroadcast(context: Context?, action: String, intent: Intent?) {
        if ("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_SHARE_START_GALLERY" == action) {
            requestStoragePermission()
        }
    }

    override fun addPhotoFromUri(uri: Uri) {
        super.addPhotoFromUri(uri)
        scrollToLastPhoto()
    }

    /**
     * Opens the gallery directly if read access is already granted, and otherwise asks first. The
     * result then continues in onRequestPermissionsResult.
     */
    override fun onDialogDismissed() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            chooseGallery(this, 0x3ea)
        } else {
            requestStoragePermission()
        }
    }

    /**
     * The submit view always stays visible and clickable. Only its alpha (1 or 0.6) and text
     * colour change to signal whether there is content, so an empty submit still reaches onSubmit.
     */
    override fun onInputTextChanged(editable: Editable?) {
        val show = hasContent()
        submitView?.let {
            it.visibility = View.VISIBLE
            it.isClickable = true
            if (show) {
                it.alpha = 1f
                it.setTextColor(ContextCompat.getColor(this, R.color.white))
            } else {
                it.alpha = 0.6f
                it.setTextColor(ContextCompat.getColor(this, R.color.white_50))
            }
        }
        updateWarningVisibility()
    }

    /**
     * Fills base-class settings: five reason options, a click listener, the file provider
     * authority, a photo limit of 6 and the button style colours.
     */
    override fun onPreBind() {
        reasonOptions = arrayOf(
            FeedbackType(getString(R.string.no_counting_steps)),
            FeedbackType(getString(R.string.suddenly_stop_counting_steps)),
            FeedbackType(getString(R.string.inaccurate)),
            FeedbackType(getString(R.string.too_many_ads)),
            FeedbackType(getString(R.string.something_else))
        )
        itemListener = object : FeedbackTypeAdapter.Listener {
            override fun onItemClick(position: Int) {
                // A reason click changes countSelectedReasons, so the button styling and the hint
                // are recomputed here.
                onInputTextChanged(inputET?.editableText)
                updateWarningVisibility()
            }
        }
        fileProviderAuthority = "com.kaixin.zouzou.fileprovider"
        maxPhotos = 6
        val style = theme
        photoConfig = FeedbackStyle(
            R.drawable.feedback_shape_bg_button_gray,
            R.drawable.feedback_shape_bg_button, Color.parseColor("#242424"), Color.parseColor("#ffffff")
        )
    }

    /**
     * With content present, this only shows a toast and returns. Without content, it shakes the
     * warning hint instead.
     */
    override fun onSubmit(message: String, keys: List<String>) {
        updateWarningVisibility()
        if (hasContent()) {
            ListHelper.showToast(this)
            return
        }
        // Shake the warning hint to draw attention to it
        if (warningAnimator == null) {
            warningAnimator = ShakeAnimator.shake(tvWarning)
        }
        warningAnimator?.start()
    }

    override fun onClick(v: View?) {
        // Taps on the root or the ctl_1 container hide the soft keyboard, and other views are
        // ignored.
        if (v != null && (v.id == R.id.root || v.id == R.id.ctl_1)) {
            KeyboardHelper.hide(v.context, inputET)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Locale and status bar mode are set before super.onCreate.
        LanguageUtils.applyLocale(this, true)
        StatusBarUtils.setStatusBarLightMode(this)
        super.onCreate(savedInstanceState)
        if (FeatureFlags.debugMode && savedInstanceState != null) {
            Toast.makeText(this, "还原FeedbackActivity", Toast.LENGTH_SHORT).show()
        }
        // The permission check runs only on a fresh start, not on recreation.
        if (null == savedInstanceState) {
            checkPermission()
        }
        tag = getIntent().getStringExtra("tag")
        ErrorLogger.trackEventWithLabel(this, "qust_fdback_show", tag, "")

        // Bound before updateWarningVisibility is called, because that method returns early while
        // this field is unset.
        tvWarning = findViewById<TextView>(R.id.tv_warning)!!
        tvWarning.text = BadgeUtils.createSpanned(
            this, getString(R.string.choose_to_submit), R.drawable.ic_feedback_warning, 0
        )
        updateWarningVisibility()
        // The argument "6" matches the minimum text length used by hasContent and
        // updateWarningVisibility.
        inputET.hint = getString(R.string.please_tell_more, "6")
        receiver = ActionReceiver<MyFeedbackActivity>(this)
        val intentFilter = IntentFilter("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_SHARE_START_GALLERY")
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter)
        // This watcher updates only the hint. Button styling comes through onInputTextChanged.
        inputET.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                updateWarningVisibility()
            }
        })
        val rootView: ViewGroup = findViewById<View>(R.id.root) as ViewGroup
        rootView.setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.ctl_1)!!.setOnClickListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d("MyFeedback", "onDestroy: ")
        // Unregistering here keeps the broadcast manager from holding this activity after destroy.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
        warningAnimator?.cancel()
    }

    override fun onLowMemory() {
        // Frees Glide's memory cache of loaded images before the base handling runs.
        com.bumptech.glide.Glide.get(this).clearMemory()
        super.onLowMemory()
        Log.d("MyFeedback", "onLowMemory: ")
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String?>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty result array means the request was interrupted, so nothing happens in that
        // case.
        if (grantResults.size != 0 && requestCode == permissionRequestCode) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                chooseGallery(this, 0x3ea)
                return
            }
            var dialog: SettingsGuideDialog
            // No rationale after a denial means the user chose not to be asked again. The dialog
            // gets true in that case and false otherwise, together with the gallery action so that
            // it can trigger a new request.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                dialog = SettingsGuideDialog(this, true, "com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_SHARE_START_GALLERY", false, null)
            } else {
                dialog = SettingsGuideDialog(this, false, "com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_SHARE_START_GALLERY", false, null)
            }
            dialog.show()
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Ticks are restored only when the saved array has the same length as the current options,
        // so a changed list keeps its defaults.
        savedInstanceState.getBooleanArray("extra_feedback_type_list")?.let { states ->
            reasonOptions?.takeIf { it.size == states.size }?.let {
                for ((idx, option) in it.withIndex()) option.isChecked = states[idx]
            }
        }
        savedInstanceState.getStringArrayList("extra_feedback_uri_list")?.let {
            if (it.size > 0) {
                selectedPhotos.addAll(it)
                photoRecyclerView?.adapter?.notifyDataSetChanged()
            }
        }
        cameraUri = savedInstanceState.getParcelable("extra_takephoto_uri")
        ratingPending = savedInstanceState.getBoolean("extra_submit_status")
        // Recomputes button styling from the restored ticks and photos if the input view exists.
        if (hasInputView()) {
            onInputTextChanged(inputET.editableText)
        }
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared before showing the dialog so that a later resume does not show it
        // again. Dismissing the dialog finishes the activity.
        if (ratingPending) {
            ratingPending = false
            FeedbackRatingDialog(this, object : DialogListener {
                override fun onRate() {}
                override fun onFeedback() {}
                override fun onDismiss() {
                    this@MyFeedbackActivity.finish()
                }
            }).show()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Reason ticks are saved as a BooleanArray in option order, which onRestoreInstanceState
        // reads back by index.
        reasonOptions?.let { options ->
            val states = BooleanArray(options.size)
            for ((idx, option) in options.withIndex()) states[idx] = option.isChecked
            outState.putBooleanArray("extra_feedback_type_list", states)
        }
        outState.putStringArrayList("extra_feedback_uri_list", selectedPhotos)
        outState.putParcelable("extra_takephoto_uri", cameraUri)
        outState.putBoolean("extra_submit_status", ratingPending)
    }

    override fun removePhotoAt(position: Int) {
        // Out-of-range positions such as -1 or size are ignored without changing anything.
        if (position < 0 || position >= selectedPhotos.size) return
        selectedPhotos.removeAt(position)
        updateAddEnabled()
        photoRecyclerView?.adapter?.notifyDataSetChanged()
        // After removal, the content state may drop to empty, so the button styling is refreshed.
        onInputTextChanged(inputET.text)
    }

    override fun onSubmitButtonClick() {
        submitFeedback()
    }

    companion object {
        /**
         * Puts the caller's tag into the intent, where onCreate reads it for the show event.
         */
        fun start(ctx: Context, tag: String) {
            val intent = Intent(ctx, MyFeedbackActivity::class.java)
            intent.putExtra("tag", tag)
            StepUtils.startActivitySafe(ctx, intent)
        }
    }
}
