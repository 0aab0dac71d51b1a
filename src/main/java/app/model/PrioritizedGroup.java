/*
 * Named list of items with an integer priority; groups sort in ascending priority, new groups
 * start at 0, and items stay null until setItems is called.
 */
package app.model;

import java.util.ArrayList;

public class PrioritizedGroup<T> implements Comparable<PrioritizedGroup<T>> {
    private int priority;
    private ArrayList<T> items;
    private String name;

    @Override
    public int compareTo(final PrioritizedGroup<T> another) {
        // Difference of priorities: 2 against 5 gives -3, so the priority-2 group sorts first.
        return this.priority - another.priority;
    }

    public PrioritizedGroup() {
        this.priority = 0;
    }

    public ArrayList<T> getItems() {
        return this.items;
    }

    public String getName() {
        return this.name;
    }

    public void setPriority(final int priority) {
        this.priority = priority;
    }

    public void setItems(final ArrayList<T> items) {
        this.items = items;
    }

    public void setName(final String name) {
        this.name = name;
    }
}
