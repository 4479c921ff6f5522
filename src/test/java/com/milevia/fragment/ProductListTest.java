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
import android.os.Looper;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class ProductListTest extends AppTest {

    @Test
    public void listsShowFirstPageAndScrollingToTheEndLoadsOnce() throws Exception {
        MainActivity activity = mainScreen().get();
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
        withServer(erroringServer(), () -> {
            scroll.scrollTo(0, 100000);
            awaitCalls();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        });
        scroll.scrollTo(0, scroll.getScrollY() - 10);
        scroll.scrollTo(0, 100000); // the failed page is asked again
        assertEquals(loaders + 2, ShadowDialog.getShownDialogs().size());
        scroll.scrollTo(0, scroll.getScrollY() - 10);
        scroll.scrollTo(0, 100000);
        assertEquals(loaders + 2, ShadowDialog.getShownDialogs().size());
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(12, allList.getAdapter().getItemCount());

        fruitList.scrollBy(0, 100000);
        assertEquals(loaders + 3, ShadowDialog.getShownDialogs().size());
        fruitList.scrollBy(0, -10);
        fruitList.scrollBy(0, 100000);
        assertEquals(loaders + 3, ShadowDialog.getShownDialogs().size());
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(6, fruitList.getAdapter().getItemCount());
    }

    @Test
    public void categoryWithoutItemsShowsEmptyView() {
        MainActivity activity = mainScreen().get();
        for (Fragment fragment : pages("99")) {
            show(activity, fragment);
            View empty = fragment.getView().findViewById(R.id.empty);
            await(() -> shown(empty));
            assertFalse(shown(fragment.getView().findViewById(R.id.recycler_list)));
        }
    }

    @Test
    public void aFirstPageErrorShowsTheNetworkView() throws Exception {
        MainActivity activity = mainScreen().get();
        withServer(erroringServer(), () -> {
            for (Fragment fragment : pages("2")) {
                show(activity, fragment);
                awaitCalls();
                assertFalse(ShadowDialog.getLatestDialog().isShowing());
                assertTrue(shown(fragment.getView().findViewById(R.id.network)));
            }
        });
    }

    @Test
    public void aPageOnTheBackStackSkipsConnectionChanges() {
        MainActivity activity = mainScreen().get();
        for (Fragment fragment : pages("2")) {
            show(activity, fragment);
            show(activity, new Fragment());
            connection(false);
            connection(true);
            activity.getSupportFragmentManager().popBackStackImmediate();
            RecyclerView list = fragment.getView().findViewById(R.id.recycler_list);
            await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 6);
        }
    }

    @Test
    public void leavingBeforeTheListsArriveCrashesNothing() throws Exception {
        ActivityController<MainActivity> main = mainScreen();
        await(() -> ((RecyclerView) page(main.get(), 1).findViewById(R.id.recycler_list)).getAdapter() != null);
        leaveBeforeReplies(() -> {
            connection(false);
            connection(true); // the pages ask for their lists again
            return main;
        }, false);
    }

    @Test
    public void lostConnectionShowsNetworkViewAndItsReturnReloads() {
        MainActivity activity = mainScreen().get();
        View all = page(activity, 0), fruits = page(activity, 1);
        RecyclerView allList = all.findViewById(R.id.recycler_list), fruitList = fruits.findViewById(R.id.recycler_list);
        await(() -> allList.getAdapter() != null && fruitList.getAdapter() != null);
        RecyclerView.Adapter<?> allBefore = allList.getAdapter(), fruitsBefore = fruitList.getAdapter();

        connection(false);
        await(() -> shown(all.findViewById(R.id.network)) && shown(fruits.findViewById(R.id.network)));
        assertFalse(shown(allList) || shown(all.findViewById(R.id.recycler_slider)) || shown(fruitList));

        connection(true);
        await(() -> allList.getAdapter() != allBefore && fruitList.getAdapter() != fruitsBefore);
        assertTrue(shown(allList) && shown(all.findViewById(R.id.recycler_slider)) && shown(fruitList));
        assertFalse(shown(all.findViewById(R.id.network)) || shown(fruits.findViewById(R.id.network)));
    }

    /** The signed-in main screen once its category pages are in place. */
    private static ActivityController<MainActivity> mainScreen() {
        signIn();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> ((TabLayout) main.get().findViewById(R.id.detail_tabs)).getTabCount() == 4);
        layout(main.get());
        return main;
    }

    /** An "All" page and a category page, for the category id given. */
    private static Fragment[] pages(String category) {
        Fragment[] pages = {new AllFragment(), new ListFragment()};
        for (Fragment page : pages) {
            Bundle args = new Bundle();
            args.putString("type", page instanceof AllFragment ? category : "Category_" + category);
            page.setArguments(args);
        }
        return pages;
    }

    /** Shows the page in the screen's fragment container, as the back stack keeps it. */
    private static void show(MainActivity activity, Fragment page) {
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.framecontainer, page)
                .addToBackStack(null).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
    }

    /** Takes the connection away or gives it back, and tells the app. */
    private static void connection(boolean on) {
        ConnectivityManager manager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!on) connected = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(on ? connected : null);
        context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static NetworkInfo connected;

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
