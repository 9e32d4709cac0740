package com.jalnoria.eber.utils;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * Glide's annotation processor generates the GlideApp API (GlideApp.with(...)) from this.
 */
@GlideModule
public class GlideAppModule extends AppGlideModule {
}
