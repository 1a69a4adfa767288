/*
 * Drives the launch screen shown over MainActivity. showDefaultSplashLayout inflates the main
 * layout, reads the stored onboarding flag and the device country, then either plays a bundled
 * onboarding video with timed fade-ins or moves an animated splash view into the content view. All
 * state sits in the companion object and is written through the update and set methods, then read
 * back through the accessors, so the activity and the bindings must be set before any method
 * reaches them. The video and splash paths both finish by calling fadeOutSplashLayout, and the
 * video path also notifies FcSplashScreenModule that the splash has finished.
 */
package com.dalvatec.feature.splashscreen

import android.Manifest
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.media3.common.C
import androidx.media3.ui.AspectRatioFrameLayout
import com.talderio.RNDeviceHelperModule
import com.talderio.utils.CountryCodes
import com.dalvatec.MainActivity
import com.dalvatec.R
import com.dalvatec.databinding.ItemSplashAnimationBinding
import com.dalvatec.databinding.SplashLayoutBinding
import com.alneren.analytics.AnalyticsIO
import com.alneren.video.FCVideoPlayer
import com.alneren.video.base.VideoSource
import com.reactnativecommunity.asyncstorage.next.StorageModule
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.HashMap

/**
 * Has no instance state; every member lives in the companion object, so there is one splash state
 * per process, shared by any activity instance that uses it.
 */
class FcSplashScreen {
    companion object {
        /**
         * Inflated in showDefaultSplashLayout; reading it through mainBindingState before that
         * throws, because it is lateinit.
         */
        private lateinit var mainBinding: SplashLayoutBinding

        /**
         * Set only in the splash-animation branch, inflated into the main layout root; the video
         * branch never sets it, so splashBindingState must not be read there.
         */
        private lateinit var splashScreenBinding: ItemSplashAnimationBinding

        /**
         * Several methods check isInitialized on this before using the activity getter, which
         * throws while it is unset.
         */
        private lateinit var activityReference: MainActivity

        /**
         * Polled every 500 ms by playSplashAnimation; only when this becomes true through
         * updateSplashReady is the animated splash removed.
         */
        private var splashReady = false

        private var tutorialShown = false

        /**
         * Set to true at the start of removeSplashAnimationLayout.
         */
        private var removalRequested = false

        /**
         * Stays null unless the video branch finds the player view; while null, startVideoPlayer
         * does nothing and the CTA skips the player calls.
         */
        private var videoPlayer: FCVideoPlayer? = null

        private var splashView: Any? = null

        /**
         * A stored true value sends showDefaultSplashLayout to the splash animation whatever the
         * country.
         */
        private var hasOnboarding = false

        /**
         * The insets controller hides the status bar on Android 11 and later, while the legacy
         * flags apply on every version and also hide navigation; sticky immersive mode lets
         * swiped-in bars hide again on their own.
         */
        private fun hideSystemBars() {
            val window = activity.window

            // Needed for the transparent status and navigation bar colors set at the end of this
            // method to take effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                window.insetsController?.hide(android.view.WindowInsets.Type.statusBars())
            }

            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                )

            window.statusBarColor = android.graphics.Color.TRANSPARENT
            window.navigationBarColor = android.graphics.Color.TRANSPARENT
        }

        /**
         * Fades the background image and message text from transparent to opaque over 500 ms;
         * startVideoPlayer schedules this 2 s after playback is turned on.
         */
        private fun showLogoViews() {
            mainBindingState.backgroundImage.apply {
                visibility = View.VISIBLE
                // Alpha is reset to 0 before animating so the view does not flash at full opacity
                // when it becomes visible.
                alpha = 0f
                animate()
                    .alpha(1f)
                    .setDuration(500)
                    .setInterpolator(android.view.animation.DecelerateInterpolator())
                    .start()
            }

            mainBindingState.messageText.apply {
                visibility = View.VISIBLE
                alpha = 0f
                animate()
                    .alpha(1f)
                    .setDuration(500)
                    .setInterpolator(android.view.animation.DecelerateInterpolator())
                    .start()
            }
        }

        /**
         * Fades in the logo image and action button 4 s after playback is turned on, and only then
         * attaches the click listener, so taps before that reach no listener set here.
         */
        private fun fadeInButtons() {
            mainBindingState.logoImage.apply {
                visibility = View.VISIBLE
                alpha = 0f
                animate()
                    .alpha(1f)
                    .setDuration(500)
                    .setInterpolator(android.view.animation.DecelerateInterpolator())
                    .start()
            }

            mainBindingState.actionButton.apply {
                visibility = View.VISIBLE
                alpha = 0f
                animate()
                    .alpha(1f)
                    .setDuration(500)
                    .setInterpolator(android.view.animation.DecelerateInterpolator())
                    .start()

                setOnClickListener { onOnboardingCtaClicked(this) }
            }
        }

        /**
         * Lets the user leave the video early: logs the CTA event, notifies the module if an
         * instance exists, releases and hides the player, then fades the main layout away.
         */
        private fun onOnboardingCtaClicked(view: View) {
            val analytics = AnalyticsIO.getInstance(activity)
            analytics.trackEvent(
                "OnBoardingVideoCTA",
                hashMapOf("screenName" to "onBoardingV2")
            )

            FcSplashScreenModule.getInstance()?.onSplashScreenFinished()

            // Both calls do nothing when no player view was found, because of the safe calls.
            player?.onHostDestroy()
            player?.visibility = View.GONE

            fadeOutSplashLayout()
        }

        private fun requestNotificationPermission() {
            // Acts only on Android 13 and later, where posting notifications needs a runtime
            // grant, and only while that grant is missing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                ContextCompat.checkSelfPermission(
                    activity,
                    Manifest.permission.POST_NOTIFICATIONS
                ) != android.content.pm.PackageManager.PERMISSION_GRANTED
            ) {
                GlobalScope.launch(Dispatchers.Main) {
                    delay(1500)
                    // The coroutine is not tied to the activity lifecycle, so after the 1.5 s wait
                    // this check skips the event and the request when the activity is finishing or
                    // destroyed.
                    if (activity.isFinishing || activity.isDestroyed) return@launch
                    trackEvent(
                        "NotificationOptInAttempted",
                        hashMapOf("screenName" to "OnboardingScreen")
                    )
                    // The result is delivered to the activity's permission callback with request
                    // code 1001.
                    ActivityCompat.requestPermissions(
                        activity,
                        arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                        1001
                    )
                }
            }
        }

        /**
         * Starts the bundled onboarding video, schedules the logo and button fade-ins, and reacts
         * to player events; the end event or a buffering stall longer than 3 s releases the player
         * and fades the main layout out.
         */
        private fun startVideoPlayer() {
            val overlayView = activity.findViewById<View>(R.id.onboardingOverlay)
            // This flag is local to one call and is shared by the event listener and
            // giveUpRunnable. It is only read and written on the main thread.
            var buffering = false
            // Posts to the main looper, so giveUpRunnable runs on the main thread where buffering
            // is read and written.
            val refreshHandler = Handler(Looper.getMainLooper())

            // When no player view was found, nothing here runs, including the timed fade-ins of
            // the logo views and the button.
            player?.let { fcVideo ->
                val randomSource = VideoSource()
                // Points at a raw resource packaged with the app, so playback reads a local file.
                val uri = "android.resource://${activity.packageName}/${R.raw.onboarding_video}"

                randomSource.setUri(uri)
                randomSource.contextParams["streamUrl"] = uri
                randomSource.contextParams["contentName"] = "OnBoardingVideo"
                randomSource.contextParams["contentType"] = "VOD"
                randomSource.contextParams["screenName"] = "onBoardingV2"
                randomSource.contextParams["contentLabel"] = "Onboarding"
                randomSource.contextParams["videoContentType"] = "Onboarding"
                randomSource.contextParams["userId"] = "0"
                randomSource.contextParams["app_name"] = "com.example.streamapp"
                randomSource.contextParams["appName"] = "StreamApp"
                randomSource.contextParams["isLoggedIn"] = false
                randomSource.contextParams["videoTag"] = "Free"
                randomSource.contextParams["isAutoPlay"] = false
                randomSource.contextParams["appVersion"] = "8.3.0"
                randomSource.contextParams["enableGPU"] = false

                fcVideo.onMounted()
                fcVideo.startVideoSession(randomSource)
                // Zoom resize with cropping fills the full-screen view and cuts off the edges
                // instead of letterboxing.
                fcVideo.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM)
                fcVideo.setScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING)
                fcVideo.setPlay(true)

                // Neither fade-in is cancelled later, so the logo and message appear at 2 s and
                // the button at 4 s whatever the video does.
                Handler(
                    activity.mainLooper
                ).postDelayed({
                    showLogoViews()
                }, 2000)

                Handler(
                    activity.mainLooper
                ).postDelayed({
                    fadeInButtons()
                }, 4000)

                // Gives up on the video when buffering has not finished within 3 seconds
                val giveUpRunnable = Runnable {
                    // Repeat runs stop here: a second pending copy finds buffering already false,
                    // and a player already hidden by another path is left alone.
                    if (buffering && fcVideo.visibility != View.GONE) {
                        buffering = false
                        trackEvent(
                            "OnBoardingVideoScreenBlock",
                            hashMapOf("screenName" to "onBoardingV2")
                        )
                        // ViewPropertyAnimator starts on the next frame without start(), so the
                        // overlay and the player fade together over 200 ms.
                        overlayView.animate()
                            .alpha(0f)
                            .setDuration(200L)
                            .withEndAction { overlayView.visibility = View.GONE }
                        fcVideo.animate()
                            .alpha(0f)
                            .setDuration(200L)
                            .withEndAction {
                                fcVideo.onHostDestroy()
                                fcVideo.visibility = View.GONE

                                fadeOutSplashLayout()
                            }
                        // The module is notified at once, before the 200 ms fades end.
                        FcSplashScreenModule.getInstance()?.onSplashScreenFinished()
                    }
                }

                // Events are matched by name; any other name is ignored.
                fcVideo.addEventListener { event ->
                    if (event.eventName == "end") {
                        // The whole main layout fades over 500 ms; the end callback then releases
                        // the player and calls fadeOutSplashLayout, which clears this listener
                        // before animating the same view again.
                        mainBindingState.root.animate()
                            .alpha(0f)
                            .setDuration(500)
                            .setListener(object : android.animation.Animator.AnimatorListener {
                                override fun onAnimationStart(animation: android.animation.Animator) {}

                                override fun onAnimationEnd(animation: android.animation.Animator) {
                                    activity.runOnUiThread {
                                        fcVideo.onHostDestroy()
                                        fcVideo.visibility = View.GONE

                                        fadeOutSplashLayout()
                                    }
                                    FcSplashScreenModule.getInstance()?.onSplashScreenFinished()
                                }

                                override fun onAnimationCancel(animation: android.animation.Animator) {}

                                override fun onAnimationRepeat(animation: android.animation.Animator) {}
                            })
                    }
                    if (event.eventName == "buffering_started") {
                        buffering = true

                        // Each start posts another copy: with starts at 5 s and 6 s and no
                        // completion, the give-up runs at 8 s, and the copy due at 9 s finds
                        // buffering false.
                        refreshHandler.postDelayed(giveUpRunnable, 3000)
                    }
                    if (event.eventName == "buffering_completed") {
                        buffering = false

                        // removeCallbacks drops every pending copy of this runnable, so one
                        // completion cancels all stall timers posted so far.
                        refreshHandler.removeCallbacks(giveUpRunnable)
                    }
                    // Errors are only logged; in this code they do not hide the video or end the
                    // splash.
                    if (event.eventName == "onError") {
                        trackEvent(
                            "OnBoardingVideoScreenBlock",
                            hashMapOf("screenName" to "onBoardingV2")
                        )
                    }
                }

                fcVideo.setPlayerSize(758767, Int.MAX_VALUE)
            }
        }

        /**
         * Moves the splash view into the content view, fades in its foreground at 1 s, and from 2
         * s checks splashReady every 500 ms; if the flag turns true at 3.2 s, checks run at 2,
         * 2.5, 3 and 3.5 s, and removal starts at 3.5 s.
         */
        private fun playSplashAnimation() {
            if (!::activityReference.isInitialized) return

            val decorView = activity.findViewById<ViewGroup>(android.R.id.content)
            val binding = splashBindingState

            // Move the splash view into the content view
            binding.root.let { view ->
                (view.parent as ViewGroup).removeView(view)
                // The view was inflated attached to the main layout root, and a view can have only
                // one parent, so addView would throw unless it is detached first.
                decorView.addView(view)
            }

            // Poll until the splash is ready, then remove it
            Handler(activity.mainLooper).postDelayed(object : Runnable {
                override fun run() {
                    if (isSplashReadyState) {
                        removeSplashAnimationLayout()
                    } else {
                        // Each retry reschedules this same runnable, so checks go on until the
                        // flag is seen true.
                        Handler(activity.mainLooper).postDelayed(this, 500)
                    }
                }
            }, 2000)

            Handler(activity.mainLooper).postDelayed({
                showSplashAnimationView()
            }, 1000)
        }

        /**
         * Uses the same 500 ms fade-in as the other views, on the splash foreground image.
         */
        private fun showSplashAnimationView() {
            splashBindingState.foregroundImage.apply {
                visibility = View.VISIBLE
                alpha = 0f
                animate()
                    .alpha(1f)
                    .setDuration(500)
                    .setInterpolator(android.view.animation.DecelerateInterpolator())
                    .start()
            }
        }

        /**
         * Fades the splash view out over 500 ms, then detaches it from the content view and fades
         * the main layout out; the readiness poll calls it, and it is public so other code can
         * call it too.
         */
        fun removeSplashAnimationLayout() {
            if (!::activityReference.isInitialized) return

            updateRemovalRequested(true)

            val decorView = activity.findViewById<ViewGroup>(android.R.id.content)
            // Captured before the animation so the end callback removes the same view that was
            // faded.
            val binding = splashBindingState

            // Render the fade on a hardware layer
            binding.root.setLayerType(View.LAYER_TYPE_HARDWARE, null)

            // Fade out the splash content
            splashBindingState.root.animate()
                .alpha(0f)
                .setDuration(500)
                .setListener(object : android.animation.Animator.AnimatorListener {
                    override fun onAnimationStart(animation: android.animation.Animator) {}

                    override fun onAnimationEnd(animation: android.animation.Animator) {
                        activity.runOnUiThread {
                            // Clean up layer type after animation
                            splashBindingState.root.setLayerType(View.LAYER_TYPE_NONE, null)
                            decorView.removeView(binding.root)
                            fadeOutSplashLayout()
                        }
                    }

                    override fun onAnimationCancel(animation: android.animation.Animator) {}

                    override fun onAnimationRepeat(animation: android.animation.Animator) {}
                })
        }

        /**
         * Shared last step of both paths: fades the main layout root out over 300 ms, then removes
         * it from the content view; removeView does nothing if the view is not a child there.
         */
        private fun fadeOutSplashLayout() {
            if (!::activityReference.isInitialized) return

            activity.window.setFlags(
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
            )

            val decorView = activity.findViewById<ViewGroup>(android.R.id.content)

            // setListener(null) clears any listener left on this view's animator, such as the
            // end-event listener that calls this method, so that listener does not fire again when
            // this fade ends.
            mainBindingState.root.animate()
                .setListener(null)
                .alpha(0f)
                .setDuration(300)
                .withEndAction {
                    decorView.removeView(mainBindingState.root)
                }
        }

        /**
         * Needs setActivityReference to have run first; unlike the guarded methods, it goes
         * straight to the activity getter, which throws if no activity is set.
         */
        fun trackEvent(eventName: String, params: HashMap<String, Any>) {
            val analytics = AnalyticsIO.getInstance(activity)
            analytics.trackEvent(eventName, params)
        }

        fun setActivityReference(activity: MainActivity) {
            activityReference = activity
        }

        /**
         * Once playSplashAnimation's checks have begun, setting this to true gets the splash
         * removed at the next check, at most 500 ms later.
         */
        fun updateSplashReady(value: Boolean) {
            splashReady = value
        }

        fun updateVideoPlayer(player: FCVideoPlayer?) {
            videoPlayer = player
        }

        fun updateSplashView(value: Any?) {
            splashView = value
        }

        fun setMainBinding(binding: SplashLayoutBinding) {
            mainBinding = binding
        }

        fun updateTutorialShown(value: Boolean) {
            tutorialShown = value
        }

        fun updateHasOnboarding(value: Boolean) {
            hasOnboarding = value
        }

        fun updateRemovalRequested(value: Boolean) {
            removalRequested = value
        }

        fun setSplashScreenBinding(binding: ItemSplashAnimationBinding) {
            splashScreenBinding = binding
        }

        // Sets up the splash layout and shows either the onboarding video or the splash animation
        fun showDefaultSplashLayout(activity: MainActivity, context: Context) {
            // The activity is stored first because later steps reach it through the activity
            // getter.
            setActivityReference(activity)
            setMainBinding(SplashLayoutBinding.inflate(activity.layoutInflater))

            // Full-window size, used only by addContentView in the video branch.
            val params = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )

            // Dispatchers.Main dispatches the body, so the layout is added after this method has
            // already returned.
            GlobalScope.launch(Dispatchers.Main) {
                // Hide system bars immediately
                hideSystemBars()

                val preferences = StorageModule.getStorageInstance(activity)
                // True only when the lookup returns an entry and its first value reads as true; an
                // empty result gives false.
                updateHasOnboarding(
                    preferences.getValues(listOf("__onboarding"))
                        .let { it.isNotEmpty() && it[0].value.toBoolean() }
                )
                // Compares the device country code with the single ISO code in the list.
                val isIndianUser = listOf(CountryCodes.INDIA.isoCode)
                    .contains(RNDeviceHelperModule.getCountryCodeSync(context))
                // The video plays only when no onboarding flag is stored and the country matches;
                // in every other case the splash animation is shown.
                if (!hasOnboardingState && isIndianUser) {
                    activity.addContentView(mainBindingState.root, params)
                    // These lookups must follow addContentView, since the views belong to the main
                    // layout and are found only once it is in the window.
                    updateVideoPlayer(activity.findViewById(R.id.video_player))
                    updateSplashView(activity.findViewById<View>(R.id.onboardingSplashView))
                    // startVideoPlayer reads the player stored just above.
                    startVideoPlayer()
                    requestNotificationPermission()
                    mainBindingState.root.let {
                        it.visibility = View.VISIBLE
                        it.alpha = 0f
                        // The main layout fades in over 3 s while the video is already starting.
                        it.animate().alpha(1f).setDuration(3000)
                    }
                } else {
                    // Inflated into the main layout root; playSplashAnimation then moves it into
                    // the content view.
                    setSplashScreenBinding(
                        ItemSplashAnimationBinding.inflate(
                            activity.layoutInflater,
                            mainBindingState.root,
                            true,
                        ),
                    )
                    playSplashAnimation()
                }
            }
        }

        // Accessors
        val activity: MainActivity
            get() = activityReference

        /**
         * Null unless the video branch found the player view.
         */
        val player: FCVideoPlayer?
            get() = videoPlayer

        /**
         * Throws if read before setMainBinding has run.
         */
        val mainBindingState: SplashLayoutBinding
            get() = mainBinding

        /**
         * Throws if read before setSplashScreenBinding, which only the splash-animation branch
         * calls.
         */
        val splashBindingState: ItemSplashAnimationBinding
            get() = splashScreenBinding

        val isSplashReadyState: Boolean
            get() = splashReady

        val hasOnboardingState: Boolean
            get() = hasOnboarding
    }
}
