/*
 * Opens a URL from the activity. Null or empty input does nothing; a nookapps link with an ean
 * query parameter becomes a store action intent, and anything else opens with ACTION_VIEW.
 */
package com.belvavik.application;

import android.content.Intent;
import android.net.Uri;

class UriLaunchRunnable implements Runnable {
    final EngineJNIActivity activity;
    final String url;

    UriLaunchRunnable(EngineJNIActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void run() {
        if ((url == null) || (url.length() == 0)) {
            return;
        }

        Uri uri = Uri.parse(url);
        Intent intent = null;

        // nook apps support
        if ("nookapps".equals(uri.getScheme())) {
            String ean = uri.getQueryParameter("ean");
            if (ean != null) {
                intent = new Intent();
                // The action name ends with the URI host, and the ean is passed as the
                // product_details_ean extra.
                intent.setAction("com.bn.sdk.shop." + uri.getHost());
                intent.setData(null);
                intent.putExtra("product_details_ean", ean);
            }
        }

        // A nookapps link without an ean also falls back to ACTION_VIEW.
        if (intent == null) {
            intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
        }

        // If no activity can handle the intent, startActivity throws, and nothing here catches it.
        activity.startActivity(intent);
    }
}
