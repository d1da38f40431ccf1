// Stand-in for the Facebook share SDK: shares a link through Facebook's web sharer page.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow(Class<?> contentType) {
        return contentType == ShareLinkContent.class;
    }

    /**
     * Opens the web sharer URL in a browser rather than the SDK's own share dialog.
     */
    public void show(ShareLinkContent content) {
        Uri sharer = Uri.parse("https://www.facebook.com/sharer/sharer.php?u=" + Uri.encode(String.valueOf(content.getContentUrl()))
                + "&quote=" + Uri.encode(content.getQuote()));
        activity.startActivity(new Intent(Intent.ACTION_VIEW, sharer));
    }
}
