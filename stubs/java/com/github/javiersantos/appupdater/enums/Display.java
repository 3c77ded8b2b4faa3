// Stand-in for AppUpdater (com.github.javiersantos:AppUpdater), written from the caller in
// activities/MainActivity.java.
package com.github.javiersantos.appupdater.enums;

/**
 * How an available update is announced.
 */
public enum Display {
    DIALOG
}
