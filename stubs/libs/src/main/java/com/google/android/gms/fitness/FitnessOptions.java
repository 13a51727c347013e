// Stand-in for play-services-fitness' FitnessOptions: the data types and access an app asks for,
// as the OAuth scopes that the served GoogleSignIn checks and requests.
package com.google.android.gms.fitness;

import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignInOptionsExtension;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class FitnessOptions implements GoogleSignInOptionsExtension {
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

    /**
     * Every scope is a write scope: addDataType and accessActivitySessions ignore their access
     * argument, whereas the library gives read scopes for ACCESS_READ.
     */
    private static String scope(String category) {
        return "https://www.googleapis.com/auth/fitness." + category + ".write";
    }

    public static class Builder {
        private final Set<String> scopes = new LinkedHashSet<>();

        public Builder accessActivitySessions(int access) {
            scopes.add(scope("activity"));
            return this;
        }

        public Builder addDataType(DataType dataType, int access) {
            scopes.add(scope(dataType.getScopeCategory()));
            return this;
        }

        public FitnessOptions build() {
            return new FitnessOptions(new LinkedHashSet<>(scopes));
        }
    }
}
