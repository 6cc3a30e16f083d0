package com.dalrotix.lib.data.model

/**
 * Constant names are lowercase so that toString() yields the adtype string from the server.
 */
enum class LevelCompleteAdType {
    levelCompleted,
    nativeLevelCompleted,
    inHouseLevelCompleted
}
