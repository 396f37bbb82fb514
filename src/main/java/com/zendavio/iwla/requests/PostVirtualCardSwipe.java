/*
 * Records a virtual card swipe by POSTing the VirtualCardSwipe as JSON to "VirtualCardSwipes". The
 * response is handled as a String.
 */
package com.zendavio.iwla.requests;

import com.android.volley.Response;
import com.zendavio.iwla.entities.VirtualCardSwipe;

public abstract class PostVirtualCardSwipe extends GsonRequest<String> {

	public PostVirtualCardSwipe(VirtualCardSwipe virtualCardSwipe, Response.ErrorListener listener) {
		super(Method.POST, "VirtualCardSwipes", String.class, listener);
		setBodyObject(virtualCardSwipe);
	}
}
