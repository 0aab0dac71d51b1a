/*
 * Compares two references for equality and allows null: two nulls are equal, and a null never
 * equals a non-null.
 */
package app.util2;

public class IntCompare {
    public static boolean safeEquals(Object objA, Object objB) {
        return objA == null ? objB == null : objA.equals(objB);
    }
}
