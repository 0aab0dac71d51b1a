/*
 * Collects a written message and up to maxPhotos image paths, then hands both to a subclass
 * through onSubmit. onCreate runs a fixed chain: onPreBind lets a subclass fill reasonOptions,
 * itemListener, maxPhotos and photoConfig, then bindViews, setupListeners and setupPhotoList build
 * the views and adapters from those values. Photos arrive from the camera or a picker through
 * onActivityResult and are stored as file paths in selectedPhotos, which the photo adapter also
 * receives; every add or remove refreshes the adapter and calls onInputTextChanged. Text and list
 * scroll positions are saved with the instance state, and the scroll positions are re-applied in
 * onResume.
 */
package feedback

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.tencent.shadow.core.runtime.ShadowActivity
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.dialog.FeedbackDialog
import app.input.KeyboardHelper
import app.input.UriHelper
import app.util.PermissionUtil
import com.google.android.flexbox.FlexboxLayoutManager
import com.kaixin.zouzou.R
import com.tencent.shadow.core.runtime.UriConverter
import feedback.widget.ChoosePhotoAdapter
import feedback.widget.FeedbackStyle
import feedback.widget.FeedbackType
import feedback.widget.FeedbackTypeAdapter
import java.io.File
import steptracker.stepcounter.pedometer.provider.MyFileProvider

abstract class FeedbackActivity : ShadowActivity(), ChoosePhotoAdapter.Listener {

    companion object {}

    /**
     * Assigned in bindViews; hasInputView reports whether that has happened yet.
     */
    lateinit var inputET: EditText
    open var submitView: TextView? = null
    open var reasonRecyclerView: RecyclerView? = null
    /**
     * Set from saved state or when state is saved, and re-applied to the layout manager on every
     * onResume because it is never cleared.
     */
    open var reasonLayoutState: Parcelable? = null
    open var photoRecyclerView: RecyclerView? = null
    open var photoLayoutState: Parcelable? = null
    /**
     * Kept as a field so the 1001 camera result can use the output Uri, since that branch never
     * reads the returned Intent.
     */
    open var cameraUri: Uri? = null

    open var reasonOptions: Array<FeedbackType>? = null

    open var itemListener: FeedbackTypeAdapter.Listener? = null

    open var fileProviderAuthority: String? = null

    /**
     * Zero hides the photo list; adding stays enabled while the count is below this, so with 1 the
     * add button turns off after the first photo.
     */
    open var maxPhotos: Int = 1

    /**
     * Passed to FeedbackDialog when showFeedbackDialog builds it.
     */
    open val dimAmount = 0.95f
    private val flagEnabled = true

    /**
     * The same list object is passed to ChoosePhotoAdapter and to onSubmit, so edits made here are
     * what both of them see.
     */
    open val selectedPhotos: ArrayList<String> = arrayListOf()

    open var photoConfig: FeedbackStyle = FeedbackStyle()

    /**
     * keys is selectedPhotos itself, holding file paths in the order they were added.
     */
    abstract fun onSubmit(message: String, keys: List<String>)

    /**
     * The order matters: bindViews must run before setupListeners, because inputET is lateinit,
     * and onPreBind must run before setupPhotoList, which builds its adapters from the fields a
     * subclass sets there.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.feedback_activity_feedback)
        onPreBind()
        bindViews()
        setupListeners()
        setupPhotoList()
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        try {
            val cacheContent = savedInstanceState.getString("extra_feedback_content")
            // An empty saved message is skipped, so it never replaces text already in the field.
            if (!cacheContent.isNullOrEmpty()) {
                inputET.setText(cacheContent)
            }
            reasonLayoutState = savedInstanceState.getParcelable("extra_feedback_type")
            photoLayoutState = savedInstanceState.getParcelable("extra_feedback_image")
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    override fun onResume() {
        super.onResume()
        reasonLayoutState?.let {
            reasonRecyclerView?.layoutManager?.onRestoreInstanceState(it)
        }
        photoLayoutState?.let {
            photoRecyclerView?.layoutManager?.onRestoreInstanceState(it)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        try {
            outState.putString("extra_feedback_content", inputET.text.toString())
            // Captured here as well as written to the bundle, so a later onResume restores this
            // same position.
            reasonLayoutState = reasonRecyclerView?.layoutManager?.onSaveInstanceState()
            outState.putParcelable("extra_feedback_type", reasonLayoutState)
            photoLayoutState = photoRecyclerView?.layoutManager?.onSaveInstanceState()
            outState.putParcelable("extra_feedback_image", photoLayoutState)
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    open fun onPreBind() {
    }

    open fun bindViews() {
        submitView = findViewById(R.id.tv_submit)
        inputET = findViewById(R.id.et_input)!!
        reasonRecyclerView = findViewById(R.id.rv_reason)
        photoRecyclerView = findViewById(R.id.rv_photo)
    }

    open fun setupListeners() {
        // The hint string is formatted with the literal "6".
        inputET.hint = getString(R.string.please_tell_more, "6")
        inputET.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
                override fun afterTextChanged(s: Editable?) {
                    onInputTextChanged(s)
                }
            }
        )

        submitView?.setOnClickListener { onSubmitButtonClick() }

        // Tapping the toolbar only finishes the activity.
        findViewById<View>(R.id.ll_toolbar)?.setOnClickListener { onHeaderClicked(it) }
    }

    open fun onInputTextChanged(editable: Editable?) {
    }

    open fun setupPhotoList() {
        // Opens the keyboard on the message field as soon as the lists are set up.
        KeyboardHelper.showKeyboard(this, inputET)
        reasonRecyclerView?.layoutManager = FlexboxLayoutManager(this).apply {
            flexDirection = com.google.android.flexbox.FlexDirection.ROW
            justifyContent = com.google.android.flexbox.JustifyContent.FLEX_START
        }
        reasonRecyclerView?.adapter = FeedbackTypeAdapter(reasonOptions, itemListener, photoConfig)

        photoRecyclerView?.visibility = if (maxPhotos > 0) View.VISIBLE else View.GONE
        photoRecyclerView?.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        photoRecyclerView?.adapter = ChoosePhotoAdapter(selectedPhotos, this)
        // Called once with the starting text so a subclass can set up dependent UI, such as the
        // submit state, before any typing.
        onInputTextChanged(inputET.text)
    }

    open fun onSubmitButtonClick() {
        submitFeedback()
    }

    fun submitFeedback() {
        try {
            // Exceptions thrown by the subclass's onSubmit are caught and logged, so a failed
            // submit leaves the screen as it was.
            onSubmit(inputET.text.toString(), selectedPhotos)
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    private fun onHeaderClicked(view: View) {
        finish()
    }

    open fun addPhotoFromUri(uri: Uri) {
        // If the resolved Uri has no path, the photo is dropped without notice and nothing is
        // refreshed.
        val filePath = UriConverter.parse(UriHelper.resolve(this, uri)).path ?: return
        selectedPhotos.add(filePath)
        updateAddEnabled()
        photoRecyclerView?.adapter?.notifyDataSetChanged()
        onInputTextChanged(inputET.text)
    }

    /**
     * Relies on the photo adapter being the ChoosePhotoAdapter installed in setupPhotoList.
     */
    open fun updateAddEnabled() {
        (photoRecyclerView?.adapter as ChoosePhotoAdapter).setAddEnabled(
            selectedPhotos.size < maxPhotos
        )
    }

    override fun removePhotoAt(index: Int) {
        // index must be a valid position in selectedPhotos; it comes from the adapter, which
        // shares this list.
        selectedPhotos.removeAt(index)
        updateAddEnabled()
        photoRecyclerView?.adapter?.notifyDataSetChanged()
        onInputTextChanged(inputET.text)
    }

    override fun showFeedbackDialog() {
        try {
            // Dialog confirm and dismiss are forwarded to the overridable hooks below; a failure
            // to show it is only logged.
            FeedbackDialog.newInstance(
                dimAmount,
                object : FeedbackDialog.Listener {
                    override fun onConfirm() {
                        onDialogConfirmed()
                    }

                    override fun onDismiss() {
                        onDialogDismissed()
                    }
                }
            ).show(
                supportFragmentManager
            )
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    open fun onDialogConfirmed() {
    }

    open fun onDialogDismissed() {
    }

    fun hasInputView(): Boolean {
        // Lets callers avoid touching inputET before bindViews has run.
        return this::inputET.isInitialized
    }

    fun openCamera() {
        val dir = PermissionUtil.getImagesDir(MyFileProvider.getStorageContext(this))
        try {
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // The capture only starts if some app can handle the camera Intent; without one, no
            // file is created.
            if (intent.resolveActivity(packageManager) != null) {
                val file = File.createTempFile("camera", ".jpg", File(dir))
                // Without fileProviderAuthority no Uri is made and the camera is not launched,
                // though the temp file still exists.
                cameraUri = fileProviderAuthority?.let { authority ->
                    FileProvider.getUriForFile(this, authority, file)
                }
                if (cameraUri != null) {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri)
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                        // On Lollipop and below the Uri is also put in ClipData so the write grant
                        // reaches the camera app.
                        intent.clipData = ClipData.newRawUri("", cameraUri)
                    }
                    startActivityForResult(intent, 1001)
                }
                // Marks the temp file for deletion when the process exits, whether or not the
                // camera was launched.
                file.deleteOnExit()
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    // Request codes: 1001 is a camera capture, 1002 is a picked image.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled or failed results return early and skip the super call.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            1001 -> {
                // Uses the stored cameraUri, so a capture only counts if openCamera set it in this
                // instance.
                cameraUri?.let { addPhotoFromUri(it) }
            }

            1002 -> {
                try {
                    // A pick result without a data Uri adds nothing.
                    data?.data?.let {
                        addPhotoFromUri(it)
                    }
                } catch (exception: Exception) {
                    exception.printStackTrace()
                }
            }

            else -> {
            }
        }

        // Reached for every OK result, including request codes this class does not handle.
        super.onActivityResult(requestCode, resultCode, data)
    }
}
