/*
 * Each public method appends the given page id or name to a fixed web address and hands it to
 * open. open starts a view intent, so the system picks whichever browser or app handles that
 * address.
 */
package com.zendavio.inversbookingapp.tools;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the provider's pages on social networks in the browser or the network's app.
 */
public class SocialIntentOpener {

    public static void openFacebook(String pageId, Context context) {
        open("https://www.facebook.com/" + pageId, context);
    }

    public static void openTwitter(String name, Context context) {
        open("https://twitter.com/" + name, context);
    }

    public static void openGPlus(String id, Context context) {
        open("https://plus.google.com/" + id, context);
    }

    private static void open(String url, Context context) {
        // The identifier is appended without encoding, so it must already be valid in a URL path.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
