/*
 * Builds one guide page from the inflated layout. It decodes the step's picture from its file path
 * on the calling thread and sets the step text below it.
 */
package pager;

import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.kaixin.zouzou.R;

/**
 * The view of one guide step: its picture above its text.
 */
public class GuidePage {

    public View createView(ViewGroup parent, GuideItem item) {
        // Not attached here (attachToRoot false), because GuideAdapter.instantiateItem adds the
        // view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pg_guide_page, parent, false);
        ImageView image = view.findViewById(R.id.pg_iv_page);
        // With no path the image view stays empty.
        if (item.imagePath != null) {
            image.setImageBitmap(BitmapFactory.decodeFile(item.imagePath));
        }
        ((TextView) view.findViewById(R.id.pg_tv_page)).setText(item.text);
        return view;
    }
}
