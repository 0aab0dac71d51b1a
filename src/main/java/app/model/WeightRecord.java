package app.model;

/**
 * One weight entry as the weight dialog hands it on: its row id (0 for a new one), the weight in
 * the unit the user entered it, and the time it stands for.
 */
public class WeightRecord {
    public final long id;
    public final double weight;
    public final long timestamp;

    public WeightRecord(long id, double weight, long timestamp) {
        this.id = id;
        this.weight = weight;
        this.timestamp = timestamp;
    }
}
