/*
 * A scene value keyed by a string id; scenes with equal ids are equal.
 */
package com.sfsub.jsbridge.sharepopup

data class ShareScene(private val id: String) {
    fun getId(): String = id
}
