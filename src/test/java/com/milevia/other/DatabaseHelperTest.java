package com.milevia.other;

import static org.junit.Assert.assertEquals;

import com.milevia.AppTest;
import com.milevia.model.CartItem;

import org.junit.Test;

import java.util.List;

public class DatabaseHelperTest extends AppTest {
    @Test
    public void storesItemsAndListsNewestFirst() {
        DatabaseHelper db = new DatabaseHelper(context());
        db.insertItem(1, 2);
        db.insertItem(5, 1);
        assertEquals(2, db.getItemsCount());
        assertEquals(1, db.getItem(5).getQTY());
        List<CartItem> items = db.getAllItems();
        assertEquals(5, items.get(0).getItem_Id());
        assertEquals(1, items.get(1).getItem_Id());
        assertEquals(2, items.get(1).getQTY());
    }

    @Test
    public void updatesAndDeletesStoredItem() {
        DatabaseHelper db = new DatabaseHelper(context());
        db.insertItem(1, 2);
        db.insertItem(5, 1);
        CartItem apple = db.getItem(1);
        apple.setQTY(4);
        assertEquals(1, db.updateItem(apple));
        assertEquals(4, db.getItem(1).getQTY());
        assertEquals(1, db.getItem(5).getQTY());

        db.deleteItem(apple);
        assertEquals(1, db.getItemsCount());
        assertEquals(0, db.getItem(1).getItem_Id());
        assertEquals(5, db.getAllItems().get(0).getItem_Id());
    }
}
