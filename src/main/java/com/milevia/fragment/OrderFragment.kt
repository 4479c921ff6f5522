/*
 * Shows upcoming and past orders as two swipeable pages, each with a matching tab, and sets the
 * action bar title while resumed. onCreateView fills a title list and a fragment list in the same
 * order and gives both to ViewPagerAdapter on the child fragment manager. It then links the tab
 * strip and the pager in both directions, so a swipe moves the tab and a tab tap moves the page.
 */
package com.milevia.fragment

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.milevia.fooddoor.MainActivity
import com.milevia.fooddoor.R

class OrderFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val v = inflater.inflate(R.layout.fragment_order, container, false)
        // Both lists are read by page position. Each tab, title and fragment must be added in the
        // same order, or titles and pages will not match.
        val fragTitleList = ArrayList<String>()
        val list_fragment = ArrayList<Fragment>()
        v.findViewById<TabLayout>(R.id.tabs).addTab(v.findViewById<TabLayout>(R.id.tabs).newTab().setText("Upcoming Order"))
        fragTitleList.add("Upcoming Order")
        list_fragment.add(UpcomingOrderFragment())
        v.findViewById<TabLayout>(R.id.tabs).addTab(v.findViewById<TabLayout>(R.id.tabs).newTab().setText("Past Order"))
        fragTitleList.add("Past Order")
        list_fragment.add(PastOrderFragment())
        val fragmentManager = childFragmentManager
        val adapter = ViewPagerAdapter(fragmentManager, fragTitleList, list_fragment)
        v.findViewById<ViewPager>(R.id.viewPager).adapter = adapter
        // With two pages the limit is 1, which keeps both pages alive. A single page also gives 1.
        val limit = if (v.findViewById<ViewPager>(R.id.viewPager).adapter!!.count > 1)
            v.findViewById<ViewPager>(R.id.viewPager).adapter!!.count - 1 else 1
        v.findViewById<ViewPager>(R.id.viewPager).offscreenPageLimit = limit
        // A swipe in the pager updates the selected tab.
        v.findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(v.findViewById(R.id.tabs)))
        v.findViewById<TabLayout>(R.id.tabs).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // A tab tap updates the pager. Together with the listener above, this keeps the
                // two in step both ways.
                v.findViewById<ViewPager>(R.id.viewPager).currentItem = tab.position
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }
        })
        return v
    }

    /**
     * Casts the host to MainActivity. Any other host activity throws ClassCastException, and a
     * missing action bar fails the !!.
     */
    override fun onResume() {
        super.onResume()
        (activity as MainActivity).supportActionBar!!.title = "My Order"
    }

    /**
     * getItem returns the stored fragment instances and does not create new ones. The page count
     * comes from the title list, so both lists must be the same size.
     */
    inner class ViewPagerAdapter(
        manager: FragmentManager,
        val mFragmentTitleList: java.util.ArrayList<String>,
        val list_fragment: java.util.ArrayList<Fragment>
    ) :
        FragmentStatePagerAdapter(manager) {
        override fun getItem(position: Int): Fragment? {
            return list_fragment[position]
        }

        override fun getCount(): Int {
            return mFragmentTitleList.size
        }

        override fun getPageTitle(position: Int): String? {
            return mFragmentTitleList[position]
        }
    }
}
