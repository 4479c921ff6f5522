/*
 * Shows a fixed screen: its whole view is the fragment_about layout, inflated with attachToRoot
 * false because the fragment manager adds it to the container itself.
 */
package com.milevia.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.milevia.fooddoor.R

class AboutFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_about, container, false)
    }
}
