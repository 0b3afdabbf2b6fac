/*
 * Feeds a pager one SliderFragment per slides entry, and only the page on screen is resumed.
 */
package com.pelmerex.expressextension4868.Adapter

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.pelmerex.expressextension4868.Controller.Fragments.SliderFragment

/**
 * The three first-run slides of InitialLoadingActivity.
 */
class ViewPagerAdapter(private val mContext: Context, fragmentManager: FragmentManager) :
    FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private val slides = arrayOf("one", "two", "three")

    /**
     * Position 1 gives a SliderFragment for "two"; getCount keeps positions within 0 to 2.
     */
    override fun getItem(position: Int): Fragment {
        return SliderFragment(mContext, slides[position])
    }

    override fun getCount(): Int {
        return slides.size
    }
}
