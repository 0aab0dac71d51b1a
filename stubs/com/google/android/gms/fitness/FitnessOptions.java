// Stand-in for Google Fit's FitnessOptions (not served here): the data types and access an app
// asks for, as the Google sign-in extension that names their OAuth scopes.
package com.google.android.gms.fitness;

import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignInOptionsExtension;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class FitnessOptions implements GoogleSignInOptionsExtension {
    public static final int ACCESS_READ = 0;
    public static final int ACCESS_WRITE = 1;

    private final Set<String> scopes;

    private FitnessOptions(Set<String> scopes) {
        this.scopes = scopes;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public int getExtensionType() {
        return FITNESS;
    }

    @Override
    public Bundle toBundle() {
        return new Bundle();
    }

    @Override
    public List<Scope> getImpliedScopes() {
        List<Scope> list = new ArrayList<>();
        for (String scope : scopes) {
            list.add(new Scope(scope));
        }
        return list;
    }

    private static String scope(String area, int access) {
        return "https://www.googleapis.com/auth/fitness." + area + (access == ACCESS_WRITE ? ".write" : ".read");
    }

    public static final class Builder {
        private final Set<String> scopes = new LinkedHashSet<>();

        public Builder accessActivitySessions(int access) {
            scopes.add(scope("activity", access));
            return this;
        }

        public Builder addDataType(DataType type, int access) {
            scopes.add(scope(type.getScopeArea(), access));
            return this;
        }

        public FitnessOptions build() {
            return new FitnessOptions(scopes);
        }
    }
}
