/*
 * Drives the launch flow under Robolectric: each test builds SplashScreenActivity, waits until it
 * starts the next screen or shows a dialog, and checks which one it was. The first-run test then
 * builds InitialLoadingActivity on its own to check its slides, dot tabs, auto-advance and Get
 * Started button. State carried between steps lives in SharedPreferenceValues, DatabaseHandler and
 * the standin.version system property. The @After method clears that property so one test's
 * version does not reach the next.
 */
package com.pelmerex.expressextension4868

import android.os.Looper
import android.view.View
import android.widget.Button
import com.google.android.material.tabs.TabLayout
import com.pelmerex.expressextension4868.Controller.HomeActivity
import com.pelmerex.expressextension4868.Controller.InitialLoadingActivity
import com.pelmerex.expressextension4868.Controllerimport.SignUpActivity
import com.pelmerex.expressextension4868.Controllerimport.SplashScreenActivity
import com.pelmerex.expressextension4868.Repositoryimport.DatabaseHandler
import com.pelmerex.expressextension4868.Utils.SharedPreferenceValues
import com.pelmerex.expressextension4868.Utils.ViewPagerCustomDuration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The launcher checks the version, stores the static lists and opens the slides or the sign-in screen. */
class LaunchTest : StandInTest() {

    @After
    fun currentVersion() {
        System.clearProperty("standin.version")
    }

    @Test
    fun firstRunOpensTheSlidesThenSignUp() {
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        // Peeks rather than takes, so the intent stays queued for nextStartedActivity on the next
        // line.
        waitFor { shadowOf(splash).peekNextStartedActivity() != null }
        assertEquals(InitialLoadingActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        // Besides opening the slides, the splash has finished itself and stored the state list and
        // a Form 4868 due date.
        assertTrue(splash.isFinishing)
        assertTrue(DatabaseHandler(splash).getStatenameList().contains("New York"))
        assertTrue(SharedPreferenceValues.getForm4868DueDate()!!.isNotEmpty())

        val slidesController = Robolectric.buildActivity(InitialLoadingActivity::class.java).setup()
        // Moves off the first slide before the recreate, so the rebuild starts from a page other
        // than the initial one.
        slidesController.get().findViewById<ViewPagerCustomDuration>(R.id.viewPager).currentItem = 1
        val slides = slidesController.recreate().get()   // a rotation: each slide comes back with its own text
        for (title in listOf(R.string.launch_slide_one_title, R.string.launch_slide_two_title, R.string.launch_slide_three_title)) {
            assertTrue(ArrayList<View>().also { slides.window.decorView.findViewsWithText(it, slides.getString(title), View.FIND_VIEWS_WITH_TEXT) }.isNotEmpty())
        }
        val pager = slides.findViewById<ViewPagerCustomDuration>(R.id.viewPager)
        val dots = slides.findViewById<TabLayout>(R.id.tabDots)
        // One dot per slide, and the dot selection follows the pager position (1 here).
        assertEquals(3, dots.tabCount)
        pager.currentItem = 1
        assertEquals(1, dots.selectedTabPosition)
        // the auto-advance wraps from the last slide back to the first
        pager.currentItem = 2
        // Setting the last index (2) and then seeing 0 shows that the advance wraps to the first
        // slide rather than stopping.
        waitFor("the auto-advance") { pager.currentItem == 0 }
        assertEquals(0, dots.selectedTabPosition)

        val next = slides.findViewById<Button>(R.id.nextBtn)
        assertEquals("Get Started Now", next.text)
        next.performClick()
        assertEquals(SignUpActivity::class.java.name, shadowOf(slides).nextStartedActivity.component!!.className)

        // once the slides are left, the auto-advance (first after 1000 ms) stops
        val left = Robolectric.buildActivity(InitialLoadingActivity::class.java).setup()
        val leftPager = left.get().findViewById<ViewPagerCustomDuration>(R.id.viewPager)
        left.pause().stop().destroy()
        // 1200 ms is 200 ms past the first auto-advance, and idling the main looper then runs
        // anything posted, so a pager still on item 0 shows the destroyed activity left nothing
        // running.
        Thread.sleep(1_200)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, leftPager.currentItem)
    }

    @Test
    fun laterRunOpensSignIn() {
        // Marks the slides as already seen, so the splash skips InitialLoadingActivity.
        SharedPreferenceValues.saveInitialLoading(true)
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        waitFor { shadowOf(splash).peekNextStartedActivity() != null }
        assertEquals(HomeActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }

    @Test
    fun newerVersionAsksForTheUpdate() {
        // Both the three-part and the two-part form of a higher version must bring up the dialog.
        for (newer in listOf("1.2.0", "1.2")) {
            System.setProperty("standin.version", newer)
            val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
            waitFor("the update dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
            // While the dialog shows, no next screen has been started.
            assertNull(shadowOf(splash).peekNextStartedActivity())
            // Without the dismiss, the latest dialog would still be showing, and the next round's
            // wait would pass on the old one.
            ShadowDialog.getLatestDialog().dismiss()
        }
        System.setProperty("standin.version", "1.0.10")   // older: the app goes on
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        // Reaching a started activity is the whole check: with an older version, no dialog holds
        // the splash back.
        waitFor { shadowOf(splash).peekNextStartedActivity() != null }
    }
}
