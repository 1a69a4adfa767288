/*
 * Warms Glide's cache with three onboarding carousel images on a background IO coroutine, so later
 * loads of the same URLs can come from cache. The call returns at once without waiting for any
 * load to finish.
 */
package com.dalvatec.feature.onboardingscreen

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class FcOnboardingScreen {
    companion object {
        fun preloadOnBoardingImages(
            context: Context,
            carouselImage1Url: String,
            carouselImage2Url: String,
            carouselImage3Url: String,
        ) {
            var firstImageUrl = carouselImage1Url
            var secondImageUrl = carouselImage2Url
            var thirdImageUrl = carouselImage3Url
            CoroutineScope(Dispatchers.IO).launch {
                // The first image is loaded with high priority, the others with low priority
                listOf(firstImageUrl, secondImageUrl, thirdImageUrl).forEachIndexed { i, src ->
                    val priority = if (i == 0) Priority.HIGH else Priority.LOW
                    Glide
                        .with(context.applicationContext)
                        .load(src)
                        .priority(priority)
                        .preload()
                }
            }
        }
    }
}
