// Stand-in for Firebase's ComponentContainer (firebase-components, not served here): what a
// component's factory asks for its dependencies.
package com.google.firebase.components;

import java.util.Set;

public interface ComponentContainer {
    <T> T get(Class<T> type);

    <T> Set<T> setOf(Class<T> type);
}
