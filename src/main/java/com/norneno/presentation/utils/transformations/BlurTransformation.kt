package com.norneno.presentation.utils.transformations

import android.content.Context

/** Blurs a loaded image by radius; glide-transformations does the work. */
class BlurTransformation(context: Context, radius: Int) : jp.wasabeef.glide.transformations.BlurTransformation(radius)
