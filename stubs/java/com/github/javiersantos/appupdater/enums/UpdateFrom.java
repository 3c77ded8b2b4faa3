// Stand-in for AppUpdater (com.github.javiersantos:AppUpdater), written from the caller in
// activities/MainActivity.java.
package com.github.javiersantos.appupdater.enums;

/**
 * Where the latest version is looked up.
 */
public enum UpdateFrom {
    GOOGLE_PLAY
}
