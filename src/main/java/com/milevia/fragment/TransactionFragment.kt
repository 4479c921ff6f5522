/*
 * Shows the customer's transaction rows in a vertical list, fetched once from the server when the
 * fragment's activity is created. onActivityCreated reads the stored customer id into Cust_Id,
 * sets up the RecyclerView and then calls transaction(), which must come after Cust_Id is set
 * because it sends that id. The asynchronous callback builds a new TransactionAdapter from the
 * response rows and attaches it to the list. A result code other than "1" or an unsuccessful HTTP
 * status shows a short toast instead.
 */
package com.milevia.fragment

import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.milevia.adapter.TransactionAdapter
import com.milevia.fooddoor.R
import com.milevia.model.Transaction
import com.milevia.network.ApiClient
import com.milevia.network.PrefManager
import com.milevia.services.ApiServices

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TransactionFragment : Fragment() {
    /**
     * Filled from preferences in onActivityCreated before transaction() runs; calling
     * transaction() earlier would throw because this lateinit is still unset.
     */
    lateinit var Cust_Id:String
    lateinit var transactionAdapter:TransactionAdapter
    lateinit var prefManager: PrefManager
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_transaction, container, false)
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        prefManager= PrefManager(context!!)

        // setHasFixedSize tells the RecyclerView that changes to its items do not change the
        // list's own size.
        view!!.findViewById<RecyclerView>(R.id.transaction_recycler).setHasFixedSize(true)
        var layoutManager = LinearLayoutManager(context)
        view!!.findViewById<RecyclerView>(R.id.transaction_recycler).layoutManager = layoutManager
        // If getString returns null, toString turns it into the text "null", and transaction()
        // sends that text as the id.
        Cust_Id = prefManager.getString("Cust_Id").toString()
        transaction()
        // Swallow clicks on the container so they don't reach views underneath
        view!!.findViewById<ConstraintLayout>(R.id.transaction_constain).setOnClickListener { }

    }
    fun transaction(){

            val apiServices = ApiClient.retrofit!!.create(ApiServices::class.java)
            val call: Call<Transaction> = apiServices.transaction(Cust_Id)
            call.enqueue(object :Callback<Transaction>{
                // Network failures print the trace and show the error's message; the list stays
                // empty.
                override fun onFailure(call: Call<Transaction>, t: Throwable) {
                    t.printStackTrace()
                    if (view == null) return
                    Toast.makeText(context, t.message, Toast.LENGTH_SHORT).show()
                }

                // Returns at once when the user has left and the view is gone.
                override fun onResponse(call: Call<Transaction>, response: Response<Transaction>) {
                    if (view == null) return
                    if (response.isSuccessful){
                        // Comparing resCode.toString() with "1" makes the check hold whether the
                        // field holds the number 1 or the text "1".
                        if (response.body()!!.resCode.toString()=="1"){
                            val rows = response.body()!!.getRows()
                            // Each successful call builds a fresh adapter that replaces any
                            // adapter attached earlier.
                            transactionAdapter = TransactionAdapter(context!!,rows!!)
                            view!!.findViewById<RecyclerView>(R.id.transaction_recycler).adapter = transactionAdapter
                        }
                        else{
                            Toast.makeText(context, "Data Not Available",Toast.LENGTH_SHORT).show()
                        }
                    }
                    else{
                        Toast.makeText(context, "Data Not Available",Toast.LENGTH_SHORT).show()

                    }
                }

            })
        }
}
