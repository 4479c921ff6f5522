/*
 * Stores cart rows, each an item id with a quantity, in one SQLite table, and reads, counts,
 * inserts, updates and deletes them. SQLiteOpenHelper creates the table through onCreate and
 * recreates it empty through onUpgrade when DATABASE_VERSION changes. Insert, update and delete
 * all match on the item id column rather than the row id. A single item id can therefore map to
 * several rows, because insertItem never checks for an existing one.
 */
package com.milevia.other

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.milevia.model.CartItem

class DatabaseHelper(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    /**
     * Returns the rows newest first by row id. Each item id and quantity is read as text and
     * parsed with Integer.valueOf, which throws NumberFormatException on a NULL or non-numeric
     * cell.
     */
    val allItems: List<CartItem>
        get() {
            val items: MutableList<CartItem> = ArrayList()
            // Select All Query
            val selectQuery = "SELECT  * FROM " + CartItem.TABLE_NAME +
                    " ORDER BY " +
                    CartItem.COLUMN_ID + " DESC"
            // The database is closed after the cursor, so rows must all be copied into CartItem
            // objects first.
            val db = this.writableDatabase
            val cursor = db.rawQuery(selectQuery, null)

            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    val item = CartItem()
                    var value = cursor
                            .getString(cursor.getColumnIndex(item.COLUMN_ITEM_ID))
                    item.item_Id = Integer.valueOf(value)
                    value = cursor.getString(cursor.getColumnIndex(item.COLUMN_QTY))
                    item.QTY = Integer.valueOf(value)
                    items.add(item)
                } while (cursor.moveToNext())
            }

            // close cursor and db connection
            cursor.close()
            db.close()

            // return items list
            return items
        }
    /**
     * Counts by loading every row and reading cursor.count, so three cart rows give 3 and an empty
     * table gives 0.
     */
    val itemsCount: Int
        get() {
            val countQuery = "SELECT  * FROM " + CartItem.TABLE_NAME
            val db = this.readableDatabase
            val cursor = db.rawQuery(countQuery, null)
            val count = cursor.count
            cursor.close()
            return count
        }

    override fun onCreate(db: SQLiteDatabase) {
        // Creating and storing tables in Database
        db.execSQL(CartItem.CREATE_TABLE)
    }

    /**
     * Dropping the table on any version change discards every saved cart item.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + CartItem.TABLE_NAME)

        // Create tables again
        onCreate(db)
    }

    /**
     * Returns the new row id, or -1 if SQLite rejects the insert.
     */
    fun insertItem(item_id: Int, qty: Int): Long {
        val db = this.writableDatabase
        val values = ContentValues()
        values.put(CartItem.COLUMN_ITEM_ID, item_id)
        values.put(CartItem.COLUMN_QTY, qty)
        val id = db.insert(CartItem.TABLE_NAME, null, values)
        db.close()
        return id
    }

    // Looks up the cart row for the given item id
    fun getItem(id: Int): CartItem {
        val db = this.readableDatabase
        val cursor = db.query(CartItem.TABLE_NAME,
                arrayOf(CartItem.COLUMN_ID,
                        CartItem.COLUMN_ITEM_ID,
                        CartItem.COLUMN_QTY),
                CartItem.COLUMN_ITEM_ID + "=?",
                arrayOf(id.toString()), null, null, null, null)
        // With no match, a fresh CartItem with its default fields comes back, so callers detect
        // absence through those defaults. With duplicate item ids, only the first row is read.
        val found = cursor?.moveToFirst() == true
        val item = CartItem()
        if (found) {
            item.item_Id = cursor.getInt(cursor.getColumnIndex(CartItem.COLUMN_ITEM_ID))
            item.QTY = cursor.getInt(cursor.getColumnIndex(CartItem.COLUMN_QTY))
        }
        cursor.close()
        return item
    }

    /**
     * Returns the number of rows changed, so 0 means the item is not in the cart. Because the
     * match is on item id, this can change only the quantity, and it updates every duplicate row.
     */
    fun updateItem(cartItem: CartItem): Int {
        val db = this.writableDatabase
        val values = ContentValues()
        values.put(CartItem.COLUMN_ITEM_ID, cartItem.item_Id)
        values.put(CartItem.COLUMN_QTY, cartItem.QTY)

        // updating row
        return db.update(CartItem.TABLE_NAME, values, CartItem.COLUMN_ITEM_ID + " = ?",
                arrayOf(cartItem.item_Id.toString()))
    }

    /**
     * Removes every row carrying this item id, not just one.
     */
    fun deleteItem(cartItem: CartItem) {
        val db = this.writableDatabase
        db.delete(CartItem.TABLE_NAME, CartItem.COLUMN_ITEM_ID + " = ?",
                arrayOf(cartItem.item_Id.toString()))
        db.close()
    }

    /**
     * Raising DATABASE_VERSION makes SQLiteOpenHelper call onUpgrade on the next open.
     */
    companion object {
        // Database Version
        private var DATABASE_VERSION = 1

        // Database Name
        private var DATABASE_NAME = "cart_db"
    }
}
