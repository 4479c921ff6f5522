package com.milevia.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.milevia.AppTest;
import com.milevia.fooddoor.MainActivity;
import com.milevia.fooddoor.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class ProductListTest extends AppTest {

    @Test
    public void listsShowFirstPageAndScrollingToTheEndLoadsOnce() {
        MainActivity activity = mainScreen();
        View all = page(activity, 0), fruits = page(activity, 1);
        RecyclerView allList = all.findViewById(R.id.recycler_list), fruitList = fruits.findViewById(R.id.recycler_list);
        RecyclerView slider = all.findViewById(R.id.recycler_slider);
        await(() -> allList.getAdapter() != null && fruitList.getAdapter() != null && slider.getAdapter() != null);
        assertTrue(shown(slider) && shown(allList) && shown(fruitList));
        assertEquals(3, slider.getAdapter().getItemCount());
        assertEquals(12, allList.getAdapter().getItemCount());
        assertEquals(6, fruitList.getAdapter().getItemCount());
        layout(activity);

        NestedScrollView scroll = all.findViewById(R.id.nscroll);
        int loaders = ShadowDialog.getShownDialogs().size();
        scroll.scrollTo(0, 100000);
        assertEquals(loaders + 1, ShadowDialog.getShownDialogs().size());
        scroll.scrollTo(0, scroll.getScrollY() - 10);
        scroll.scrollTo(0, 100000);
        assertEquals(loaders + 1, ShadowDialog.getShownDialogs().size());
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(12, allList.getAdapter().getItemCount());

        fruitList.scrollBy(0, 100000);
        assertEquals(loaders + 2, ShadowDialog.getShownDialogs().size());
        fruitList.scrollBy(0, -10);
        fruitList.scrollBy(0, 100000);
        assertEquals(loaders + 2, ShadowDialog.getShownDialogs().size());
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(6, fruitList.getAdapter().getItemCount());
    }

    @Test
    public void categoryWithoutItemsShowsEmptyView() {
        MainActivity activity = mainScreen();
        for (Fragment fragment : new Fragment[]{new AllFragment(), new ListFragment()}) {
            Bundle args = new Bundle();
            args.putString("type", fragment instanceof AllFragment ? "99" : "Spices_99");
            fragment.setArguments(args);
            activity.getSupportFragmentManager().beginTransaction().replace(R.id.framecontainer, fragment).commitNow();
            View empty = fragment.getView().findViewById(R.id.empty);
            await(() -> shown(empty));
            assertFalse(shown(fragment.getView().findViewById(R.id.recycler_list)));
        }
    }

    @Test
    public void lostConnectionShowsNetworkViewAndItsReturnReloads() {
        MainActivity activity = mainScreen();
        View all = page(activity, 0), fruits = page(activity, 1);
        RecyclerView allList = all.findViewById(R.id.recycler_list), fruitList = fruits.findViewById(R.id.recycler_list);
        await(() -> allList.getAdapter() != null && fruitList.getAdapter() != null);
        RecyclerView.Adapter<?> allBefore = allList.getAdapter(), fruitsBefore = fruitList.getAdapter();

        ConnectivityManager manager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(null);
        context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> shown(all.findViewById(R.id.network)) && shown(fruits.findViewById(R.id.network)));
        assertFalse(shown(allList) || shown(all.findViewById(R.id.recycler_slider)) || shown(fruitList));

        shadowOf(manager).setActiveNetworkInfo(connected);
        context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> allList.getAdapter() != allBefore && fruitList.getAdapter() != fruitsBefore);
        assertTrue(shown(allList) && shown(all.findViewById(R.id.recycler_slider)) && shown(fruitList));
        assertFalse(shown(all.findViewById(R.id.network)) || shown(fruits.findViewById(R.id.network)));
    }

    /** The signed-in main screen once its category pages are in place. */
    private static MainActivity mainScreen() {
        signIn();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> ((TabLayout) activity.findViewById(R.id.detail_tabs)).getTabCount() == 4);
        layout(activity);
        return activity;
    }

    private static View page(MainActivity activity, int position) {
        return activity.getSupportFragmentManager().getFragments().get(position).getView();
    }

    private static void layout(MainActivity activity) {
        View view = activity.getWindow().getDecorView();
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }
}
