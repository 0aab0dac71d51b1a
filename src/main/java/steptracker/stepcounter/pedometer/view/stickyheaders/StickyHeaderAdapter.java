package steptracker.stepcounter.pedometer.view.stickyheaders;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A list of sections, each an optional header followed by its items. Subclasses describe the
 * sections; adapter positions are worked out here. Header view types are even, item view types
 * odd, so the user type of a row is its view type shifted right by one.
 */
public abstract class StickyHeaderAdapter extends RecyclerView.Adapter<StickyHeaderAdapter.SectionHolder> {

    /** Holds the section and the position inside it of the row it was last bound to. */
    public static class SectionHolder extends RecyclerView.ViewHolder {
        int section;
        int positionInSection;

        public SectionHolder(View itemView) {
            super(itemView);
        }

        public int getSection() {
            return section;
        }

        public int getPositionInSection() {
            return positionInSection;
        }
    }

    public static class StickyHeaderHolder extends SectionHolder {
        public StickyHeaderHolder(View itemView) {
            super(itemView);
        }
    }

    public static class StickyItemHolder extends SectionHolder {
        public StickyItemHolder(View itemView) {
            super(itemView);
        }
    }

    public abstract int getSectionCount();

    public abstract int getItemCountInSection(int section);

    public boolean hasSectionHeader(int section) {
        return true;
    }

    /** Whether the section's header stays at the top while its items scroll under it. */
    public boolean isSectionSticky(int section) {
        return true;
    }

    public int getItemTypeInSection(int section, int position) {
        return 0;
    }

    public abstract StickyHeaderHolder createHeaderViewHolder(ViewGroup parent, int headerType);

    public abstract StickyItemHolder createItemViewHolder(ViewGroup parent, int itemType);

    public abstract void bindHeader(StickyHeaderHolder holder, int section, int headerType);

    public abstract void bindItem(StickyItemHolder holder, int section, int position, int itemType);

    public void notifyAllSectionsDataSetChanged() {
        notifyDataSetChanged();
    }

    private int getSectionSize(int section) {
        return (hasSectionHeader(section) ? 1 : 0) + getItemCountInSection(section);
    }

    /** The section holding the row at this adapter position, or -1 past the end. */
    public int getSectionForAdapterPosition(int adapterPosition) {
        int end = 0;
        for (int s = 0, n = getSectionCount(); s < n; s++) {
            end += getSectionSize(s);
            if (adapterPosition < end) {
                return s;
            }
        }
        return -1;
    }

    /** The adapter position of the section's first row (its header when it has one). */
    public int getAdapterPositionForSectionHeader(int section) {
        int position = 0;
        for (int s = 0; s < section; s++) {
            position += getSectionSize(s);
        }
        return position;
    }

    /** The item's position inside its section; -1 for the section's header. */
    private int getPositionInSection(int adapterPosition, int section) {
        return adapterPosition - getAdapterPositionForSectionHeader(section) - (hasSectionHeader(section) ? 1 : 0);
    }

    boolean isHeaderPosition(int adapterPosition) {
        int section = getSectionForAdapterPosition(adapterPosition);
        return section >= 0 && getPositionInSection(adapterPosition, section) < 0;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (int s = 0, n = getSectionCount(); s < n; s++) {
            count += getSectionSize(s);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int section = getSectionForAdapterPosition(position);
        int inSection = getPositionInSection(position, section);
        return inSection < 0 ? 0 : (getItemTypeInSection(section, inSection) << 1) | 1;
    }

    @Override
    public SectionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if ((viewType & 1) == 0) {
            return createHeaderViewHolder(parent, viewType >> 1);
        }
        return createItemViewHolder(parent, viewType >> 1);
    }

    @Override
    public void onBindViewHolder(SectionHolder holder, int position) {
        int section = getSectionForAdapterPosition(position);
        holder.section = section;
        holder.positionInSection = getPositionInSection(position, section);
        int type = holder.getItemViewType() >> 1;
        if (holder instanceof StickyHeaderHolder) {
            bindHeader((StickyHeaderHolder) holder, section, type);
        } else {
            bindItem((StickyItemHolder) holder, section, holder.positionInSection, type);
        }
    }
}
