/*
 * Shows one product's details, all taken from the extras of the Intent that opened it. Name,
 * category, description, price, offer and image URL are each read by key. The offer line is hidden
 * when its text is empty, and the image is loaded with Glide. Back opens MainActivity and passes
 * along the "op" extra it received.
 */
package com.milevia.fooddoor

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.milevia.other.Controller

class FruitDetailsActivity : AppCompatActivity() {
    var size = 0
    lateinit var aController: Controller
    var quantity = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fruit_detail)

        aController = applicationContext as Controller
        val txt_name = findViewById<TextView>(R.id.txt_name)
        txt_name.text = this@FruitDetailsActivity.intent.getStringExtra("Item_Name")

        val txt_category = findViewById<TextView>(R.id.txt_category)
        txt_category.text = intent.getStringExtra("Category_Name")

        val txt_desc = findViewById<TextView>(R.id.txt_desc)
        txt_desc.text = intent.getStringExtra("Item_Description")

        val txt_price = findViewById<TextView>(R.id.txt_price)
        // Selling_Amount is read as an Int, and ".0" is added after it: 45 shows as "Price : ₹
        // 45.0". A missing extra shows as 0.
        txt_price.text = "Price : \u20B9 " + this@FruitDetailsActivity.intent.getIntExtra(
            "Selling_Amount",
            0
        ) + ".0"

        val offer = this@FruitDetailsActivity.intent.getStringExtra("Offer_Name")

        // The !! fails if the Intent has no "Offer_Name". An empty offer sets the view to GONE, so
        // it takes no space in the layout.
        if (offer!!.isEmpty()) {
            val txt_offer = findViewById<TextView>(R.id.txt_offer)
            txt_offer.visibility = View.GONE
        } else {
            val txt_offer = findViewById<TextView>(R.id.txt_offer)
            txt_offer.text = intent.getStringExtra("Offer_Name")
        }

        Glide.with(this).load(intent.getStringExtra("Image"))
            .into(findViewById<ImageView>(R.id.imageView))

    }


    override fun onBackPressed() {
        super.onBackPressed()
        // Passing "op" back means MainActivity gets the same value that reached this screen.
        // finish() then removes this screen from the back stack.
        val con = Intent(this@FruitDetailsActivity, MainActivity::class.java)
            .putExtra("op", intent.getStringExtra("op"))
        startActivity(con)
        finish()
    }


}
