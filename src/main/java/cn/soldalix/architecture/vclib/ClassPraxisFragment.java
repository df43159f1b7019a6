/*
 * Extends the in-class praxis page. Once a callback is set, it installs the parent's three
 * listeners, so that score changes, returned data and result toggles are stored here and forwarded
 * to the host. getScoreInfo then packs the stored scores and open state for the result dialog.
 */
package cn.soldalix.architecture.vclib;

import android.content.Intent;

import cn.soldalix.groups.logic.transport.data.Praxis;
import cn.soldalix.groups.ui.fragment.InClassPraxisFragment;

/**
 * The class page of a praxis question in the in-class screen (the creator's and teachers' view):
 * the answers of the class as InClassPraxisFragment shows them, with the team scores, the
 * results returned by the screens it opens and the result switch reported to the host's
 * ResultCallback.
 */
public class ClassPraxisFragment extends InClassPraxisFragment {

    /** What the host hears from the page. */
    public interface ResultCallback {
        /** The two teams' scores of a challenger-mode question changed. */
        void onScoresChanged(int teamRed, int teamGreen);

        /** A screen opened from the page returned data (e.g. an evaluation text). */
        void onDataReturned(Intent data);

        /** The page closed its result view again. */
        void onBackCancelled();
    }

    private ResultCallback callback;
    /**
     * Last scores from the score listener. Both stay 0 until setCallback has installed the
     * listener and a change arrives.
     */
    private int teamRed;
    private int teamGreen;
    private boolean resultOpen;

    /**
     * Each listener reads the callback field at the moment it fires. A later setCallback therefore
     * changes the target, and a null callback stops forwarding while scores and the open flag are
     * still stored.
     */
    public void setCallback(ResultCallback callback) {
        this.callback = callback;
        scoreListener = new OnScoreChangedListener() {
            @Override
            public void onScoresChanged(int agreeCount, int disagreeCount) {
                // The agree count is taken as the red team's score and the disagree count as the
                // green team's.
                teamRed = agreeCount;
                teamGreen = disagreeCount;
                if (ClassPraxisFragment.this.callback != null) {
                    ClassPraxisFragment.this.callback.onScoresChanged(agreeCount, disagreeCount);
                }
            }
        };
        activityResultListener = new OnIntentResultListener() {
            @Override
            public void onActivityResultData(Intent ret) {
                if (ClassPraxisFragment.this.callback != null) {
                    ClassPraxisFragment.this.callback.onDataReturned(ret);
                }
            }
        };
        resultToggleListener = new OnResultToggleListener() {
            @Override
            public void onResultToggled(boolean toggled) {
                resultOpen = toggled;
                // Only closing is forwarded to the host; opening just updates resultOpen.
                if (!toggled && ClassPraxisFragment.this.callback != null) {
                    ClassPraxisFragment.this.callback.onBackCancelled();
                }
            }
        };
    }

    /** Reloads the answers of the question. */
    public void loadData() {
        loadPraxisSituation();
    }

    /**
     * The page's result as the result dialog shows it: the red team's score, both teams' total
     * and whether the result is open. The page does not know how many were beaten (0).
     */
    public Praxis.ScoreInfo getScoreInfo() {
        Praxis.ScoreInfo info = new Praxis.ScoreInfo();
        info.getScore = teamRed;
        // For example, red 3 and green 2 give getScore 3 and sumScore 5.
        info.sumScore = teamRed + teamGreen;
        info.isOpen = resultOpen;
        return info;
    }
}
