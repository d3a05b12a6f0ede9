package com.brivivel.android.app;

import static com.brivivel.android.app.BrivivelAppModule$$ModuleAdapter.APP_ID;
import static com.brivivel.android.app.BrivivelAppModule$$ModuleAdapter.CONTEXT;
import static com.brivivel.android.app.BrivivelAppModule$$ModuleAdapter.add;

import android.content.Context;

import com.brivivel.android.app.BrivivelAppModule$$ModuleAdapter.Provision;
import com.brivivel.android.app.rest.RestApiModule;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;

/**
 * A manifest of the bindings of {@link BrivivelActivityModule}. INJECTS lists every class that is
 * injected through the activity graph (ObjectGraph.inject or get refuses any other).
 */
@SuppressWarnings("unused")
public final class BrivivelActivityModule$$ModuleAdapter extends ModuleAdapter<BrivivelActivityModule> {
    private static final String APP = "com.brivivel.android.app.";
    // One instance per activity graph, whether or not the class is annotated @Singleton.
    private static final String[] SINGLETONS = {
            "providers.ReactivePersistanceEngine",
            "providers.TimeLineAgregator",
            "providers.TimeLineCustomItemsProvider",
            "providers.HoustonProvider",
            "providers.ReactiveDataFacade",
            "providers.SocialProvider",
            "persistance.BriefcaseHelper",
            "repository.HelperRepository",
            "utils.FlowUtils",
    };
    // Every Injectable fragment, the two fragments that inject themselves, and (below) the
    // singletons, which BaseAppActivity and BookmarkEventFragment take from the graph.
    private static final String[] INJECTED = {
            "fragments.AttendeeActivityFragment",
            "fragments.AttendeeFragment",
            "fragments.BadgesListFragment",
            "fragments.EventCardFragment",
            "fragments.EventCodeFragment",
            "fragments.EventsListFragment",
            "fragments.PeopleFragment",
            "fragments.ScheduleFilteredByTracksFragment",
            "fragments.TimeLineFragment",
            "fragments.bookmarks.BookmarkEventFragment",
            "fragments.bookmarks.BookmarksFragment",
            "fragments.eventbrite.BarcodeScannerFragment",
            "fragments.eventbrite.EventbriteLoginFragment",
            "fragments.eventbrite.EventbriteOrderFragment",
            "fragments.guide.FeaturePagerFragment",
            "fragments.guide.ScheduleDayFragment",
            "fragments.guide.SchedulePagerFragment",
            "fragments.profile.SignupStep2Fragment",
            "fragments.settings.BadgePanelFragment",
            "fragments.settings.EventBadgeSettings",
            "fragments.settings.ProfileSettingsFragment",
            "fragments.settings.SocialPanelFragment",
            "fragments.slidingmenu.LeftMenuFragment",
    };
    private static final String[] INJECTS = new String[INJECTED.length + SINGLETONS.length];
    private static final Class<?>[] STATIC_INJECTIONS = { };
    private static final Class<?>[] INCLUDES = { RestApiModule.class };

    static {
        for (int i = 0; i < INJECTS.length; i++) {
            INJECTS[i] = "members/" + APP + (i < INJECTED.length ? INJECTED[i] : SINGLETONS[i - INJECTED.length]);
        }
    }

    public BrivivelActivityModule$$ModuleAdapter() {
        // overrides = false, complete = false, library = true, as in the @Module annotation.
        super(BrivivelActivityModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, false, true);
    }

    @Override
    public void getBindings(BindingsGroup map, BrivivelActivityModule module) {
        final Class<?> m = BrivivelActivityModule.class;
        add(map, new Provision<>(m, "@com.brivivel.android.app.annotations.EventId()/java.lang.String", false,
                "provideEventId", a -> module.provideEventId()));
        add(map, new Provision<>(m, "@com.brivivel.android.app.annotations.IsSingle()/java.lang.Boolean", false,
                "provideIsSingle", a -> module.provideIsSingle()));
        add(map, new Provision<>(m, "@com.brivivel.android.app.annotations.AppStageId()/java.lang.String", false,
                "provideAppStageId", a -> module.provideAppStageId((String) a[0]), APP_ID));
        add(map, new Provision<>(m, "android.content.SharedPreferences", true, "provideSharedPreferences",
                a -> module.provideSharedPreferences((Context) a[0], (String) a[1]), CONTEXT, APP_ID));
        add(map, new Provision<>(m, "android.os.Handler", true, "provideWriteHandler",
                a -> module.provideWriteHandler()));
        for (String name : SINGLETONS) {
            add(map, Provision.singletonOf(m, APP + name));
        }
    }
}
