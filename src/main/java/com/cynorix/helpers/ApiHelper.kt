/*
 * Builds Retrofit ApiService instances that all share one OkHttp client, whose interceptor adds an
 * Authorization bearer header to every outgoing request. createApiService stores its token in that
 * single interceptor before building, so the newest token also applies to services created
 * earlier. Any request sent before a token is set fails with IllegalStateException.
 */
package com.cynorix.helpers

import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiHelper {
    private const val BASE_URL = "https://api.widget-service.example/"
    /**
     * Read only inside createApiService, so a change affects services built afterwards, not
     * existing ones.
     */
    internal var baseUrl: String = BASE_URL

    private val tokenInterceptor = TokenInterceptor()

    private val sharedClient: OkHttpClient = OkHttpClient.Builder()
        .addInterceptor(tokenInterceptor)
        .connectTimeout(60, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .build()

    fun createApiService(
        token: String,
        errorHandler: ((Throwable) -> Unit)? = null
    ): ApiService {
        tokenInterceptor.setToken(token)

        val retrofitBuilder = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(sharedClient)
            .addConverterFactory(GsonConverterFactory.create())

        // Without a handler, Retrofit's default call adapters are used.
        if (errorHandler != null) {
            retrofitBuilder.addCallAdapterFactory(ErrorHandlingCallAdapterFactory(errorHandler))
        }

        return retrofitBuilder.build().create(ApiService::class.java)
    }

    private class TokenInterceptor : Interceptor {
        private val tokenRef = AtomicReference<String>()

        fun setToken(token: String) {
            tokenRef.set(token)
        }

        override fun intercept(chain: Interceptor.Chain): Response {
            // A missing token fails the request here, before anything reaches the network.
            val token = tokenRef.get() ?: throw IllegalStateException("Token not set")

            val originalRequest = chain.request()
            val requestWithToken = originalRequest.newBuilder()
                .header("Authorization", "Bearer $token")
                .build()
            return chain.proceed(requestWithToken)
        }
    }
}
