/*
 * Runs the home screen: a navigation drawer, a tab strip with a swipeable pager of category lists
 * fetched from the server, and a cart bar that slides up while the shared Controller holds
 * products. onCreate wires everything in order: the network receiver, the drawer toggle, an
 * optional start fragment chosen by the "op" extra, the local cart receiver, the initial cart
 * totals, then the asynchronous category and profile requests. While the activity is in front,
 * CartBroadcastService sends quantity and total broadcasts that cartChangeReceiver turns into bar
 * updates. isUp records whether the bar is raised, and setTabMargins keeps the tab strip clear of
 * it. type_act marks when the cart fragment is showing and changes what the checkout button and
 * Back do.
 */
package com.milevia.fooddoor

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.constraint.ConstraintLayout
import android.support.design.widget.NavigationView
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.app.FragmentTransaction
import android.support.v4.content.LocalBroadcastManager
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.TranslateAnimation
import android.widget.RelativeLayout
import android.widget.Toast
import com.milevia.fragment.AboutFragment
import com.milevia.fragment.AllFragment
import com.milevia.fragment.CartFragment
import com.milevia.fragment.ContactFragment
import com.milevia.fragment.ListFragment
import com.milevia.fragment.OrderFragment
import com.milevia.fragment.ProfileFragment
import com.milevia.fragment.TermFragment
import com.milevia.fragment.TransactionFragment
import com.milevia.model.Category
import com.milevia.model.Login
import com.milevia.model.Wallet
import com.milevia.network.ApiClient
import com.milevia.network.PrefManager
import com.milevia.other.CartBroadcastService
import com.milevia.other.Controller
import com.milevia.services.ApiServices
import com.milevia.services.NetworkStateReceiver
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.dialog_wallet.view.*
import java.io.IOException
import java.text.DecimalFormat
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Receives drawer item taps through onNavigationItemSelected and network changes through the two
 * NetworkStateReceiver callbacks at the end of the class.
 */
class MainActivity : AppCompatActivity(),
        NavigationView.OnNavigationItemSelectedListener,
        NetworkStateReceiver.NetworkStateReceiverListener{
    lateinit var prefManager: PrefManager
    lateinit var aController: Controller
    /**
     * True while the cart bar was last slid up; both cart update paths check it, so the slide
     * animation only runs when the state actually changes.
     */
    var isUp=false
    /**
     * Action bar height in pixels, used as the tab strip's top margin and, while the cart bar is
     * raised, as its bottom margin.
     */
    var actionBarHeight=0

    /**
     * Created in onCreate and released in onDestroy with !!, so onDestroy relies on onCreate
     * having run to this point.
     */
    private var networkStateReceiver: NetworkStateReceiver?=null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        prefManager= PrefManager(this)
        aController=applicationContext as Controller

        toolbar.setTitleTextColor(resources.getColor(R.color.textColor))
        setSupportActionBar(toolbar)
        val tv = TypedValue()
        // actionBarHeight stays 0 if the theme does not resolve the
        // attribute; it becomes the top margin of tab_linear and, while the cart bar is up, its
        // bottom margin too.
        if (theme.resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            // Converts the theme's dimension to pixels for the screen density; for example, 56dp
            // at density 3.0 becomes 168 px.
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, resources.displayMetrics)
        }

        networkStateReceiver = NetworkStateReceiver()
        // The listener is added before registration, and onDestroy undoes both steps.
        networkStateReceiver!!.addListener(this)
        this.registerReceiver(networkStateReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))

        val drawer: DrawerLayout = drawer_layout
        val toggle = ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        toggle.drawerArrowDrawable.setColor(resources.getColor(R.color.textColor))
        Point_Value=prefManager!!.getString("Point_Value")!!.toDouble()
        drawer.addDrawerListener(toggle)
        toggle.syncState()

        nav_view.setNavigationItemSelectedListener(this)

        // The "op" extra picks the first fragment to show. "cart" also sets type_act, so checkout
        // and Back act in cart mode. "order" opens the order list. Any other value, including null
        // or the "add" that onBackPressed sends, leaves the category pager showing.
        val id = intent.getStringExtra("op")
        when(id){
            "cart"->{type_act="cart"
                supportActionBar!!.title=getString(R.string.title_cart)
                loadFragmentDrawer(CartFragment())}

            "order"->{supportActionBar!!.title=getString(R.string.title_order)
                loadFragmentDrawer(OrderFragment())}
        }


        // Registered for the whole life of the activity and removed in onDestroy. Broadcasts only
        // arrive while CartBroadcastService runs, between onResume and onPause.
        LocalBroadcastManager.getInstance(this).registerReceiver(cartChangeReceiver, IntentFilter(CartBroadcastService.ACTION_CART_BROADCAST))

        // Builds the bar's figures straight from the Controller, because no broadcast has arrived
        // yet. For example, products with qty 2 at 50.0 and qty 1 at 30.0 give qty 3 and totals
        // 130.0. Each selling_Amount must be non-null because of the !!.
        val cartSize=aController.productsArraylistSize
        if (cartSize>0){
            cart.visibility= View.VISIBLE
            var qty=0
            var totals=0.0
            for (l in 0 until cartSize){
                qty+=aController.getProducts(l).cart_qty
                totals+=aController.getProducts(l).cart_qty*aController.getProducts(l).selling_Amount!!
            }
            var item="Items"
            if (qty>1){
                item = "$qty Items"
            }else{
                item="$qty Item"
            }

            // The "0.00" pattern always shows two decimals, so 130.0 appears as "130.00" after the
            // Rs string.
            txt_amt.text = getString(R.string.Rs) + " " + DecimalFormat("0.00").format(totals)
            cart.visibility= View.VISIBLE

            // isUp starts false, so on a fresh screen with items the bar slides up and the tab
            // strip gets a bottom margin equal to the action bar height.
            if (!isUp && cartSize>0){
                slideCart(cart,true)
                setTabMargins(actionBarHeight,actionBarHeight)
            }
        }else{
            if (isUp){
                slideCart(cart,false)
                setTabMargins(actionBarHeight,0)
            }
            cart.visibility= View.GONE
        }

        // first tap opens the cart, a tap from the cart goes on to the profile or the bill summary
        txt_check.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // A non-empty type_act means the cart fragment is on screen (set at start-up or in
                // the else branch below). A customer with neither a name nor an email saved is
                // sent to ProfileFragment with type "payment". Anyone else goes to the bill
                // summary, and this activity finishes.
                if (type_act.isNotEmpty()){
                    var name =prefManager.getString("Cust_Name")
                    if (name!!.isEmpty() && prefManager.getString("Email")!!.isEmpty()){
                        supportActionBar!!.title=getString(R.string.nav_profile)
                        loadFragment(ProfileFragment(),"payment")
                    }else{
                        startActivity(Intent(this@MainActivity, BillSummeryActivity::class.java))
                        finish()
                    }
                }else{
                    supportActionBar!!.title=getString(R.string.title_cart)
                    type_act="cart"
                    // Opens the cart with a slide-up enter animation. Like every fragment load
                    // here, it is pushed under the back stack name "2", so onBackPressed pops one
                    // entry at a time.
                    val ft: FragmentTransaction = supportFragmentManager.beginTransaction()
                    ft.setCustomAnimations(R.anim.slide_up,R.anim.stay)
                    ft.replace(R.id.framecontainer, CartFragment())
                    ft.addToBackStack("2")
                    ft.commit()
                }
            }
        })

        // Both requests are asynchronous. The greeting is posted a second later and reads
        // Cust_Name from preferences at that moment, so it shows the refreshed name only if
        // getProfile's reply has been stored by then.
        getCategory()

        val handler = Handler()
        handler.postDelayed({ textView.text="Welcome! "+prefManager!!.getString("Cust_Name")
        }, 1000)

        getProfile()
    }

    /**
     * Builds fresh wrap_content params each call, so only the margins passed here remain on
     * tab_linear.
     */
    private fun setTabMargins(top:Int,bottom:Int){
        val params: RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        params.setMargins(0,top,0,bottom)
        tab_linear.layoutParams=params
    }

    /**
     * Swaps the container's fragment and pushes the change onto the back stack without passing any
     * arguments.
     */
    private fun loadFragmentDrawer(fragment: Fragment) {
        val ft: FragmentTransaction = supportFragmentManager.beginTransaction()
        ft.replace(R.id.framecontainer, fragment)
        ft.addToBackStack("2")
        ft.commit()
    }

    /**
     * Holds "cart" while the cart fragment is showing and is empty otherwise; onBackPressed clears
     * it.
     */
    var type_act=""

    /**
     * Same as loadFragmentDrawer, but first attaches the "type" argument before the commit so the
     * fragment can read it once it starts.
     */
    private fun loadFragment(fragment: Fragment,type: String) {
        val bundle = Bundle()
        bundle.putString("type", type)
        fragment.arguments=bundle
        val ft: FragmentTransaction = supportFragmentManager.beginTransaction()
        ft.replace(R.id.framecontainer, fragment)
        ft.addToBackStack("2")
        ft.commit()
    }
    /**
     * Handles Back in this order. An open drawer is closed first. In cart mode the activity
     * restarts itself with op "add", which matches no start fragment, and finishes. Otherwise one
     * back stack entry is popped; when it was the last one, the title goes back to the app name
     * because the pager shows again. With an empty stack, the user is asked whether to quit.
     */
    override fun onBackPressed() {
        val drawer: DrawerLayout = drawer_layout
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START)
        } else{
            if (type_act=="cart"){
                startActivity(Intent(this,MainActivity::class.java)
                        .putExtra("op","add"))
                finish()
                type_act=""
            }else {
                type_act=""
                if (supportFragmentManager.backStackEntryCount > 1) {
                    supportFragmentManager.popBackStack()
                } else if (supportFragmentManager!!.backStackEntryCount == 1) {
                    supportActionBar!!.title=getString(R.string.app_name)
                    supportFragmentManager.popBackStack()
                } else {
                    val builder = AlertDialog.Builder(this)
                    builder.setMessage("Are you sure you want to close this app?")
                    builder.setTitle(getString(R.string.app_name))
                    builder.setCancelable(true)
                    builder.setPositiveButton("Yes") { dialog, which ->
                        finishAffinity()
                        System.exit(0)
                    }
                    builder.setNegativeButton("No") { dialog, which -> dialog.dismiss() }
                    val alertDialog: AlertDialog = builder.create()
                    alertDialog.show()
                }
            }
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.main, menu)
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * Search replaces this screen with SearchActivity. Wallet shows a loader and then the balance
     * dialog. The result of super is returned in every case.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_search -> {
                startActivity(Intent(this, SearchActivity::class.java))
                finish()
            }
            R.id.action_wallet -> {
                 getWallet()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Each fragment entry sets the toolbar title before swapping the fragment. Home restarts this
     * activity from scratch. The drawer is closed and true is returned for every item.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            R.id.nav_profile ->{
                supportActionBar!!.title=getString(R.string.nav_profile)
                loadFragment(ProfileFragment(),"profile")}
            R.id.nav_home -> {
                startActivity(Intent(this, MainActivity::class.java))
                finish()
            }
            R.id.nav_order->{
                supportActionBar!!.title=getString(R.string.title_order)
                loadFragmentDrawer(OrderFragment())
            }
            R.id.nav_transcation->{
                supportActionBar!!.title=getString(R.string.transaction_history)
                loadFragmentDrawer(TransactionFragment())
            }
            R.id.nav_about->{
                supportActionBar!!.title=getString(R.string.about_us)
                loadFragmentDrawer(AboutFragment())
            }
            R.id.nav_contact -> {
                supportActionBar!!.title=getString(R.string.contact_us)
                loadFragmentDrawer(ContactFragment())
            }
            R.id.nav_term -> {
                supportActionBar!!.title=getString(R.string.terms_amp_condition)
                loadFragmentDrawer(TermFragment())
            }
            R.id.nav_share -> {
                val share =  Intent(android.content.Intent.ACTION_SEND)
                share.setType("text/plain")
                share.putExtra(Intent.EXTRA_SUBJECT, "Fruit On Wheels")
                share.putExtra(Intent.EXTRA_TEXT, "\nLet me recommend you this application\n\n" +
                        "https://play.google.com/store/apps/details?id=" + packageName)
                startActivity(Intent.createChooser(share, "choose one"))
            }
            R.id.nav_send -> {
                // The market: scheme only opens when an app on the device handles it. Otherwise
                // the ActivityNotFoundException is caught and a toast is shown.
                try {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)))
                } catch (anfe: ActivityNotFoundException) {
                    Toast.makeText(this, " unable to find market app", Toast.LENGTH_LONG).show()
                }
            }
            R.id.nav_logout -> {
                val builder = AlertDialog.Builder(this)
                builder.setMessage("Are you sure you want to logout from this app?")
                builder.setTitle("Logout")
                builder.setCancelable(true)
                builder.setPositiveButton("Yes", { dialog, which ->


                    if (NetworkStateReceiver.isConnected){
                        prefManager.setLogin(false)
                        startActivity(Intent(this, LoginActivity::class.java)
                                .putExtra("op","new"))
                        finish()

                        if (aController.productsArraylistSize>0){
                            aController.removeAllProducts()
                        }
                    }else{
                        Toast.makeText(this, "Internet Connection not available", Toast.LENGTH_SHORT).show()
                    }

                })
                builder.setNegativeButton("No", {dialog, which -> dialog.dismiss()
                })
                val alertDialog: AlertDialog = builder.create()
                alertDialog.show()
            }
        }

        drawer_layout.closeDrawer(GravityCompat.START)
        return true
    }

    override fun onResume() {
        super.onResume()
        // The service runs only while this activity is in the foreground; its broadcasts feed
        // cartChangeReceiver.
        this.startService(Intent(this, CartBroadcastService::class.java))
    }

    override fun onPause() {
        super.onPause()
        this.stopService(Intent(this, CartBroadcastService::class.java))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Undoes the two registrations made in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(cartChangeReceiver)
        networkStateReceiver!!.removeListener(this)
        unregisterReceiver(networkStateReceiver)
    }

    /**
     * Whether the bar is shown depends on the Controller's product count, not on the extras. The
     * amount comes from the "total" extra, defaulting to 0.0. For example, a total of 99.5 shows
     * as "99.50" after the Rs string.
     */
    private val cartChangeReceiver: BroadcastReceiver = object :BroadcastReceiver(){
        override fun onReceive(context: Context?, intent: Intent?) {
            if (aController.productsArraylistSize>0){
                cart.visibility= View.VISIBLE
                var item:String
                Log.d("vales",intent!!.getIntExtra("qty", 0).toString()+" hshds "+intent.getDoubleExtra("total", 0.0).toString())
                if (intent!!.getIntExtra("qty", 0)>0){
                    item = "${intent!!.getIntExtra("qty", 0)} Items"
                }else{
                    item="${intent!!.getIntExtra("qty", 0)} Item"
                }

                txt_amt.text = getString(R.string.Rs) + " " + DecimalFormat("0.00").format(intent!!.getDoubleExtra("total", 0.0))
                // Same logic as in onCreate: raise the bar and add the bottom margin only if it is
                // not already up. The else branch slides it down, resets the bottom margin to 0
                // and then hides it.
                if (!isUp && aController.productsArraylistSize>0){
                    slideCart(cart,true)
                    setTabMargins(actionBarHeight,actionBarHeight)
                }
            }else{
                if (isUp){
                    slideCart(cart,false)
                    setTabMargins(actionBarHeight,0)
                }
                cart.visibility= View.GONE
            }

        }
    }
    /**
     * On HTTP success with res_code "1", each category adds one tab, one key and one fragment.
     * cat_Id 1 gets AllFragment with the bare id "1" as its key. Every other category gets
     * ListFragment with a key of name, underscore and id, for example "Veg_4". Any other reply
     * changes nothing.
     */
    fun getCategory(){
        try{
            val services = ApiClient.retrofit!!.create(ApiServices::class.java)
            services.getCategory().enqueue(object : Callback<Category> {
                // A failed request leaves the pager with no adapter and no tabs, and says why.
                override fun onFailure(call: Call<Category>, t: Throwable) {
                    Toast.makeText(this@MainActivity, t.message, Toast.LENGTH_SHORT).show()
                }

                override fun onResponse(call: Call<Category>, response: Response<Category>) {
                    if (response!!.isSuccessful) {
                        val res = response.body()!!
                        if (res.res_code.toString()=="1"){
                            val data=res.getCategoryData()
                            for (k in 0 until data!!.size){
                                if (data[k].cat_Id==1){
                                    detail_tabs.addTab(detail_tabs.newTab().setText(data[k].category_Name))
                                    // typeKeys, list_fragment and the tabs are filled in the same
                                    // order, so one index names the same category in all three.
                                    typeKeys.add(""+data[k].cat_Id)
                                    list_fragment.add(AllFragment())
                                }else{
                                    detail_tabs.addTab(detail_tabs.newTab().setText(data[k].category_Name))
                                    typeKeys.add(data[k].category_Name!!+"_"+data[k].cat_Id)
                                    list_fragment.add(ListFragment())
                                }
                            }

                            // The adapter receives the same lists, so position n of the pager, the
                            // tabs and typeKeys all refer to one category.
                            viewpager.adapter = ViewPagerAdapter(supportFragmentManager,typeKeys,list_fragment)

                            // Swipes move the tab selection, and the tab listener below moves the
                            // pager when a tab is tapped.
                            viewpager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(detail_tabs))
                            // Sets the offscreen limit to one less than the page count, so every
                            // page stays created. With 5 categories the limit is 4; with 0 or 1
                            // category it stays 1.
                            var limit = 1
                            if (viewpager.adapter!!.count > 1) {
                                limit = viewpager.adapter!!.count - 1
                            }

                            viewpager.offscreenPageLimit = limit

                            detail_tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
                                override fun onTabReselected(tab: TabLayout.Tab) {
                                }

                                override fun onTabUnselected(tab: TabLayout.Tab) {
                                }

                                override fun onTabSelected(tab: TabLayout.Tab) {
                                    // Records the selected category's key, the same value the
                                    // adapter passes as the "type" argument.
                                    str_type=typeKeys.get(tab.position)
                                    viewpager.currentItem=tab.position
                                }
                            })

                        }
                    }
                }
            })
        }catch (e: IOException){
            e.printStackTrace()
        }
    }

    /**
     * Set by the adapter's getItem and by tab selection; reading it before either has happened
     * throws UninitializedPropertyAccessException.
     */
    lateinit var str_type:String

    /**
     * Filled once by a successful getCategory. The fragment instances are created up front, and
     * getItem hands them out by position.
     */
    val typeKeys=ArrayList<String>()
    val list_fragment=ArrayList<Fragment>()



    /**
     * Requests the profile for the saved Cust_Id. On HTTP success with res_code "1", the first
     * user record is copied into preferences and the login flag is set. The greeting and the
     * checkout check both read these values. Failures are ignored.
     */
    fun getProfile(){
        try{
            val services = ApiClient.retrofit!!.create(ApiServices::class.java)
            services.getProfile(
                    prefManager.getString("Cust_Id").toString())
                    .enqueue(object : Callback<Login> {
                        override fun onFailure(call: Call<Login>, t: Throwable) {
                        }
                        override fun onResponse(call: Call<Login>, response: Response<Login>) {
                            if (response!!.isSuccessful) {
                                val res = response.body()!!
                                if (res.res_code.toString()=="1"){

                                    val prefManager= PrefManager(this@MainActivity)
                                    val data = res.getUserData()!!.get(0)
                                    prefManager!!.setString("Cust_Name",data.cust_Name.toString())
                                    prefManager!!.setString("Cust_Contact",data.mobile_Number.toString())
                                    prefManager!!.setString("Gender",data.gender.toString())
                                    prefManager!!.setString("Delivery_Address",data.delivery_Address.toString())
                                    prefManager!!.setString("Age_Group",data.age_Group.toString())
                                    prefManager!!.setString("Email",data.email_Id.toString())
                                    prefManager!!.setLogin(true)
                                }
                            }
                        }
                    })
        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    // slide the view from below itself to the current position
    private fun slideUp(view: View){
        view.visibility = View.VISIBLE
        val animate = TranslateAnimation(
                0f,                 // fromXDelta
                0f,                 // toXDelta
                view.height.toFloat(),  // fromYDelta
                0f)                // toYDelta
        animate.duration = 300
        animate.fillAfter = true
        view.startAnimation(animate)
    }

    // slide the view from its current position to below itself
    private fun slideDown(view: View){
        val animate = TranslateAnimation(
                0f,
                0f,
                0f,
                view.height.toFloat())
        animate.duration = 300
        animate.fillAfter = true
        view.startAnimation(animate)
        view.clearAnimation()
    }
    // shows or hides the cart bar and remembers its state
    fun slideCart(view: ConstraintLayout,up:Boolean) {
        if (up){
            isUp=true
            slideUp(view)
        }else{
            isUp=false
            slideDown(view)
        }

    }

    /**
     * Shows a blocking loader, then asks for the balance of the saved Cust_Id. With res_code "1",
     * the first wallet record is shown as points in a dialog. The loader is dismissed after any
     * HTTP reply, whether or not it succeeded.
     */
    fun getWallet(){
        // The loader cannot be dismissed by the user; it closes on a network failure or when any
        // HTTP reply arrives.
        var dialog1 = Dialog(this)
        dialog1.setContentView(R.layout.dialog_loader)
        dialog1?.setCanceledOnTouchOutside(false)
        dialog1?.setCancelable(false)
        dialog1.show()


        try{

            val services = ApiClient.retrofit!!.create(ApiServices::class.java)
            services.getBalance(prefManager.getString("Cust_Id")!!)
                    .enqueue(object : Callback<Wallet> {
                        override fun onFailure(call: Call<Wallet>, t: Throwable) {
                            Log.d("mytag", "Login onFailure:" + t?.message)
                            dialog1?.dismiss()
                        }

                        @SuppressLint("SetTextI18n")
                        override fun onResponse(call: Call<Wallet>, response: Response<Wallet>) {
                            if (response!!.isSuccessful) {
                                val res = response.body()!!
                                if (res.res_code == "1") {
                                    var data_wallet = res.getWalletData()!!.get(0)
                                    // A zero or negative balance is stored as 0.0, so the dialog
                                    // shows "0".
                                    if (data_wallet.walletBalance>0) {
                                        wallet_amt=data_wallet.walletBalance
                                    }else{wallet_amt=0.0}


                                    val builder = AlertDialog.Builder(this@MainActivity)
                                    val view = LayoutInflater.from(this@MainActivity).
                                            inflate(R.layout.dialog_wallet, null)
                                    builder.setView(view)
                                    val dialog = builder.show()
                                    // Balance divided by the point value; for example, 250.0 with
                                    // Point_Value 2.5 gives 100.0.
                                    val amt:Double= wallet_amt!!/Point_Value!!
                                    // The "0" pattern rounds to a whole number with
                                    // DecimalFormat's default half-even rule: 40.4 shows "40",
                                    // 98.5 shows "98" and 99.5 shows "100".
                                    view.txt_wallet.text= ""+DecimalFormat("0").format(amt)

                                    view.txt_ok.setOnClickListener {
                                        dialog.dismiss()
                                    }

                                }
                            }
                            dialog1?.dismiss()
                        }
                    })
        }catch (e: java.lang.Exception){
            e.printStackTrace()
        }
    }
    /**
     * The balance from the most recent wallet reply; Point_Value is loaded from preferences in
     * onCreate.
     */
    var wallet_amt=0.0
    var Point_Value:Double?=0.0

    /**
     * Both network callbacks do nothing; logout reads NetworkStateReceiver.isConnected directly
     * instead.
     */
    override fun networkAvailable() {

    }

    override fun networkUnavailable() {

    }

    /**
     * Declared inner so that getItem can write the activity's str_type. The page count and page
     * titles follow typeKeys, so a title is the key itself, such as "Veg_4".
     */
    inner class ViewPagerAdapter(manager: FragmentManager,val typeKeys:ArrayList<String>,val list_fragment:ArrayList<Fragment>) : FragmentStatePagerAdapter(manager){

        override fun getItem(position: Int): Fragment? {
            // Gives the pre-made fragment for this position a "type" argument holding its category
            // key, then returns that same instance.
            str_type = typeKeys[position]
            val bundle= Bundle()
            bundle.putString("type", str_type)
            val fragment = list_fragment.get(position)
            fragment.arguments = bundle
            return fragment
        }

        override fun getCount(): Int {
            return typeKeys.size
        }

        override fun getPageTitle(position: Int): String? {
            return typeKeys[position]
        }
    }

}
