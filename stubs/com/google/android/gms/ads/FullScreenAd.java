// Part of the Google Mobile Ads stand-in (ad services are not rebuilt): what the placeholder
// interstitial and rewarded ads share. A load answers later on the main thread: an ad while the
// device has a network connection, else a LoadAdError. Showing an ad posts, in order, shown, the
// reward (if any) and dismissed to the callback that is set by then.
package com.google.android.gms.ads;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import java.util.function.Consumer;

public abstract class FullScreenAd {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private FullScreenContentCallback fullScreenContentCallback;

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    protected static <T> void load(Context context, T ad, Consumer<T> onLoaded, Consumer<LoadAdError> onFailed) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        boolean online = network != null && network.isConnected();
        MAIN.post(() -> {
            if (online) {
                onLoaded.accept(ad);
            } else {
                onFailed.accept(new LoadAdError());
            }
        });
    }

    protected void show(Activity activity, Runnable reward) {
        MAIN.post(() -> {
            if (fullScreenContentCallback != null) fullScreenContentCallback.onAdShowedFullScreenContent();
            if (reward != null) reward.run();
            if (fullScreenContentCallback != null) fullScreenContentCallback.onAdDismissedFullScreenContent();
        });
    }
}
