/*
 * Holds the two orientation strings a game's details can carry.
 */
package com.dalrotix.lib.utils

/**
 * Values of AppDetail.gameOrientation.
 */
object Constant {
    const val landscape = "landscape"
    const val portrait = "portrait"
}
