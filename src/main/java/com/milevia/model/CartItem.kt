/*
 * Describes a cart item in two ways: as a Gson model holding an item id and a quantity, and,
 * through its companion, as the schema of an SQLite table.
 */
package com.milevia.model

import com.google.gson.annotations.SerializedName

class CartItem {
    val COLUMN_ID: String = "id"
    val COLUMN_ITEM_ID: String = "Item_Id"
    val COLUMN_QTY: String = "qty"

    @SerializedName("Item_Id") var item_Id: Int = 0
    var QTY: Int = 0

    companion object {
        private val DATABASE_VERSION = 1
        private val DATABASE_NAME = "cart_db"

        val TABLE_NAME = "cart_item"
        val COLUMN_ID = "id"
        val COLUMN_ITEM_ID = "Item_Id"
        val COLUMN_QTY = "qty"

        /**
         * Builds CREATE TABLE cart_item(id INTEGER PRIMARY KEY AUTOINCREMENT,Item_Id INT,qty INT),
         * so SQLite assigns each row's id.
         */
        val CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "(" +
                COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                COLUMN_ITEM_ID + " INT," +
                COLUMN_QTY + " INT" +
                ")"
    }

}
