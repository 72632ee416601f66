package com.quabemex.bbs;

import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.quabemex.bbs.activity.MainActivity;
import com.quabemex.bbs.activity.SearchParamsActivity;
import com.quabemex.bbs.controller.api.formbuilder.FormBuilder;
import com.quabemex.bbs.controller.api.formbuilder.fields.MappedSelectorField;
import com.quabemex.bbs.controller.api.formbuilder.fields.SelectorField;
import com.quabemex.bbs.controller.filesystem.CacheUtil;
import com.quabemex.bbs.view.searchform.SimpleSearchFormFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.quabemex.bbs.FeedSteps.choices;
import static com.quabemex.bbs.FeedSteps.feed;
import static com.quabemex.bbs.FeedSteps.pick;
import static com.quabemex.bbs.FeedSteps.rows;
import static com.quabemex.bbs.FeedSteps.shown;
import static com.quabemex.bbs.FeedSteps.upShown;
import static com.quabemex.bbs.OwnAnnouncesTest.fieldJson;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Set search parameters and search (job 2), and the target mapping it rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchParamsTest extends AppTest {

    private static final Pattern AGE = Pattern.compile("(\\d+) years old");

    @Test
    public void setParametersAndSearch() {
        SearchParamsActivity first = FeedSteps.startToSearch();
        // opened on a first start, there is no way back
        assertFalse(upShown(first));
        first.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertFalse(first.isFinishing());
        MainActivity main = FeedSteps.search(first);
        assertEquals(10, rows(feed(main)));

        // the FAB opens the parameters again with the current form
        assertEquals(View.VISIBLE, main.findViewById(R.id.fab).getVisibility());
        main.findViewById(R.id.fab).performClick();
        SearchParamsActivity search = FeedSteps.followSearch();
        assertTrue(upShown(search));
        assertEquals(Arrays.asList("Man", "Woman", "Dating", "from 18 to 40 years", "Anywhere", "Once a day"),
                Arrays.asList(shown(search, "iAm"), shown(search, "lookFor"), shown(search, "target"),
                        shown(search, "age"), shown(search, "location"), shown(search, "quantity")));
        FeedSteps.pickAge(search, 25, 30);
        pick(search, "location", "United Kingdom");
        pick(search, "quantity", "Up to three a day");
        MainActivity found = FeedSteps.search(search);
        assertTrue(search.isFinishing());

        JsonObject sent = FeedSteps.lastSearch();
        assertEquals("[25,30]", sent.get("age").toString());
        assertEquals("100", sent.get("location").getAsString());
        assertEquals("3", sent.get("quantity").getAsString());
        assertEquals("6", sent.get("target").getAsString());
        // the seeded women of 25 to 30 in the United Kingdom, and nobody else
        List<String> texts = FeedSteps.texts(feed(found));
        assertTrue(texts.toString(), texts.size() >= 5);
        for (String text : texts) {
            Matcher age = AGE.matcher(text);
            assertTrue(text, age.find() && Integer.parseInt(age.group(1)) >= 25 && Integer.parseInt(age.group(1)) <= 30);
            assertTrue(text, text.contains(", United Kingdom"));
        }
        // the feed behind was reloaded with the same page
        assertEquals(texts.size(), rows(feed(main)));

        // the form was cached: the FAB shows what was searched
        found.findViewById(R.id.fab).performClick();
        SearchParamsActivity again = FeedSteps.followSearch();
        assertEquals(Arrays.asList("from 25 to 30 years", "United Kingdom", "Up to three a day"),
                Arrays.asList(shown(again, "age"), shown(again, "location"), shown(again, "quantity")));

        // the server's form has no purpose any more: the kept form is replaced, its values kept
        JsonObject forms = FeedSteps.server().forms;
        JsonObject saved = forms.getAsJsonObject("search").deepCopy();
        forms.getAsJsonObject("search").getAsJsonArray("blocks").get(0).getAsJsonObject().getAsJsonArray("fields").remove(2);
        try {
            found.findViewById(R.id.fab).performClick();
            SearchParamsActivity changed = FeedSteps.followSearch();
            Device.waitUntil("the form without purpose", () -> changed.getFragment().getWidgetForField("target") == null);
            assertEquals("United Kingdom", shown(changed, "location"));
        } finally {
            forms.add("search", saved);
        }
    }

    @Test
    public void targetFollowsIAmAndLookFor() {
        SearchParamsActivity search = FeedSteps.startToSearch();
        assertEquals(Arrays.asList("Friendship", "Dating", "Serious relationship"), choices(search, "target"));
        pick(search, "target", "Serious relationship");

        // a man looking for a couple: no serious relationship, so the first purpose offered
        pick(search, "lookFor", "Couple");
        assertEquals(Arrays.asList("Friendship", "Dating"), choices(search, "target"));
        assertEquals("Friendship", shown(search, "target"));

        // the choice is kept from case to case: a man, then a couple, looking for a woman
        pick(search, "lookFor", "Woman");
        assertEquals(Arrays.asList("Friendship", "Dating", "Serious relationship"), choices(search, "target"));
        assertEquals("Friendship", shown(search, "target"));
        pick(search, "iAm", "Couple");
        assertEquals("Friendship", shown(search, "target"));

        // the mistake: a couple looking for a couple has no case; the target stays as it was
        pick(search, "lookFor", "Couple");
        assertEquals(Arrays.asList("Friendship", "Dating"), choices(search, "target"));
        assertEquals("Friendship", shown(search, "target"));

        // nobody matches: the empty state, whose tap opens the search parameters
        MainActivity main = FeedSteps.search(search);
        JsonObject sent = FeedSteps.lastSearch();
        assertEquals(Arrays.asList("3", "3", "5"), Arrays.asList(sent.get("iAm").getAsString(),
                sent.get("lookFor").getAsString(), sent.get("target").getAsString()));
        assertTrue(Device.screen(main).contains("No announces match your search."));
        main.findViewById(R.id.feed_no_results).performClick();
        SearchParamsActivity reopened = FeedSteps.followSearch();
        assertTrue(upShown(reopened));
        assertEquals("Couple", shown(reopened, "lookFor"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.feed_no_results).getVisibility());
    }

    @Test
    public void fieldsMergeTextsWithoutMatchingVariants() throws Exception {
        // a new form whose "I am" lost a variant: its name is taken, the variants stay
        SelectorField iAm = new SelectorField();
        iAm.extractFromJSON(fieldJson("search", "iAm"));
        JSONObject fewer = fieldJson("search", "iAm").put("name", "You are");
        fewer.getJSONArray("variants").remove(2);
        SelectorField newIAm = new SelectorField();
        newIAm.extractFromJSON(fewer);
        iAm.mergeProperties(newIAm);
        assertEquals("You are", iAm.getName());
        assertEquals(3, iAm.getVariants().size());

        // a purpose sent without its maps, before and after: merged by the parent's rules
        MappedSelectorField target = new MappedSelectorField();
        target.extractFromJSON(fieldJson("search", "target").put("maps", null));
        MappedSelectorField newTarget = new MappedSelectorField();
        newTarget.extractFromJSON(fieldJson("search", "target").put("maps", null).put("name", "Aim"));
        assertTrue(target.getIsItCompatibleNode(newTarget));
        target.mergeProperties(newTarget);
        assertEquals("Aim", target.getName());

        // a selector without a variant list keeps the value set on it
        SelectorField plain = new SelectorField();
        plain.setValue("2");
        assertEquals("2", plain.getValue());
    }

    @Test
    public void formSetBeforeItsFragmentIsAddedIsBuiltWithTheView() throws Exception {
        SearchParamsActivity search = FeedSteps.startToSearch();
        FormBuilder cached = new FormBuilder();
        cached.extractFromJSON(new JSONObject(CacheUtil.getInstance().getCachedSearchForm()));
        SimpleSearchFormFragment form = new SimpleSearchFormFragment();
        form.setFormBuilder(cached);
        search.getSupportFragmentManager().beginTransaction().add(android.R.id.content, form).commitNow();
        assertEquals(6, ((ViewGroup) form.getView().findViewById(R.id.form_widgets_container)).getChildCount());
        assertEquals("Man", Device.text(form.getWidgetForField("iAm").findViewById(R.id.fb_widget_main_textview)));
    }
}
