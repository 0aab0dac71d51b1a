/*
 * Converts a Kotlin class reference to its Java Class, replacing each primitive type with its
 * boxed wrapper so that callers get a reference type.
 */
package reflect.jvm;

import java.util.Objects;

import kotlin.jvm.internal.ClassReference;
import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.KClass;

public final class ClassMapping {

    // Returns the Java class, mapping primitive types to their boxed wrapper classes
    public static final <T> Class<T> getJavaClass(KClass<T> $this$java) {
        Intrinsics.checkNotNullParameter($this$java, "<this>");
        // The cast assumes the KClass is a ClassReference; any other implementation throws
        // ClassCastException here.
        Class ktMarkerOf = ((ClassReference) $this$java).getJClass();

        if (ktMarkerOf.isPrimitive()) {
            // Class.getName() of a primitive is its keyword, so int maps to Integer.class while
            // String.class passes through unchanged.
            String fullName = ktMarkerOf.getName();
            if (java.util.Objects.equals(fullName, "boolean")) {
                ktMarkerOf = Boolean.class;
            } else if (Objects.equals(fullName, "byte")) {
                ktMarkerOf = Byte.class;
            } else if (java.util.Objects.equals(fullName, "char")) {
                ktMarkerOf = Character.class;
            } else if (Objects.equals(fullName, "short")) {
                ktMarkerOf = Short.class;
            } else if (Objects.equals(fullName, "int")) {
                ktMarkerOf = Integer.class;
            } else if (Objects.equals(fullName, "long")) {
                ktMarkerOf = Long.class;
            } else if (Objects.equals(fullName, "float")) {
                ktMarkerOf = Float.class;
            } else if (Objects.equals(fullName, "double")) {
                ktMarkerOf = Double.class;
            } else if (Objects.equals(fullName, "void")) {
                ktMarkerOf = Void.class;
            }
        }
        return ktMarkerOf;
    }
}
