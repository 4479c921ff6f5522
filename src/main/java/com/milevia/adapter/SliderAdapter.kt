/*
 * Shows SliderData images in slider_card rows, each one loaded by Glide. A row slides in with the
 * right_from_left animation only when its position is beyond the furthest one bound so far, which
 * lastPosition tracks. The animation is cleared when the row leaves the window.
 */
package com.milevia.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils

import com.bumptech.glide.Glide
import com.milevia.fooddoor.MainActivity
import com.milevia.fooddoor.R
import com.milevia.model.SliderData

import kotlinx.android.synthetic.main.slider_card.view.*

class SliderAdapter(
    private val context: Context,
    private val slidersList: ArrayList<SliderData>
) :
    RecyclerView.Adapter<SliderAdapter.ViewHolder>() {

    lateinit var activity: MainActivity
    // Starts at -1, so position 0 animates on its first bind. After position 4 has animated,
    // scrolling back and binding 2 again does not replay the animation.
    var lastPosition = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.slider_card, parent, false)

        // The cast throws if the inflated view's context is not a MainActivity.
        activity = view.context as MainActivity
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        if (position > lastPosition) {
            var animation = AnimationUtils.loadAnimation(
                context,
                R.anim.right_from_left
            );

            holder.itemView.startAnimation(animation);
            lastPosition = position;
        }

        val data = slidersList[position]

        Glide.with(context)
            .load(data.slider_Image)
            .into(holder.itemView.imageView)
    }

    override fun getItemCount(): Int {
        return slidersList.size
    }

    inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {}

    // Clearing here stops a slide-in that is still running from carrying over to a view that
    // RecyclerView may reuse for another position.
    override fun onViewDetachedFromWindow(holder: ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        holder.itemView.clearAnimation()
    }


}
