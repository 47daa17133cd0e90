/*
 * Checks the homepage's top bar and options menu. The bar shows the configured title and colour
 * with no back button. About shows the version and a back button that finishes it. Help mails
 * support, more apps searches the store, and share opens Facebook, Twitter or mail with the app's
 * store link and title encoded into the URL.
 */
package com.rentavio.guidecoc;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.rentavio.guidecoc.activities.VideoApp_About;
import com.rentavio.guidecoc.activities.VideoApp_Homepage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuTest extends AppRun {

    /**
     * The store page of this package; the share items encode it into their URLs.
     */
    private static final String STORE_LINK = "https://play.google.com/store/apps/details?id=com.rentavio.guidecoc";

    /**
     * clickMenuItem is true when the activity handled the item, and the intent it started is then
     * returned.
     */
    private Intent pick(VideoApp_Homepage home, int item) {
        assertTrue(shadowOf(home).clickMenuItem(item));
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void topBarCarriesTitleAndColoursAndAboutShowsVersionWithABackButton() {
        VideoApp_Homepage home = launch();
        TextView title = (TextView) home.findViewById(R.id.top_menu_title);
        assertEquals("Video Cooking Guide", title.getText().toString());
        assertEquals(Color.parseColor("#FFF8E1"), title.getCurrentTextColor());
        // Hidden on the homepage, while About shows it.
        assertEquals(View.GONE, home.findViewById(R.id.back_btn).getVisibility());

        Intent intent = pick(home, R.id.menu_about);
        assertEquals(VideoApp_About.class.getName(), intent.getComponent().getClassName());
        VideoApp_About about = open(intent);
        assertEquals("Video Cooking Guide", ((TextView) about.findViewById(R.id.about_application_title)).getText().toString());
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.about_version_number)).getText().toString());
        View back = about.findViewById(R.id.back_btn);
        assertEquals(View.VISIBLE, back.getVisibility());
        // Back finishes About rather than starting another screen.
        back.performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void menuMailsSupportOpensMoreAppsAndSharesTheStoreLink() {
        VideoApp_Homepage home = launch();
        Intent help = pick(home, R.id.menu_help);
        assertEquals(Intent.ACTION_SENDTO, help.getAction());
        // The address and subject are encoded: '@' becomes %40 and each space becomes %20.
        assertEquals("mailto:support%40example.com?subject=Video%20Cooking%20Guide%20help", help.getDataString());

        Intent more = pick(home, R.id.menu_more_apps);
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        // Searches the store for the publisher's apps.
        assertEquals("market://search?q=pub:Rentavio", more.getDataString());

        Intent facebook = pick(home, R.id.menu_share_facebook);
        // Both the link and the title go through Uri.encode, as the share URL query needs.
        assertEquals("https://www.facebook.com/sharer/sharer.php?u=" + Uri.encode(STORE_LINK)
                + "&t=" + Uri.encode("Video Cooking Guide"), facebook.getDataString());
        Intent twitter = pick(home, R.id.menu_share_twitter);
        assertEquals("https://twitter.com/intent/tweet?url=" + Uri.encode(STORE_LINK)
                + "&text=" + Uri.encode("Video Cooking Guide"), twitter.getDataString());
        Intent mail = pick(home, R.id.menu_share_email);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // Only the subject prefix is fixed; the actual data string becomes the failure message.
        assertTrue(mail.getDataString(), mail.getDataString().startsWith("mailto:?subject=Video%20Cooking%20Guide&body="));
    }
}
