/*
 * Gives React Native JavaScript a writeWidgetToken method that stores a token through
 * DataStoreHelper, refreshes all widgets and then resolves the promise. The module is its own
 * coroutine scope on the main dispatcher. invalidate cancels that scope, so pending work stops
 * when the React context is torn down.
 */
package com.cynorix.rn_integration

import com.cynorix.helpers.DataStoreHelper
import com.cynorix.helpers.WidgetRefreshHelper
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import io.sentry.Sentry
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class DeltaModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext), CoroutineScope by CoroutineScope(Dispatchers.Main.immediate) {

    private val dataStoreHelper = DataStoreHelper(reactContext.applicationContext)

    override fun getName(): String {
        return "DeltaModule"
    }

    @ReactMethod
    fun writeWidgetToken(token: String, promise: Promise) {
        launch {
            try {
                // The refresh runs only after the write returns, so widgets see the new token. A
                // failure in either step rejects the promise and is reported to Sentry.
                dataStoreHelper.writeToken(token)
                WidgetRefreshHelper.refreshAllWidgets(reactApplicationContext)
                promise.resolve(null)
            } catch (e: Exception) {
                promise.reject(e)
                Sentry.captureException(e)
            }
        }
    }

    override fun invalidate() {
        cancel()
        super.invalidate()
    }
}
