/*
 * Connects the baby-size fragment to BabySizeLoaderBase, sharing the fragment's section, week and
 * size-type holders and passing a non-null context upward.
 */
package com.zennezo.ui.feeding

import android.content.Context
import kotlin.jvm.internal.Ref
import androidx.loader.app.LoaderManager
import models.Section

class BabySizeBitmapLoader(loaderManager: LoaderManager, @JvmField val fragment: BabySizeFragment, private val babySize: Ref.ObjectRef<Section?>, private val week: Ref.IntRef, private val context: Context?, private val sizeType: Ref.ObjectRef<String>, context2: Context?) : BabySizeLoaderBase(context2!!, loaderManager)
