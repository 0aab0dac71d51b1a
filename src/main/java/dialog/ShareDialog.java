/*
 * A dialog without a title that offers four share targets. A tap closes it and passes the choice
 * to the handler as a message code.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.Window;

import com.kaixin.zouzou.R;

/**
 * Asks where to share to. The choice goes to the handler as message 1280 (Facebook), 1281
 * (Instagram), 1282 (Twitter) or 1283 (other apps).
 */
public class ShareDialog extends Dialog implements View.OnClickListener {
    private final Handler handler;

    public ShareDialog(Context context, Handler handler) {
        super(context);
        this.handler = handler;
        // This must come before setContentView, because Android rejects window features once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_achievement_share);
        findViewById(R.id.iv_fb).setOnClickListener(this);
        findViewById(R.id.iv_ins).setOnClickListener(this);
        findViewById(R.id.iv_twitter).setOnClickListener(this);
        findViewById(R.id.iv_more).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Any id other than the first three, the more button included, gives 1283.
        int what = id == R.id.iv_fb ? 1280 : id == R.id.iv_ins ? 1281 : id == R.id.iv_twitter ? 1282 : 1283;
        dismiss();
        // With no handler, the tap only closes the dialog.
        if (handler != null) {
            handler.sendEmptyMessage(what);
        }
    }
}
