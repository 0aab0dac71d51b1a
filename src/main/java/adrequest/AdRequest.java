package adrequest;

/**
 * One ad source of a placement: the adapter that loads it (unit id), the key it was configured
 * under (subtype) and its parameters.
 */
public class AdRequest {
    private final String unitId;
    private final String subtype;
    private final AdParams params;

    public AdRequest(String unitId, String subtype, AdParams params) {
        this.unitId = unitId;
        this.subtype = subtype;
        this.params = params;
    }

    public String getUnitId() {
        return unitId;
    }

    public String getSubtype() {
        return subtype;
    }

    public AdParams getParams() {
        return params;
    }
}
