// Stand-in for RxCache (com.github.VictorAlbertos.RxCache), written from the callers in
// cache/CacheProviders.java and cache/ServiceInteractor.java, which builds a cache and never uses it.
package io.rx_cache2.internal;

import java.io.File;
import java.lang.reflect.Proxy;

import io.victoralbertos.jolyglot.JolyglotGenerics;

/**
 * A disk cache in a directory, exposed through a providers interface. The app's interface declares
 * no provider methods and the app calls none, so nothing is ever cached.
 */
public class RxCache {
    private RxCache() {
    }

    /**
     * An implementation of the providers interface; it has no methods to answer.
     */
    @SuppressWarnings("unchecked")
    public <T> T using(Class<T> providers) {
        return (T) Proxy.newProxyInstance(providers.getClassLoader(), new Class<?>[]{providers}, (proxy, method, args) -> {
            throw new UnsupportedOperationException(method.getName());
        });
    }

    public static class Builder {
        public Builder setMaxMBPersistenceCache(Integer maxMB) {
            return this;
        }

        public RxCache persistence(File cacheDirectory, JolyglotGenerics jolyglot) {
            return new RxCache();
        }
    }
}
