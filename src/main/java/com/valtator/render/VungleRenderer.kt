/*
 * Installing the nested Factory registers the one shared VungleAdapter.instance under "vungle" as
 * both factory and renderer.
 */
package com.valtator.render

import setup.Installable
import renderer.AdRenderer
import app.vast.VungleAdapter

public class VungleRenderer {
    public class Factory : Installable {
        override fun install() {
            AdRenderer.factories.put("vungle", VungleAdapter.instance)
            AdRenderer.renderers.put("vungle", VungleAdapter.instance)
        }
    }
}
