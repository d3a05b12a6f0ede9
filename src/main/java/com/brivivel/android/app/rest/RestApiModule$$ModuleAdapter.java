/*
 * Registers the two RestApiModule providers with Dagger 1's binding graph. getBindings hands the
 * graph one adapter per provider method, keyed by the fully qualified type name it supplies. Each
 * adapter first asks the Linker for its dependency bindings in attach, then reports them through
 * getDependencies for graph validation. Only then can get call the module method with the resolved
 * values. get depends on attach having run, since the dependency fields stay null until then.
 */
package com.brivivel.android.app.rest;

import com.fasterxml.jackson.databind.ObjectMapper;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.Set;

import javax.inject.Provider;

/**
 * A manifest of {@code @Provides @Singleton} bindings for {@link RestApiModule}.
 */
@SuppressWarnings("unused")
public final class RestApiModule$$ModuleAdapter extends ModuleAdapter<RestApiModule> {
  private static final String[] INJECTS = { };
  private static final Class<?>[] STATIC_INJECTIONS = { };
  private static final Class<?>[] INCLUDES = { };
  
  public RestApiModule$$ModuleAdapter() {
    // Passing false as the second boolean marks the module incomplete and true as the third marks
    // it a library, matching the flags on RestApiModule's @Module annotation.
    super(com.brivivel.android.app.rest.RestApiModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, false, true);
  }
  
  @Override 
  public RestApiModule newModule() {
    return new RestApiModule();
  }
  
  @Override 
  public void getBindings(BindingsGroup map, RestApiModule module) {
    map.contributeProvidesBinding("com.brivivel.android.app.rest.RestClient", new ProvideClientProvidesAdapter(module));
    map.contributeProvidesBinding("com.brivivel.android.app.rest.RssClient", new ProvideRssClientProvidesAdapter(module));
  }
  
  /**
   * A {@code Binding<RestClient>} which implements {@link Provider}, delegates to
   * {@link RestApiModule#provideClient}.
   */
  public static final class ProvideClientProvidesAdapter extends ProvidesBinding<RestClient> implements Provider<RestClient> {
    private final RestApiModule module;
    private Binding<ObjectMapper> objectMapper;
    private Binding<String> id;
    
    public ProvideClientProvidesAdapter(RestApiModule module) {
      // The true argument makes the binding a singleton, mirroring @Singleton on provideClient, so
      // the graph keeps one RestClient.
      super("com.brivivel.android.app.rest.RestClient", true, "com.brivivel.android.app.rest.RestApiModule", "provideClient");
      this.module = module;
      // Library bindings are not reported as errors when nothing in the graph consumes them.
      setLibrary(true);
    }
    
    @Override 
    public void attach(Linker linker) {
      objectMapper = (Binding<ObjectMapper>) linker.requestBinding("com.fasterxml.jackson.databind.ObjectMapper", RestApiModule.class, getClass().getClassLoader());
      // The key carries the AppStageId qualifier, so it resolves the qualified String binding
      // rather than any plain String.
      id = (Binding<String>) linker.requestBinding("@com.brivivel.android.app.annotations.AppStageId()/java.lang.String", RestApiModule.class, getClass().getClassLoader());
    }
    
    @Override 
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(objectMapper);
      getBindings.add(id);
    }
    
    @Override 
    public RestClient get() {
      // Fetches both dependencies at call time and delegates construction to the module.
      return module.provideClient(objectMapper.get(), id.get());
    }
  }
  
  /**
   * A {@code Binding<RssClient>} which implements {@link Provider}, delegates to
   * {@link RestApiModule#provideRssClient}.
   */
  public static final class ProvideRssClientProvidesAdapter extends ProvidesBinding<RssClient> implements Provider<RssClient> {
    private final RestApiModule module;
    private Binding<ObjectMapper> objectMapper;
    
    public ProvideRssClientProvidesAdapter(RestApiModule module) {
      // Also registered as a singleton, matching @Singleton on provideRssClient.
      super("com.brivivel.android.app.rest.RssClient", true, "com.brivivel.android.app.rest.RestApiModule", "provideRssClient");
      this.module = module;
      setLibrary(true);
    }
    
    @Override 
    public void attach(Linker linker) {
      objectMapper = (Binding<ObjectMapper>) linker.requestBinding("com.fasterxml.jackson.databind.ObjectMapper", RestApiModule.class, getClass().getClassLoader());
    }
    
    @Override 
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(objectMapper);
    }
    
    @Override 
    public RssClient get() {
      // Needs only the ObjectMapper, which was requested in attach.
      return module.provideRssClient(objectMapper.get());
    }
  }
}
