/*
 * Gives the current default locale as a BCP 47 tag, read again on every access.
 */
package com.cynorix.helpers

import java.util.Locale

val LOCALE: String get() = Locale.getDefault().toLanguageTag()
