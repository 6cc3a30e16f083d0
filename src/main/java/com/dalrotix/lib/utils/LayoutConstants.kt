/*
 * Fixed screen names, one per in-house ad screen, so logs and store referrers can tell which
 * layout led to a tap.
 */
package com.dalrotix.lib.utils

/**
 * Screen names sent as the adLayout analytics parameter and store referrer medium.
 */
object LayoutConstants {
    /**
     * Each value matches the simple class name of its activity. ScreensTest checks this against
     * the logged adLayout line.
     */
    const val GRID_ACTIVITY_FOR_ALL_GAMES = "GridActivityForAllGameList"
    const val LANDSCAPE_ACTIVITY_FOR_LANDSCAPE_GAME = "LandscapeActivityForLandscapeGame"
    const val LANDSCAPE_ACTIVITY_FOR_PORTRAIT_GAME = "LandscapeActivityForPortraitGame"
    const val LANDSCAPE_ACTIVITY_FOR_PORTRAIT_GAME2 = "LandscapeActivityForPortraitGame2"
    const val PORTRAIT_ACTIVITY_FOR_LANDSCAPE_GAME = "PortraitActivityForLandscapeGame"
    const val PORTRAIT_ACTIVITY_FOR_PORTRAIT_GAME = "PortraitActivityForPortraitGame"
    const val PORTRAIT_ACTIVITY_FOR_GAME_BANNER = "PortraitActivityForGameBanner"
}
