/*
 * Checks the categories screen, which is reached by tapping the homepage's top bar. The list
 * follows the categories setting, and picking an entry loads that category's videos through its
 * API, or shows a URL of no known API in the web view. Without the setting, the homepage hides the
 * button.
 */
package com.rentavio.guidecoc;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.rentavio.guidecoc.activities.VideoApp_Category;
import com.rentavio.guidecoc.activities.VideoApp_Homepage;
import com.rentavio.guidecoc.widgets.CategoryItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CategoryTest extends AppRun {

    @Test
    public void listFollowsTheSettingsAndATapLoadsThatCategoryFromItsApi() {
        VideoApp_Category screen = openCategories();
        ListView list = (ListView) screen.findViewById(R.id.categories_list_view);
        // Expected in the order the settings list them.
        String[] names = {"Italian food", "Drinks", "YouTube recipes", "Travel", "Cooking tips"};
        assertEquals(names.length, list.getCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((CategoryItem) list.getItemAtPosition(i)).name);
        }

        // Each pick waits for at least the given number of rows; the first row id shows which feed
        // answered.
        pick(screen, 1, 5);
        assertTrue(rowIds(screen).get(0).startsWith("5180002"));
        pick(screen, 2, 5);
        assertTrue(rowIds(screen).get(0).startsWith("yt"));
        pick(screen, 3, 4);
        assertEquals("x8tr001", rowIds(screen).get(0));

        // a URL of no known API opens in the web view
        list.performItemClick(null, 4, 4);
        WebView web = (WebView) screen.findViewById(R.id.webview);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.videos_scroll_wrapper).getVisibility());
        // Port 18089 is the local feed server.
        assertEquals("http://127.0.0.1:18089/tips.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void buttonIsHiddenWithoutCategoriesSetting() throws Exception {
        // Removed from the live settings object before launch, so the homepage is built without
        // it.
        settings().remove("categories");
        VideoApp_Homepage home = launch();
        assertEquals(View.GONE, home.findViewById(R.id.categories_btn).getVisibility());
        // The hidden label takes no width in the top bar.
        assertEquals(0, word(home, "Categories").getWidth());
    }
}
