// Stand-in for Firebase's Component (firebase-components, not served here): a provided type, its
// dependencies and the factory that makes it; "into set" components add to the set of their type.
package com.google.firebase.components;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Component<T> {
    private final Class<T> type;
    private final List<Dependency> dependencies;
    private final ComponentFactory<T> factory;
    private final boolean intoSet;

    private Component(Class<T> type, List<Dependency> dependencies, ComponentFactory<T> factory, boolean intoSet) {
        this.type = type;
        this.dependencies = Collections.unmodifiableList(dependencies);
        this.factory = factory;
        this.intoSet = intoSet;
    }

    public static <T> Builder<T> builder(Class<T> type) {
        return new Builder<>(type, false);
    }

    public static <T> Builder<T> intoSetBuilder(Class<T> type) {
        return new Builder<>(type, true);
    }

    public static <T> Component<T> intoSet(final T value, Class<T> type) {
        return intoSetBuilder(type).factory(container -> value).build();
    }

    public Class<T> getProvidedInterface() {
        return type;
    }

    public List<Dependency> getDependencies() {
        return dependencies;
    }

    public ComponentFactory<T> getFactory() {
        return factory;
    }

    public boolean isIntoSet() {
        return intoSet;
    }

    public static final class Builder<T> {
        private final Class<T> type;
        private final boolean intoSet;
        private final List<Dependency> dependencies = new ArrayList<>();
        private ComponentFactory<T> factory;

        private Builder(Class<T> type, boolean intoSet) {
            this.type = type;
            this.intoSet = intoSet;
        }

        public Builder<T> add(Dependency dependency) {
            if (dependency.getInterface() == type) {
                throw new IllegalArgumentException("Components are not allowed to depend on interfaces they themselves provide.");
            }
            dependencies.add(dependency);
            return this;
        }

        /**
         * A null factory is accepted here and rejected only when build runs, with
         * IllegalStateException. The library's factory() throws NullPointerException at once.
         */
        public Builder<T> factory(ComponentFactory<T> factory) {
            this.factory = factory;
            return this;
        }

        public Component<T> build() {
            if (factory == null) {
                throw new IllegalStateException("Missing required property: factory.");
            }
            return new Component<>(type, new ArrayList<>(dependencies), factory, intoSet);
        }
    }
}
