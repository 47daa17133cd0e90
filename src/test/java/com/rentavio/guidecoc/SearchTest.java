package com.rentavio.guidecoc;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rentavio.guidecoc.activities.VideoApp_Homepage;
import com.rentavio.guidecoc.activities.VideoApp_Search;
import com.rentavio.guidecoc.widgets.ObservableScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchTest extends AppRun {

    private VideoApp_Search search(String keywords) {
        // The keywords travel as "SEARCH_KEYWORDS", and the results screen writes them back into
        // its own input.
        return open(new Intent(app, VideoApp_Search.class).putExtra("SEARCH_KEYWORDS", keywords));
    }

    @Test
    public void searchButtonOpensResultsForTheKeywordsAndEmptyTextDoesNothing() {
        VideoApp_Homepage home = launch();
        EditText input = (EditText) home.findViewById(R.id.search_input);
        // With an empty box the search button starts nothing.
        home.findViewById(R.id.search_button).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());

        input.setText("pasta");
        home.findViewById(R.id.search_button).performClick();
        VideoApp_Search results = open(shadowOf(home).getNextStartedActivity());
        assertEquals("pasta", ((EditText) results.findViewById(R.id.search_input)).getText().toString());
        // The results load asynchronously. The local feed holds three matches for "pasta".
        waitUntil("the results", () -> rowIds(results).size() == 3);
        // The preloader hides once the results are shown.
        assertEquals(View.GONE, results.findViewById(R.id.videos_preloader).getVisibility());
        for (String id : rowIds(results)) {
            View row = row(results, id);
            String text = ((TextView) row.findViewById(R.id.video_title)).getText() + " "
                    + ((TextView) row.findViewById(R.id.video_description)).getText();
            // Every row must contain the keyword in its title or description, ignoring case.
            assertTrue(text, text.toLowerCase().contains("pasta"));
        }
    }

    @Test
    public void noResultsSaysSoAndAFullPageLoadsMoreAtTheBottom() {
        launch();
        VideoApp_Search none = search("zzzz");
        // An empty answer adds no rows, so the wait is on the preloader hiding instead.
        waitUntil("the empty answer", () -> none.findViewById(R.id.videos_preloader).getVisibility() == View.GONE);
        assertEquals("No results found", ShadowToast.getTextOfLatestToast());

        VideoApp_Search many = search("with");
        // "with" matches at least a full page. Only after a full page does reaching the bottom ask
        // for more.
        waitUntil("the first page", () -> rowIds(many).size() >= 5);
        ObservableScrollView scroll = (ObservableScrollView) many.findViewById(R.id.videos_scroll);
        // The count is taken before scrolling so the wait can compare against it.
        int shown = rowIds(many).size();
        many.onScrollChanged(scroll, 0, scroll.getChildAt(0).getMeasuredHeight() - scroll.getMeasuredHeight(), 0, 0);
        waitUntil("the next page", () -> rowIds(many).size() > shown);
    }

    @Test
    public void clearButtonShowsOnlyWhileTheBoxHoldsTextAndEmptiesIt() {
        VideoApp_Homepage home = launch();
        EditText input = (EditText) home.findViewById(R.id.search_input);
        View clear = home.findViewById(R.id.delete_btn);
        input.setText("soup");
        assertEquals(View.VISIBLE, clear.getVisibility());
        // Clearing empties the box, and the empty text then hides the button again.
        clear.performClick();
        assertEquals("", input.getText().toString());
        assertEquals(View.GONE, clear.getVisibility());
    }
}
