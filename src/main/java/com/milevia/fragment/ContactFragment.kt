/*
 * Fills the contact screen when its activity is created and sets the action bar title to "Contact
 * Us". Opening hours and address come from values stored in PrefManager, while the phone line and
 * email are fixed in code.
 */
package com.milevia.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.milevia.fooddoor.MainActivity
import com.milevia.fooddoor.R
import com.milevia.network.PrefManager
import kotlinx.android.synthetic.main.fragment_contact.view.*

class ContactFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_contact, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val prefManager=PrefManager(context!!)
        // Joins the stored start and end times with a dash, e.g. "9:00 - 21:00".
        view!!.txt_time.text="${prefManager.getString("Start_Time")} - ${prefManager.getString("End_Time")}"
        view!!.txt_address.text=prefManager.getString("Address")
        // The number and business name share one TextView, placed on two lines by the line break.
        view!!.txt_contact1.text="+910000000000"+" \n "+"Example Traders Co."
        view!!.txt_email.text="contact@store.example"
    }

    override fun onResume() {
        super.onResume()
        (activity as MainActivity).supportActionBar!!.title = "Contact Us"

    }

}
