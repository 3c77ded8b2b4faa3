/*
 * Empty RxCache provider interface with an encryption key annotation for persisted data.
 */
package com.brirorio.shortvideo.cache;

import io.rx_cache2.EncryptKey;

@EncryptKey("YOUR_ENCRYPT_KEY")
public interface CacheProviders {

}
