/*
 * Opens a dialog with the whole title in the given colour and the policy page in a WebView. It
 * offers a close button and a contact button that opens a mailto address for the given email. The
 * page loads only if PolicyHelper.init has set an address.
 */
package policy;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.kaixin.zouzou.R;

import app.util.StepUtils;

/**
 * Shows the privacy policy (the address PolicyHelper was given) under a coloured title, with a
 * button that writes to the privacy contact.
 */
public class PrivacyPolicyHelper {
    public static void open(final Activity activity, String title, int color, final String email) {
        SpannableString coloredTitle = new SpannableString(title);
        // The span runs from 0 to title.length(), so it colours every character of the title.
        coloredTitle.setSpan(new ForegroundColorSpan(color), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        WebView webView = new WebView(activity);
        String url = PolicyHelper.getUrl();
        // getUrl is null before PolicyHelper.init, and then the dialog shows an empty WebView.
        if (url != null) {
            webView.loadUrl(url);
        }
        new AlertDialog.Builder(activity)
                .setTitle(coloredTitle)
                .setView(webView)
                .setPositiveButton(R.string.close, null)
                .setNeutralButton(R.string.contact_us, (dialog, which) -> {
                    // ACTION_SENDTO with a mailto URI targets only apps that can handle mailto
                    // addresses, with the address already filled in.
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
                    StepUtils.startActivitySafe(activity, intent);
                })
                .show();
    }
}
