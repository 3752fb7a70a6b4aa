/*
 * Shared flow for interstitial ads: subclasses load ads and report readiness, while showAd stores
 * a pending action and uses getAdState to run it before the ad, when the ad is closed, when it is
 * closed or skipped, or at once when no ad is ready. Each handled path also calls
 * AdHelper.onInterstitialHandled. A static receiver stores a paused audio item in static fields
 * shared by every helper.
 */
package com.mivorio.dev712252.app757005;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class InterstitialHelperBase {
    boolean enabled = true;
    private Runnable pendingAction;

    static AudioServiceReceiver audioReceiver;
    static Context appContext;
    static AudioItem pausedAudioItem;
    static boolean awaitingAudioItem;

    protected abstract void loadAd();

    protected abstract boolean isLoaded();

    protected abstract boolean canShowOn(Activity activity);

    protected abstract int getAdState();

    protected void onAdShown() {
    }

    protected final void onAdClosed() {
        // ON_CLOSE_OR_SKIP runs the action on close as well as on skip; ON_CLOSE runs it on close
        // only.
        if (getAdState() == AdState.ON_CLOSE || getAdState() == AdState.ON_CLOSE_OR_SKIP) {
            runPendingAction();
        }
        AdHelper.onInterstitialHandled();
    }

    protected final void onAdSkipped() {
        if (getAdState() == AdState.ON_CLOSE_OR_SKIP) {
            runPendingAction();
        }
        AdHelper.onInterstitialHandled();
    }

    private void runPendingAction() {
        if (pendingAction != null) {
            pendingAction.run();
            pendingAction = null;
        }
    }

    protected abstract boolean isReady();

    public final boolean showAd(Runnable action) {
        // The action is stored first and runPendingAction clears it after running, so it runs at
        // most once; e.g. with state BEFORE and no ready ad, the first block runs it and the
        // second block only calls AdHelper again.
        pendingAction = action;
        if (getAdState() == AdState.BEFORE) {
            runPendingAction();
            AdHelper.onInterstitialHandled();
        }
        final boolean isAdReady = isReady();
        if (!isAdReady || getAdState() == AdState.AFTER_SHOW) {
            runPendingAction();
            AdHelper.onInterstitialHandled();
        }
        // The caller gets readiness, not whether the action has already run.
        return isAdReady;
    }

    public static class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if ((intent != null) && ("".equals(intent.getAction()))) {
                final String state = intent.getStringExtra("");
                switch (AudioService.PlaybackState.valueOf(state)) {
                    case Paused:
                        // Only the first Paused report after awaitingAudioItem is set is stored;
                        // clearing the flag keeps later reports from replacing it.
                        if (awaitingAudioItem) {
                            pausedAudioItem = intent.getParcelableExtra("");
                            awaitingAudioItem = false;
                        }
                        break;
                }
            }
        }
    }
}
