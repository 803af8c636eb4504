/*
 * Registers itself under "test_demand" in the shared renderer map, then hands each ad to the
 * renderer registered under that ad's own type. The caller's listener is wrapped in a
 * RenderCallback together with a container helper. When no renderer matches, the listener gets a
 * renderer error instead.
 */
package com.valtator.render

import core.Ad
import core.ErrorCode
import core.ErrorListener
import setup.Installable
import ads.ContainerHelper
import app.vast.AdContainer
import renderer.AdRenderer
import renderer.RenderCallback
import app.vast.RenderListener
import android.view.ViewGroup
import com.valtator.NimbusError

public class TestDemandRenderer : AdRenderer, Installable {
    override fun install() {
        AdRenderer.renderers.put("test_demand", this)
    }

    override fun <T> render(
        ad: Ad,
        container: ViewGroup,
        listener: T
    ) where T : RenderListener, T : ErrorListener {
        // Reuses the helper of an AdContainer. Otherwise it builds a new ContainerHelper, passing
        // null when the view is not an AdContainer.
        val helper = ((container as? AdContainer)?.helper) ?: ContainerHelper(container as? AdContainer)
        AdRenderer.renderers.get(ad.type())?.render(ad, container, RenderCallback(0, helper, listener)) ?: listener.onError(
            NimbusError(ErrorCode.RENDERER_ERROR, "TestDemandRender couldn't render ad of type ${ad.type()}", null)
        )
    }
}
