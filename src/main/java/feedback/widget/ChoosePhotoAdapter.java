/*
 * Shows photo file paths as decoded images, followed by one add tile when adding is enabled, and
 * passes the index of a photo to remove or a tap on the add tile to the listener. The adapter
 * keeps the caller's list itself, so the caller changes that list and then notifies the adapter.
 */
package feedback.widget;

import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.kaixin.zouzou.R;

import java.util.List;

/**
 * The photos attached to the feedback, each with a delete button, followed by an "add" tile
 * while more photos may be added.
 */
public class ChoosePhotoAdapter extends RecyclerView.Adapter<ChoosePhotoAdapter.Holder> {

    public interface Listener {
        void removePhotoAt(int index);

        /** The add tile was tapped. */
        void showFeedbackDialog();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView photo;
        final View delete;

        Holder(View view) {
            super(view);
            photo = view.findViewById(R.id.feedback_photo);
            delete = view.findViewById(R.id.feedback_photo_delete);
        }
    }

    private final List<String> photos;
    private final Listener listener;
    /**
     * setAddEnabled does not notify, so the caller refreshes the adapter after changing it.
     */
    private boolean addEnabled = true;

    public ChoosePhotoAdapter(List<String> photos, Listener listener) {
        this.photos = photos;
        this.listener = listener;
    }

    public void setAddEnabled(boolean addEnabled) {
        this.addEnabled = addEnabled;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.feedback_item_photo, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        // Positions below the photo count are photos and the one after them is the add tile; with
        // 2 photos and adding enabled, positions 0 and 1 are photos and position 2 is the tile.
        if (position < photos.size()) {
            holder.photo.setImageBitmap(BitmapFactory.decodeFile(photos.get(position)));
            // Holders are recycled between photos and the add tile, so each branch resets the
            // click listener and the delete visibility that the other branch sets.
            holder.photo.setOnClickListener(null);
            holder.delete.setVisibility(View.VISIBLE);
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time rather than captured at bind, because
                    // earlier removals shift indices; NO_POSITION means the item is no longer in
                    // the adapter.
                    int index = holder.getAdapterPosition();
                    if (index != RecyclerView.NO_POSITION && listener != null) {
                        listener.removePhotoAt(index);
                    }
                }
            });
        } else {
            holder.photo.setImageResource(android.R.drawable.ic_input_add);
            holder.delete.setVisibility(View.GONE);
            holder.photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.showFeedbackDialog();
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return photos.size() + (addEnabled ? 1 : 0);
    }
}
