// Stand-in for RxCache (com.github.VictorAlbertos.RxCache), written from the callers in
// cache/CacheProviders.java and cache/ServiceInteractor.java, which builds a cache and never uses it.
package io.rx_cache2;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The key used to encrypt a providers interface's cached data.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EncryptKey {
    String value();
}
