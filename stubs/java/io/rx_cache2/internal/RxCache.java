// Stand-in for RxCache (com.github.VictorAlbertos.RxCache), written from the callers in
// cache/CacheProviders.java and cache/ServiceInteractor.java, which builds a cache and never uses it.
package io.rx_cache2.internal;

import java.io.File;
import java.lang.reflect.Proxy;

import io.victoralbertos.jolyglot.JolyglotGenerics;

/**
 * A disk cache in a directory, exposed through a providers interface.
 */
public class RxCache {
    private final File cacheDirectory;
    private final Integer maxMBPersistenceCache;
    private final JolyglotGenerics jolyglot;

    private RxCache(File cacheDirectory, Integer maxMBPersistenceCache, JolyglotGenerics jolyglot) {
        this.cacheDirectory = cacheDirectory;
        this.maxMBPersistenceCache = maxMBPersistenceCache;
        this.jolyglot = jolyglot;
    }

    /**
     * An implementation of the providers interface. The app's interface declares no provider
     * methods, so the proxy answers only Object's own methods.
     */
    @SuppressWarnings("unchecked")
    public <T> T using(Class<T> providers) {
        return (T) Proxy.newProxyInstance(providers.getClassLoader(), new Class<?>[]{providers}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "equals":
                    return proxy == args[0];
                case "hashCode":
                    return System.identityHashCode(proxy);
                case "toString":
                    return providers.getName() + " cache in " + cacheDirectory;
                default:
                    throw new UnsupportedOperationException(method.getName());
            }
        });
    }

    public static class Builder {
        private Integer maxMBPersistenceCache;

        public Builder setMaxMBPersistenceCache(Integer maxMB) {
            this.maxMBPersistenceCache = maxMB;
            return this;
        }

        public RxCache persistence(File cacheDirectory, JolyglotGenerics jolyglot) {
            return new RxCache(cacheDirectory, maxMBPersistenceCache, jolyglot);
        }
    }
}
