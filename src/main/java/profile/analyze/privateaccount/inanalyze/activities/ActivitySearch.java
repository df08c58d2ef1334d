package profile.analyze.privateaccount.inanalyze.activities;

import android.content.Intent;

import profile.analyze.privateaccount.inanalyze.review.ActivitySearchRew;

/**
 * Search screen of the normal flow: the same input checks, fetch, retries and storage as
 * ActivitySearchRew (layout activity_search_user), but every saved account, private ones too,
 * goes on to ActivityAnalyze, and the bottom text stays shown.
 */
public class ActivitySearch extends ActivitySearchRew {

    @Override
    protected boolean showBottomText() {
        return true;
    }

    @Override
    protected void openSavedProfile() {
        startActivity(new Intent(this, ActivityAnalyze.class));
    }
}
