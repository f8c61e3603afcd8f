/*
 * Supplies a new LoginFragment through createFragment and defines the intent extra that decides
 * what a successful login opens.
 */
package com.caldalix.monis.monismobile;

import android.support.v4.app.Fragment;

public class LoginActivity extends SingleFragmentActivity {
    public static final String Extra_SuccessStartsNewIssueListActivity = "Extra_SuccessStartsNewIssueListActivity";

    @Override
    protected Fragment createFragment() {
        return new LoginFragment();
    }
}
