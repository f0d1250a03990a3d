/*
 * Relays the result of an Evleno API refresh to the page as user-info JSON and clears the bridge's
 * loading flag on both response and error. Errors other than 401 report "unknown". A 401 clears
 * the flag but sends nothing.
 */
package app.ui

import com.google.gson.JsonElement
import com.evleno.content.showpadjs.JavascriptUiCallback
import com.evleno.volley.VolleyError

class RefreshEvlenoApiListener(private val bridge: EvlenoJsBridge) : BaseCallback<JsonElement>() {

	override fun onResponse(response: JsonElement) {
		this.bridge.loading = false
		this.bridge.callback.onJavascriptCall(JavascriptUiCallback.Companion.getRefreshEvlenoApiMethod(), this.bridge.buildUserInfoJson(""))
	}

	override fun onError(error: VolleyError) {
		this.bridge.loading = false
		if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
			return
		}
		this.bridge.callback.onJavascriptCall(JavascriptUiCallback.Companion.getRefreshEvlenoApiMethod(), this.bridge.buildUserInfoJson("unknown"))
	}
}
