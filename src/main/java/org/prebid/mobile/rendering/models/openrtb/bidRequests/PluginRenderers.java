/*
 * Wraps a list passed to the constructor in a public field of a BaseBid subclass.
 */
package org.prebid.mobile.rendering.models.openrtb.bidRequests;

import java.util.ArrayList;
import java.util.List;

public class PluginRenderers
extends BaseBid {
	
	
	public List a = null;
	
	
	public PluginRenderers(ArrayList results){
		
	// Keeps the caller's list itself, not a copy, so the caller's later changes show here.
	a = results;
		
	}
	
}
