package com.brivivel.android.app;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.Collections;
import java.util.Set;

/**
 * A manifest of the bindings of {@link BrivivelAppModule}, written by hand because no Dagger
 * compiler runs. Keys are fully qualified type names, qualified keys start with the qualifier.
 */
@SuppressWarnings("unused")
public final class BrivivelAppModule$$ModuleAdapter extends ModuleAdapter<BrivivelAppModule> {
    static final String CONTEXT = "android.content.Context";
    static final String APP_ID = "@com.brivivel.android.app.annotations.AppId()/java.lang.String";
    static final String FOR_APPLICATION = "@com.brivivel.android.app.annotations.ForApplication()/";
    static final String APP_METADATA_HELPER = "com.brivivel.android.app.utils.AppMetadataHelper";
    static final String KEEN_HELPER = "com.brivivel.android.app.keen.KeenHelper";

    // MainActivity takes AppMetadataHelper from the graph.
    private static final String[] INJECTS = { "members/" + APP_METADATA_HELPER };
    private static final Class<?>[] STATIC_INJECTIONS = { };
    private static final Class<?>[] INCLUDES = { };

    public BrivivelAppModule$$ModuleAdapter() {
        // overrides = false, complete = true, library = true, as in the @Module annotation.
        super(BrivivelAppModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, true);
    }

    @Override
    public void getBindings(BindingsGroup map, BrivivelAppModule module) {
        final Class<?> m = BrivivelAppModule.class;
        add(map, new Provision<>(m, CONTEXT, false, "provideContext", a -> module.provideContext()));
        add(map, new Provision<>(m, FOR_APPLICATION + "android.content.SharedPreferences", true,
                "provideApplicationPreferences", a -> module.provideApplicationPreferences()));
        add(map, new Provision<>(m, APP_ID, false, "provideAppId", a -> module.provideAppId()));
        add(map, new Provision<>(m, "com.fasterxml.jackson.databind.ObjectMapper", true, "provideObjectMapper",
                a -> module.provideObjectMapper()));
        add(map, Provision.singletonOf(m, APP_METADATA_HELPER));
        add(map, Provision.singletonOf(m, KEEN_HELPER));
    }

    static void add(BindingsGroup map, Provision<?> binding) {
        map.contributeProvidesBinding(binding.provideKey, binding);
    }

    interface Factory<T> {
        T make(Object[] args);
    }

    /**
     * One provision: requests the bindings of its dependency keys and hands their values to a
     * factory, as a generated ProvidesAdapter does for its module method.
     */
    static final class Provision<T> extends ProvidesBinding<T> {
        private final String[] mKeys;
        private final Factory<T> mFactory;
        private final Binding<?>[] mDependencies;

        Provision(Class<?> module, String key, boolean singleton, String method, Factory<T> factory, String... keys) {
            super(key, singleton, module.getName(), method);
            mKeys = keys;
            mFactory = factory;
            mDependencies = new Binding<?>[keys.length];
            setLibrary(true);
        }

        /**
         * A singleton of a class with an @Inject constructor or @Inject fields: the class's own
         * "members/" binding builds it and injects its fields, once per graph.
         */
        static Provision<Object> singletonOf(Class<?> module, String className) {
            return new Provision<>(module, className, true, className, a -> a[0], "members/" + className);
        }

        @Override
        public void attach(Linker linker) {
            for (int i = 0; i < mKeys.length; i++) {
                mDependencies[i] = linker.requestBinding(mKeys[i], moduleClass, getClass().getClassLoader());
            }
        }

        @Override
        public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
            Collections.addAll(getBindings, mDependencies);
        }

        @Override
        public T get() {
            final Object[] args = new Object[mDependencies.length];
            for (int i = 0; i < args.length; i++) {
                args[i] = mDependencies[i].get();
            }
            return mFactory.make(args);
        }
    }
}
