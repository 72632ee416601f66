package com.quabemex.bbs;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quabemex.bbs.activity.LaunchActivity;
import com.quabemex.bbs.activity.MainActivity;
import com.quabemex.bbs.activity.SearchParamsActivity;

import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import bbs.stub.State;

import static org.robolectric.Shadows.shadowOf;

/**
 * The user's steps on the feed, the search parameters and the geo list, shared by the feed,
 * search and geo list tests.
 */
final class FeedSteps {

    private FeedSteps() {
    }

    static State server() {
        return Device.server().state;
    }

    /** A first start up to the search parameters, the form shown. */
    static SearchParamsActivity startToSearch() {
        Device.launch(LaunchActivity.class, null);
        Device.waitUntil("the Play services dialog", () -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().cancel();
        return followSearch();
    }

    static SearchParamsActivity followSearch() {
        SearchParamsActivity search = Device.follow(SearchParamsActivity.class);
        Device.waitUntil("the search form", () -> search.findViewById(R.id.activity_main_loading_view).getVisibility() != View.VISIBLE
                && search.getFragment().getWidgetForField("quantity") != null);
        return search;
    }

    /** Taps Search; returns the feed the app opens. */
    static MainActivity search(SearchParamsActivity search) {
        search.findViewById(R.id.confirm_ok_btn_group).performClick();
        MainActivity main = Device.follow(MainActivity.class);
        Device.waitUntil("the feed", () -> main.findViewById(R.id.feed_loading_view).getVisibility() != View.VISIBLE);
        return main;
    }

    /** What a form field shows. */
    static String shown(SearchParamsActivity search, String field) {
        return ((TextView) search.getFragment().getWidgetForField(field).findViewById(R.id.fb_widget_main_textview)).getText().toString();
    }

    /** Taps a field and returns the choices its dialog lists. */
    static List<String> open(SearchParamsActivity search, String field) {
        search.getFragment().getWidgetForField(field).findViewById(R.id.fb_widget_main_textview).performClick();
        idle();
        ListAdapter adapter = dialogList(search).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((TextView) adapter.getView(i, null, null).findViewById(R.id.fb_widget_name_textview)).getText().toString());
        }
        return names;
    }

    /** The choices a field's dialog lists; the dialog is closed again. */
    static List<String> choices(SearchParamsActivity search, String field) {
        List<String> names = open(search, field);
        ((DialogFragment) search.getSupportFragmentManager().findFragmentByTag("variantdialog")).dismiss();
        idle();
        return names;
    }

    /** Taps a field and picks a choice by its name. */
    static void pick(SearchParamsActivity search, String field, String name) {
        int index = open(search, field).indexOf(name);
        if (index < 0) {
            throw new AssertionError(field + " offers no " + name);
        }
        ListView list = dialogList(search);
        list.performItemClick(null, index, index);
        idle();
    }

    /** Taps the age field, turns both wheels and confirms. */
    static void pickAge(SearchParamsActivity search, int from, int to) {
        search.getFragment().getWidgetForField("age").findViewById(R.id.fb_widget_main_textview).performClick();
        idle();
        View dialog = ((DialogFragment) search.getSupportFragmentManager().findFragmentByTag("rangedialog")).getDialog().getWindow().getDecorView();
        ((NumberPicker) dialog.findViewById(R.id.fb_widget_range_from_picker)).setValue(from);
        ((NumberPicker) dialog.findViewById(R.id.fb_widget_range_to_picker)).setValue(to);
        dialog.findViewById(R.id.confirm_ok_btn_group).performClick();
        idle();
    }

    private static ListView dialogList(SearchParamsActivity search) {
        DialogFragment dialog = (DialogFragment) search.getSupportFragmentManager().findFragmentByTag("variantdialog");
        return dialog.getDialog().findViewById(R.id.fb_widget_main_listview);
    }

    static boolean upShown(AppCompatActivity activity) {
        return (activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
    }

    // ---- the feed ----

    static RecyclerView feed(MainActivity main) {
        return main.findViewById(R.id.announces_feed_fragment_listview);
    }

    /** Announce rows in the feed, the page loader row left out. */
    static int rows(RecyclerView feed) {
        int n = 0;
        for (int i = 0; i < feed.getAdapter().getItemCount(); i++) {
            if (feed.getAdapter().getItemViewType(i) == 0) n++;
        }
        return n;
    }

    /** Scrolls to the end of the list, as far as it goes. */
    static void scrollToEnd(RecyclerView feed) {
        feed.scrollBy(0, 1000000);
        idle();
    }

    /** The row at a position, scrolled into view from the top. */
    static View row(RecyclerView feed, int position) {
        feed.scrollBy(0, -1000000);
        for (int i = 0; i < 1000 && feed.findViewHolderForAdapterPosition(position) == null; i++) {
            feed.scrollBy(0, 40);
        }
        return feed.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The date or VIP label above a row, null when hidden. */
    static String label(View row) {
        if (row.findViewById(R.id.announces_feed_listview_item_dategroup).getVisibility() != View.VISIBLE) return null;
        return ((TextView) row.findViewById(R.id.announces_feed_listview_item_date_textview)).getText().toString();
    }

    /** The texts of all rows, scrolled through from the top. */
    static List<String> texts(RecyclerView feed) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows(feed); i++) texts.add(Device.text(row(feed, i)));
        return texts;
    }

    /** The user pulls the list down: the refresh layout calls its listener. */
    static void pullToRefresh(MainActivity main) {
        SwipeRefreshLayout layout = main.findViewById(R.id.announces_feed_fragment_refresh_layout);
        try {
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            layout.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    // ---- the server and the network ----

    /** The offsets of the feed requests the server got from the given index on. */
    static List<Integer> offsetsSince(int from) {
        List<Integer> offsets = new ArrayList<>();
        List<JsonObject> searches = server().searches;
        for (int i = from; i < searches.size(); i++) offsets.add(searches.get(i).get("offset").getAsInt());
        return offsets;
    }

    static JsonObject lastSearch() {
        List<JsonObject> searches = server().searches;
        return searches.get(searches.size() - 1).getAsJsonObject("search");
    }

    /** The device loses its network (requests go to a closed port) until {@link #networkBack}. */
    static String networkDown() {
        String url = System.getProperty("bbs.api.url");
        System.setProperty("bbs.api.url", "http://127.0.0.1:1");
        return url;
    }

    static void networkBack(String url) {
        System.setProperty("bbs.api.url", url);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tapOk(Activity activity) {
        for (android.support.v4.app.Fragment f : ((AppCompatActivity) activity).getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
                ((DialogFragment) f).getDialog().findViewById(R.id.confirm_ok_btn_group).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no dialog on " + activity.getClass().getSimpleName());
    }
}
