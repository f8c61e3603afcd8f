/*
 * Supplies a new NewIssueFragment through createFragment as the activity's fragment.
 */
package com.caldalix.monis.monismobile;

import android.support.v4.app.Fragment;

public class NewIssueActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new NewIssueFragment();
    }

}
