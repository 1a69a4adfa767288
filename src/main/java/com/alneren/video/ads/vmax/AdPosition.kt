/*
 * Marks a break as preroll or midroll; the break info reports it as a lowercase string.
 */
package com.alneren.video.ads.vmax

enum class AdPosition {
    PREROLL,
    MIDROLL

}
