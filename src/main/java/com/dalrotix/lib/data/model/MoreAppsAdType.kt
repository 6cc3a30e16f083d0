/*
 * Lists the more-apps ad kind, and moreApps is its only constant.
 */
package com.dalrotix.lib.data.model

enum class MoreAppsAdType {
    moreApps
}
