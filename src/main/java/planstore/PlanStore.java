package planstore;

/**
 * The walking plans' shared settings: the plan images and coach follow the user's gender.
 */
public class PlanStore {
    private static final PlanStore instance = new PlanStore();
    private boolean female;

    public static PlanStore get() {
        return instance;
    }

    public void setFemale(boolean female) {
        this.female = female;
    }
}
