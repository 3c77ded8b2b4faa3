// Stand-in for Jolyglot (com.github.VictorAlbertos.Jolyglot), written from the caller in
// cache/ServiceInteractor.java, which only hands one to RxCache.
package io.victoralbertos.jolyglot;

/**
 * A JSON converter handed to RxCache.
 */
public interface JolyglotGenerics {
}
