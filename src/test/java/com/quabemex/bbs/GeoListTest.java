/*
 * Exercises the location list reached from the search form's "Other location..." choice: the
 * countries, a country's cities, a picked city returned to the form and used in the search, and
 * the cases where the list closes with no place. The helpers read rows through the list's adapter,
 * tap a row by its shown text, and wait after each tap until the loading view hides. The
 * drill-down test adds an empty country to the shared stub server state and removes it in a
 * finally block, so the other tests keep seeing the usual five countries.
 */
package com.quabemex.bbs;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.widget.ListView;

import com.quabemex.bbs.activity.GeoListSelectActivity;
import com.quabemex.bbs.activity.MainActivity;
import com.quabemex.bbs.activity.SearchParamsActivity;
import com.quabemex.bbs.model.api.geo.GeoListVariant;
import com.quabemex.bbs.view.formbuilder.widgets.GeoSelectWidget;
import com.quabemex.bbs.view.geolist.GeoListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.quabemex.bbs.FeedSteps.server;
import static com.quabemex.bbs.FeedSteps.upShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pick a location from the geo list (job 3), from the search parameters, and the drill-down it
 * rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class GeoListTest extends AppTest {

    /**
     * The countries in their listed order; its size is also the index of the first row after them.
     */
    private static final List<String> COUNTRIES = Arrays.asList("United Kingdom", "Spain", "Germany", "France", "Italy");

    /** The search parameters' location set to "Other location...": the geo list it opens, loaded. */
    private static GeoListSelectActivity openGeoList(SearchParamsActivity search) {
        FeedSteps.pick(search, "location", "Other location...");
        GeoListSelectActivity geo = Device.follow(GeoListSelectActivity.class);
        // The activity shows a loading view until its first list arrives, so rows are read only
        // after it hides.
        waitLoaded(geo);
        return geo;
    }

    private static void waitLoaded(GeoListSelectActivity geo) {
        Device.waitUntil("the geo list", () -> geo.findViewById(R.id.activity_main_loading_view).getVisibility() != android.view.View.VISIBLE);
    }

    private static List<String> places(GeoListSelectActivity geo) {
        ListView list = geo.findViewById(R.id.fb_widget_main_listview);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built from the adapter with the list as parent, and its visible text is
            // read.
            names.add(Device.text(list.getAdapter().getView(i, null, list)));
        }
        return names;
    }

    private static void tap(GeoListSelectActivity geo, String place) {
        ListView list = geo.findViewById(R.id.fb_widget_main_listview);
        // A tap on a country loads its places, so the wait follows each tap.
        int index = places(geo).indexOf(place);
        list.performItemClick(null, index, index);
        waitLoaded(geo);
    }

    private static boolean hasDialog(GeoListSelectActivity geo) {
        // The empty and error cases both show a message dialog under this tag.
        return geo.getSupportFragmentManager().findFragmentByTag("messagedialog") != null;
    }

    private static String title(Activity activity) {
        return ((GeoListSelectActivity) activity).getSupportActionBar().getTitle().toString();
    }

    @Test
    public void pickCityForSearch() {
        SearchParamsActivity search = FeedSteps.startToSearch();
        GeoListSelectActivity geo = openGeoList(search);
        assertEquals("Choose a place", title(geo));
        assertEquals(COUNTRIES, places(geo));
        // At the top level the title is generic and the action bar has no up arrow.
        assertFalse(upShown(geo));

        tap(geo, "United Kingdom");
        assertEquals("United Kingdom", title(geo));
        assertEquals(Arrays.asList("London", "Manchester", "Edinburgh"), places(geo));
        assertTrue(upShown(geo));

        // Picking a city finishes the list with RESULT_OK; handing it back under the widget's
        // request code fills the field as "city, country".
        tap(geo, "Edinburgh");
        assertTrue(geo.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(geo).getResultCode());
        Device.returnResult(search, geo, GeoSelectWidget.REQUEST_CODE);
        assertEquals("Edinburgh, United Kingdom", FeedSteps.shown(search, "location"));

        MainActivity main = FeedSteps.search(search);
        // The search sent the picked city's key, and each feed row must show it on its location
        // line.
        assertEquals("103", FeedSteps.lastSearch().get("location").getAsString());
        List<String> texts = FeedSteps.texts(FeedSteps.feed(main));
        assertTrue(texts.toString(), texts.size() >= 3);
        for (String text : texts) {
            assertTrue(text, text.contains("\nEdinburgh, United Kingdom"));
        }
    }

    @Test
    public void listViewMadeAgainShowsItsVariants() {
        GeoListSelectActivity geo = openGeoList(FeedSteps.startToSearch());
        ListView shown = geo.findViewById(R.id.fb_widget_main_listview);
        List<GeoListVariant> variants = new ArrayList<>();
        for (int i = 0; i < shown.getAdapter().getCount(); i++) {
            variants.add((GeoListVariant) shown.getAdapter().getItem(i));
        }
        // A second list fragment, given the shown variants, is detached and attached again so it
        // builds a new list view; the new view must still list all five countries.
        GeoListFragment list = new GeoListFragment();
        FragmentManager fragments = geo.getSupportFragmentManager();
        fragments.beginTransaction().add(android.R.id.content, list).commitNow();
        list.displayVariants(variants);
        // detached and attached again, as from the back stack: a new list view
        fragments.beginTransaction().detach(list).commitNow();
        fragments.beginTransaction().attach(list).commitNow();
        ListView again = list.getView().findViewById(R.id.fb_widget_main_listview);
        assertEquals(COUNTRIES.size(), again.getCount());
    }

    @Test
    public void drillDownGoesBackAndClosesOnEmptyOrError() {
        // a country the server holds no places for
        synchronized (server()) {
            // A null parent makes it a top-level place, listed after the five countries, with no
            // places of its own.
            server().geoNames.put("600", "Atlantis");
            server().geoShortNames.put("600", "Atlantis");
            server().geoParents.put("600", null);
        }
        try {
            SearchParamsActivity search = FeedSteps.startToSearch();
            GeoListSelectActivity geo = openGeoList(search);
            // up at the top does nothing
            geo.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
            assertFalse(geo.isFinishing());

            // down to Spain's cities and up again to the countries
            tap(geo, "Spain");
            assertEquals(Arrays.asList("Madrid", "Barcelona", "Valencia"), places(geo));
            // Up from the cities reloads the countries.
            geo.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
            waitLoaded(geo);
            assertEquals("Atlantis", places(geo).get(COUNTRIES.size()));
            assertFalse(upShown(geo));

            // an empty list: its dialog, then the list closes without a place
            tap(geo, "Atlantis");
            Device.waitUntil("the dialog", () -> hasDialog(geo));
            // Confirming the empty-list dialog closes the list with RESULT_CANCELED, and the field
            // falls back to "Anywhere".
            FeedSteps.tapOk(geo);
            assertTrue(geo.isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(geo).getResultCode());
            Device.returnResult(search, geo, GeoSelectWidget.REQUEST_CODE);
            assertEquals("Anywhere", FeedSteps.shown(search, "location"));

            // no network: the same
            GeoListSelectActivity offline;
            // Requests go to a closed port until the finally restores the address, before the
            // dialog is confirmed.
            String url = FeedSteps.networkDown();
            try {
                FeedSteps.pick(search, "location", "Other location...");
                offline = Device.follow(GeoListSelectActivity.class);
                Device.waitUntil("the dialog", () -> hasDialog(offline));
            } finally {
                FeedSteps.networkBack(url);
            }
            FeedSteps.tapOk(offline);
            assertTrue(offline.isFinishing());
            // In the offline case the list closes without setting any result intent.
            assertNull(shadowOf(offline).getResultIntent());
        } finally {
            // Removes the added country from the shared server state even when an assertion
            // failed.
            synchronized (server()) {
                server().geoParents.remove("600");
                server().geoShortNames.remove("600");
                server().geoNames.remove("600");
            }
        }
    }
}
