/*
 * Static hooks that do nothing: initialize has an empty body and addInterceptor returns the client
 * it receives.
 */
package com.cynorix;

import android.content.Context;

import okhttp3.OkHttpClient;

public class StethoWrapper
{
    public static void initialize(Context context){
    }
    static OkHttpClient addInterceptor(OkHttpClient client){
        return client;
    }
}
