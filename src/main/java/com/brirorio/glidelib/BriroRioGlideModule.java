package com.brirorio.glidelib;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/** The app's Glide module, from which Glide's processor generates {@link GlideApp}. */
@GlideModule
public final class BriroRioGlideModule extends AppGlideModule {
}
