package com.pelmerex.expressextension4868.Utils

import android.content.Context
import android.util.AttributeSet
import android.view.animation.Interpolator
import android.widget.Scroller

import androidx.viewpager.widget.ViewPager

/**
 * A ViewPager whose animated page changes (setCurrentItem(item, true)) take SCROLL_DURATION ms.
 * ViewPager keeps its Scroller in the private field mScroller, so a Scroller with a fixed
 * duration is put there by reflection. If that fails, the default duration stays.
 */
class ViewPagerCustomDuration : ViewPager {

    constructor(context: Context) : super(context) {
        setScroller()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setScroller()
    }

    private fun setScroller() {
        try {
            val interpolator = ViewPager::class.java.getDeclaredField("sInterpolator")
            interpolator.isAccessible = true
            val scroller = ViewPager::class.java.getDeclaredField("mScroller")
            scroller.isAccessible = true
            scroller.set(this, FixedDurationScroller(context, interpolator.get(null) as Interpolator))
        } catch (e: Exception) {
            // NoSuchFieldException, IllegalAccessException: keep ViewPager's own Scroller.
        }
    }

    private class FixedDurationScroller(context: Context, interpolator: Interpolator) :
        Scroller(context, interpolator) {

        override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int) {
            super.startScroll(startX, startY, dx, dy, SCROLL_DURATION)
        }
    }

    companion object {
        const val SCROLL_DURATION = 1000
    }
}
