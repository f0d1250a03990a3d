/*
 * Relays the result of a Salesforce token refresh to the page as auth JSON from the bridge: a
 * response passes an empty error, and an error other than 401 passes "unknown".
 */
package app.ui

import com.google.gson.JsonElement
import com.evleno.content.showpadjs.JavascriptUiCallback
import com.evleno.volley.VolleyError

class AccessTokenListener(private val bridge: EvlenoJsBridge) : BaseCallback<JsonElement>() {

	override fun onResponse(response: JsonElement) {
		this.bridge.callback.onJavascriptCall(JavascriptUiCallback.Companion.getRefreshSalesforceApiMethod(), this.bridge.buildAuthJson(""))
	}

	override fun onError(error: VolleyError) {
		// A 401 returns here, and the page gets no call.
		if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
			return
		}

		this.bridge.callback.onJavascriptCall(JavascriptUiCallback.Companion.getRefreshSalesforceApiMethod(), this.bridge.buildAuthJson("unknown"))
	}
}
