/*
 * Keeps one shared registry that maps a service interface class to either a ready object or a
 * LazyLoader that builds it. The constructor fills all five service interfaces with default
 * adapters. Each getter goes through the private getInstance, which runs a stored LazyLoader once
 * and replaces it with the object it returns, so later calls get the same object. The register
 * overloads swap entries at any time. Registering after a service has been resolved affects only
 * callers that fetch it again.
 */
package com.framework.swapper;

import com.framework.swapper.interfaces.IHttpUserAgent;
import com.framework.swapper.interfaces.IServerHostManager;
import com.framework.swapper.interfaces.IStartupConfig;
import com.framework.swapper.interfaces.IStatEvent;
import com.framework.swapper.interfaces.IStorage;
import com.framework.swapper.interfaces.impl.HttpUserAgentAdapter;
import com.framework.swapper.interfaces.impl.ServerHostManagerAdapter;
import com.framework.swapper.interfaces.impl.StartupConfigAdapter;
import com.framework.swapper.interfaces.impl.StatEventAdapter;
import com.framework.swapper.interfaces.impl.StorageAdapter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ApplicationSwapper implements IApplicationSwapper {
  /**
   * Created eagerly when the class loads, so every caller of the static getInstance shares this
   * one registry and its map.
   */
  private static final ApplicationSwapper instance = new ApplicationSwapper();

  /**
   * Values are either finished service objects or LazyLoader providers. ConcurrentHashMap rejects
   * null, so neither a registered object nor a loader's init result may be null.
   */
  private Map<Class, Object> lazyLoaderMap = new ConcurrentHashMap<Class, Object>();

  /**
   * Private, so the default adapters are in place before any getter or register call can run.
   */
  private ApplicationSwapper() {
    lazyLoaderMap.put(IStartupConfig.class, new StartupConfigAdapter());
    lazyLoaderMap.put(IServerHostManager.class, new ServerHostManagerAdapter());
    lazyLoaderMap.put(IHttpUserAgent.class, new HttpUserAgentAdapter());
    lazyLoaderMap.put(IStatEvent.class, new StatEventAdapter());
    lazyLoaderMap.put(IStorage.class, new StorageAdapter());
  }

  public static ApplicationSwapper getInstance() {
    return instance;
  }

  /**
   * A missing key gives null. A LazyLoader entry is resolved by calling init, and the result
   * overwrites the loader, so init runs once per registration under single-threaded use. Any other
   * object is returned as stored and cast unchecked to T.
   */
  @SuppressWarnings("unchecked")
  private <T> T getInstance(Class<T> clazz) {
    Object obj = lazyLoaderMap.get(clazz);
    if (obj instanceof LazyLoader) {
      obj = ((LazyLoader) obj).init();
      lazyLoaderMap.put(clazz, obj);
    }
    return (T) obj;
  }

  @Override
  public IStartupConfig getStartupConfig() {
    return getInstance(IStartupConfig.class);
  }

  @Override
  public String getRootPath() {
    // The root path is not stored itself; it is read from whatever IStorage is currently
    // registered.
    IStorage storage = getInstance(IStorage.class);
    return storage.getRootPath();
  }

  @Override
  public IServerHostManager getServerHostManager() {
    return getInstance(IServerHostManager.class);
  }

  @Override
  public IHttpUserAgent getHttpAgent() {
    return getInstance(IHttpUserAgent.class);
  }

  @Override
  public IStatEvent getStatEvent() {
    return getInstance(IStatEvent.class);
  }

  @Override
  public IStorage getStorage() {
    return getInstance(IStorage.class);
  }

  /**
   * Replaces any earlier entry for cls. The provider runs only on the first getter call after
   * this.
   */
  public void register(Class<?> cls, LazyLoader<? extends Object> provider) {
    lazyLoaderMap.put(cls, provider);
  }

  /**
   * Stores the object as is; it is returned directly unless it is itself a LazyLoader.
   */
  public void register(Class<?> cls, Object instance) {
    lazyLoaderMap.put(cls, instance);
  }

  /**
   * Points all five services at another swapper through loaders, so that swapper's getters run
   * only when each service is first requested here.
   */
  public void register(final IApplicationSwapper swapper) {
    lazyLoaderMap.put(IStartupConfig.class, new LazyLoader<IStartupConfig>() {

      @Override
      public IStartupConfig init() {
        return swapper.getStartupConfig();
      }

    });
    lazyLoaderMap.put(IServerHostManager.class, new LazyLoader<IServerHostManager>() {

      @Override
      public IServerHostManager init() {
        return swapper.getServerHostManager();
      }

    });
    lazyLoaderMap.put(IHttpUserAgent.class, new LazyLoader<IHttpUserAgent>() {

      @Override
      public IHttpUserAgent init() {
        return swapper.getHttpAgent();
      }

    });
    lazyLoaderMap.put(IStatEvent.class, new LazyLoader<IStatEvent>() {

      @Override
      public IStatEvent init() {
        return swapper.getStatEvent();
      }

    });
    lazyLoaderMap.put(IStorage.class, new LazyLoader<IStorage>() {

      @Override
      public IStorage init() {
        return swapper.getStorage();
      }

    });
  }
}
