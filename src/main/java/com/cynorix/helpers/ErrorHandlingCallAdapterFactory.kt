/*
 * Passes Retrofit call failures to the supplied handler before the caller sees them. The factory
 * takes the adapter the next factory would choose. When that adapter's result is a Call, it is
 * wrapped, and any other result is returned unchanged. The wrapper reports unsuccessful responses
 * as an HttpException, and it reports failures raised or delivered along the way. The caller still
 * gets each response and error unchanged.
 */
package com.cynorix.helpers

import java.io.IOException
import java.lang.reflect.Type
import java.util.concurrent.CancellationException
import okhttp3.Request
import okio.Timeout
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit

class ErrorHandlingCallAdapterFactory(
    private val errorHandler: (Throwable) -> Unit,
) : CallAdapter.Factory() {

    override fun get(
        returnType: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit,
    ): CallAdapter<*, *> {

        // nextCallAdapter skips this factory and looks for a later one, so this one never picks
        // itself again; the cast lets adapt pass along a Call<Any>.
        @Suppress("UNCHECKED_CAST")
        val adapter = retrofit.nextCallAdapter(
            this,
            returnType,
            annotations,
        ) as CallAdapter<Any, Any>

        return object : CallAdapter<Any, Any> {

            override fun responseType(): Type = adapter.responseType()

            // Only adapted values that are a Call get wrapped; results of other types bypass the
            // handler entirely.
            override fun adapt(call: Call<Any>): Any =
                adapter.adapt(call).let { adapted ->
                    (adapted as? Call<Any>)?.let(::interceptingCall) ?: adapted
                }
        }
    }

    private fun interceptingCall(original: Call<Any>): Call<Any> =

        object : Call<Any> {

            override fun enqueue(callback: Callback<Any>) {
                original.enqueue(object : Callback<Any> {
                    override fun onResponse(call: Call<Any>, response: Response<Any>) {
                        // Non-2xx responses are still delivered through onResponse, after the
                        // handler receives an HttpException built from them.
                        if (!response.isSuccessful) {
                            errorHandler(HttpException(response))
                        }
                        callback.onResponse(call, response)
                    }

                    override fun onFailure(call: Call<Any>, t: Throwable) {
                        // Cancellations reach the callback but are not reported.
                        if (t !is CancellationException) {
                            errorHandler(t)
                        }
                        callback.onFailure(call, t)
                    }
                })
            }

            // The synchronous path reports and rethrows every thrown exception, including
            // CancellationException, unlike enqueue.
            override fun execute(): Response<Any> =
                try {
                    original.execute().also { response ->
                        if (!response.isSuccessful) {
                            errorHandler(HttpException(response))
                        }
                    }
                } catch (e: IOException) {
                    errorHandler(e)
                    throw e
                } catch (t: Throwable) {
                    errorHandler(t)
                    throw t
                }

            // The clone comes from the original, so it is not wrapped and its errors bypass the
            // handler.
            override fun clone(): Call<Any> = original.clone()

            // Delegates

            override fun cancel() = original.cancel()

            override fun request(): Request = original.request()

            override fun isExecuted(): Boolean = original.isExecuted

            override fun isCanceled(): Boolean = original.isCanceled

            override fun timeout(): Timeout = original.timeout()
        }
}
