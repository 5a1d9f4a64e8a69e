/*
 * Static initialize hook that takes the Application; its body is empty, so calling it does
 * nothing.
 */
package com.cynorix;

import android.app.Application;

class OneskyWrapper
{
    static void initialize(Application application)
    {
    }
}
