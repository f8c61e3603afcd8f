/*
 * Hosts a NewIssueListFragment as this activity's single fragment.
 */
package com.caldalix.monis.monismobile;

import android.support.v4.app.Fragment;

public class NewIssueListActivity extends SingleFragmentActivity {

	@Override
	protected Fragment createFragment() {
        return new NewIssueListFragment();
	}
}
