/*
 * Runs a three-slide intro screen. A ViewPagerCustomDuration of slides is kept in step with a
 * TabLayout of three dot tabs, whose icons switch between slide_select and slide_unselect.
 * onCreate records in SharedPreferenceValues that the intro was shown, adds the dots and wires the
 * tab and page listeners. It then sets the adapter and starts a Timer that advances one slide at a
 * time. The timer runs off the main thread and hands each advance to a main-looper Handler, and
 * onDestroy cancels it.
 */
package com.pelmerex.expressextension4868.Controller

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.google.android.material.tabs.TabLayout
import com.pelmerex.expressextension4868.Adapter.ViewPagerAdapter
import com.pelmerex.expressextension4868.R
import com.pelmerex.expressextension4868.Utils.SharedPreferenceValues
import com.pelmerex.expressextension4868.Utils.ViewPagerCustomDuration

import java.util.Timer
import java.util.TimerTask

class InitialLoadingActivity : AppCompatActivity() {
    private val mContext: Context = this
    /**
     * Timer tasks run on the timer's own thread, so each page change is posted through this
     * main-thread handler before it touches the pager.
     */
    var handler: Handler = Handler(Looper.getMainLooper())
    // The first advance comes after 1000 ms, then one every 5000 ms, until the screen is destroyed.
    private val timer = Timer()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_initial_loading)
        SharedPreferenceValues.saveInitialLoading(true)
        initialization()
        onClickListener()
        setAdapter()
    }

    private fun onClickListener() {
        // Tapping a dot moves the pager to that slide and swaps the dot icons. Swipes reach the
        // dots through the page listener added in setAdapter.
        findViewById<TabLayout>(R.id.tabDots).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                findViewById<ViewPagerCustomDuration>(R.id.viewPager).currentItem = tab.position
                tab.icon = ContextCompat.getDrawable(
                    mContext,
                    R.drawable.slide_select
                )
                findViewById<ViewPagerCustomDuration>(R.id.viewPager).addOnPageChangeListener(
                    TabLayout.TabLayoutOnPageChangeListener(
                        findViewById(
                            R.id.tabDots
                        )
                    )
                )
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                tab.icon =
                    ContextCompat.getDrawable(
                        mContext,
                        R.drawable.slide_unselect
                    )
            }

            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
    }

    private fun initialization() {
        // Three dots are added, and the first one gets the selected icon because slide 0 is shown
        // first. The timer's wrap in setAdapter relies on this count of three.
        findViewById<TabLayout>(R.id.tabDots).newTab().setIcon(
            ContextCompat.getDrawable(
                this@InitialLoadingActivity,
                R.drawable.slide_select
            )
        )?.let {
            findViewById<TabLayout>(R.id.tabDots).addTab(
                it
            )
        }
        findViewById<TabLayout>(R.id.tabDots).addTab(
            findViewById<TabLayout>(R.id.tabDots).newTab().setIcon(
                ContextCompat.getDrawable(
                    this@InitialLoadingActivity,
                    R.drawable.slide_unselect
                )
            )
        )
        findViewById<TabLayout>(R.id.tabDots).addTab(
            findViewById<TabLayout>(R.id.tabDots).newTab().setIcon(
                ContextCompat.getDrawable(
                    this@InitialLoadingActivity,
                    R.drawable.slide_unselect
                )
            )
        )
    }

    private fun setAdapter() {
        val viewPagerAdapter =
            ViewPagerAdapter(this, supportFragmentManager)
        // Swipes and timer advances select the matching dot, which fires onTabSelected and updates
        // that dot's icon.
        findViewById<ViewPagerCustomDuration>(R.id.viewPager).addOnPageChangeListener(
            TabLayout.TabLayoutOnPageChangeListener(
                findViewById(
                    R.id.tabDots
                )
            )
        )
        findViewById<ViewPagerCustomDuration>(R.id.viewPager).setAdapter(viewPagerAdapter)
        // Starts on the first slide, which matches the dot already shown as selected.
        findViewById<ViewPagerCustomDuration>(R.id.viewPager).setCurrentItem(0, true)
        // Auto-advance the slides, wrapping back to the first one
        timer.schedule(object : TimerTask() {
            override fun run() {
                handler.post {
                    var item = findViewById<ViewPagerCustomDuration>(R.id.viewPager).getCurrentItem()
                    // For example, item 2, the last of the three slides, becomes 3, which wraps back to 0.
                    item++
                    if (item == 3) item = 0

                    findViewById<ViewPagerCustomDuration>(R.id.viewPager).setCurrentItem(item, true)
                }
            }
        }, 1000, 5000)
    }

    override fun onDestroy() {
        // Cancelling stops any further tasks, so none of them posts a page change to a destroyed
        // activity.
        timer.cancel()
        super.onDestroy()
    }
}
