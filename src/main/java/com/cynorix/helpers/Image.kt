/*
 * Loads remote images as software bitmaps through one shared, lazily built Coil loader, and builds
 * asset icon URLs. loadImage runs each request on that loader and returns the bitmap or throws.
 * Every failure is logged before being rethrown.
 */
package com.cynorix.helpers

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.util.Log
import coil.ImageLoader
import coil.request.CachePolicy
import coil.request.ImageRequest
import coil.request.SuccessResult

@Volatile
private var sharedImageLoader: ImageLoader? = null
private val imageLoaderLock = Any()

private fun imageLoader(context: Context): ImageLoader =
    sharedImageLoader ?: synchronized(imageLoaderLock) {
        sharedImageLoader ?: ImageLoader.Builder(context.applicationContext)
            .respectCacheHeaders(true)
            .build()
            .also { sharedImageLoader = it }
    }

suspend fun loadImage(context: Context, url: String): Bitmap {
    return try {
        // Hardware bitmaps are off so the pixels stay readable in software, and memory caching is
        // off so each call decodes again.
        val request = ImageRequest.Builder(context.applicationContext)
            .data(url) // Load from network
            .allowHardware(false)
            .memoryCachePolicy(CachePolicy.DISABLED)
            .build()

        val imageLoader = imageLoader(context)
        val result = imageLoader.execute(request)

        // An error result and a drawable that is not a bitmap both end as IllegalStateException.
        if (result is SuccessResult) {
            val drawable = result.drawable
            (drawable as? BitmapDrawable)?.bitmap ?: throw IllegalStateException("Image from $url was not a bitmap")
        } else {
            throw IllegalStateException("Failed to load image from $url")
        }
    } catch (e: Exception) {
        Log.e("Image", "Failed to load image from $url", e)
        throw e
    }
}

/**
 * Base of the icon server; read on each call, so changing it moves every later icon URL.
 */
internal var iconBaseUrl: String = "https://api.assettracker.example/"

fun imageUrlForAssetId(assetId: Long, isDarkMode: Boolean): String {
    val fallbackColor = if (isDarkMode) "white" else "black"
    // For example, asset 42 in dark mode gives
    // "${iconBaseUrl}asset/icons/42/64?color=multi&fallbackColor=white".
    return "${iconBaseUrl}asset/icons/$assetId/64?color=multi&fallbackColor=$fallbackColor"
}
