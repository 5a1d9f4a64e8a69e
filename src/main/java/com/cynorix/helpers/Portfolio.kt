/*
 * A value type pairing a name with an id that may be null.
 */
package com.cynorix.helpers

data class Portfolio(val id: Long?, val name: String)
