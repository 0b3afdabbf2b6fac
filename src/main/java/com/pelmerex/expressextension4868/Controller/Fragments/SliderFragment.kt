package com.pelmerex.expressextension4868.Controller.Fragments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.fragment.app.Fragment

import com.pelmerex.expressextension4868.Controllerimport.SignUpActivity
import com.pelmerex.expressextension4868.R

/**
 * One first-run slide. number is kept in the arguments, so that the slide the system recreates
 * through the no-argument constructor, e.g. after a rotation, shows the same layout; mContext is
 * then the activity the slide is attached to.
 */
class SliderFragment(context: Context? = null, number: String = "") : Fragment() {
    init { if (context != null) arguments = Bundle().apply { putString("number", number) } }
    private val mContext: Context by lazy { context ?: requireContext() }
    private val count get() = requireArguments().getString("number")

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Any value other than "one", "two" or "three" falls back to the first slide's layout, so
        // an unknown number still gets a view.
        return when (count) {
            "one" -> inflater.inflate(R.layout.fragment_one, container, false)
            "two" -> inflater.inflate(R.layout.fragment_two, container, false)
            "three" -> inflater.inflate(R.layout.fragment_three, container, false)
            else -> inflater.inflate(R.layout.fragment_one, container, false)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Every slide layout must contain nextBtn, or the `!!` throws here. This label replaces
        // whatever text the layout sets.
        this.view?.findViewById<Button>(R.id.nextBtn)!!.text = "Get Started Now"
        this.view?.findViewById<Button>(R.id.nextBtn)!!.setOnClickListener {
            startActivity(Intent(mContext, SignUpActivity::class.java))
            // Finishing the host activity after starting sign-up keeps the slides off the back
            // stack.
            activity!!.finish()
        }
    }

}
