/*
 * Wraps a name so that ordering, equality and hashing all ignore letter case, which lets it serve
 * as a key in sorted or hashed collections; only the name takes part in these, not the index
 * passed to the two-argument constructor.
 */
package app.tts;

public class CaseInsensitiveName implements Comparable<CaseInsensitiveName> {
    private final String name;
    private final int index;

    public CaseInsensitiveName(String name) {
        this(name, 0);
    }

    public CaseInsensitiveName(String name, int index) {
        this.name = name;
        this.index = index;
    }

    public int compareTo(CaseInsensitiveName caseInsensitiveName) {
        return this.name.compareToIgnoreCase(caseInsensitiveName.name);
    }

    public String getName() {
        return this.name;
    }

    /**
     * Equal exactly when compareTo returns 0, so "Run" equals "RUN"; null or any other type gives
     * false.
     */
    public boolean equals(Object obj) {
        if (obj != null) {
            if (!(obj instanceof CaseInsensitiveName) || compareTo((CaseInsensitiveName) obj) != 0) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Folding case per character, as compareToIgnoreCase does, keeps hashCode consistent with the
     * case-insensitive equals so equal names land in the same hash bucket.
     */
    public int hashCode() {
        int h = 0;
        for (int i = 0; i < this.name.length(); ) {
            int cp = this.name.codePointAt(i);
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(cp));
            i += Character.charCount(cp);
        }
        return h;
    }
}
