// Stand-in for ActiveAndroid (not served by the registries): the database name and model classes.
package com.activeandroid;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Configuration {
    final Context context;
    final List<Class<? extends Model>> modelClasses;

    private Configuration(Context context, List<Class<? extends Model>> modelClasses) {
        this.context = context;
        this.modelClasses = modelClasses;
    }

    public static class Builder {
        private final Context context;
        private final List<Class<? extends Model>> modelClasses = new ArrayList<>();

        public Builder(Context context) {
            this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
        }

        @SafeVarargs
        public final Builder addModelClasses(Class<? extends Model>... classes) {
            for (Class<? extends Model> c : Arrays.asList(classes)) {
                if (!modelClasses.contains(c)) {
                    modelClasses.add(c);
                }
            }
            return this;
        }

        public Configuration create() {
            return new Configuration(context, modelClasses);
        }
    }
}
