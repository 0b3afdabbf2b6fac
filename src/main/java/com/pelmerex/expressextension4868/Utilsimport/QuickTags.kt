/*
 * Holds shared compile-time string constants; each value equals its name except
 * TEMPORARILY_LOCKED's.
 */
package com.pelmerex.expressextension4868.Utilsimport

object QuickTags {

    const val CREATE_NEW_EXTENSION = "CREATE_NEW_EXTENSION"
    const val LIST_ITEM_ON_CLICK = "LIST_ITEM_ON_CLICK"
    const val TEMPORARILY_LOCKED = "Your Account Is Temporarily Locked"
}
