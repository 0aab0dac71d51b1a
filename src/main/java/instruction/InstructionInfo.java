/*
 * Holds a workout's title and description, both set once in the constructor and read back through
 * the getters.
 */
package instruction;

/**
 * The title and description that introduce a workout.
 */
public class InstructionInfo {
    private final String title;
    private final String description;

    public InstructionInfo(String title, String description) {
        this.title = title;
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
