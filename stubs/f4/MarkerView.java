// Part of the chart stand-in (shrunk packages e4, f4, g4, j4, l4): a view inflated from a layout
// that the chart draws at the highlighted entry, moved by its x/y offsets.
package f4;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import g4.Entry;

public abstract class MarkerView extends RelativeLayout {

    public MarkerView(Context context, int layoutResource) {
        super(context);
        View inflated = LayoutInflater.from(context).inflate(layoutResource, this);
        inflated.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    /** Fills the view for entry e of data set dataSetIndex, before it is drawn. */
    public abstract void refreshContent(Entry e, int dataSetIndex);

    public abstract int getXOffset();

    public abstract int getYOffset();

    public void draw(Canvas canvas, float posX, float posY) {
        canvas.save();
        canvas.translate(posX + getXOffset(), posY + getYOffset());
        draw(canvas);
        canvas.restore();
    }
}
