/*
 * Two widget categories whose toString returns a hyphenated lowercase label instead of the
 * constant name.
 */
package com.cynorix.helpers

enum class WidgetFamily(private val value: String) {
    ConfigureActivity("configure-activity"),
    Widget("widget");

    override fun toString(): String = value
}
