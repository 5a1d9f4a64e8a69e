/*
 * Declares one permission name string, nested under permission like Android's generated Manifest
 * class.
 */
package com.cynorix;

public final class Manifest
{
    public static final class permission
    {
        public static final String C2D_MESSAGE="io.getdelta.android.permission.C2D_MESSAGE";
    }
}
