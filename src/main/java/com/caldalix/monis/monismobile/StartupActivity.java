/*
 * Prepares the shared NewIssueList singleton with this activity as context, then routes to login
 * when Utils reports the token missing. Otherwise it opens the issue list with a request to update
 * on start. Either way, this activity finishes itself, so back navigation does not return to it.
 */
package com.caldalix.monis.monismobile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;

import com.caldalix.monis.monismobile.ServerModel.NewIssueList;
import com.caldalix.monis.monismobile.Utils.Utils;

public class StartupActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_startup);

        NewIssueList newIssueList = NewIssueList.getInstance();
        newIssueList.init(this);

        if (Utils.isTokenMissing(this)) {
            Intent login = new Intent(this, LoginActivity.class);
            startActivity(login);
            finish();
        } else {
            Intent issueListIntent = new Intent(this, NewIssueListActivity.class);
            issueListIntent.putExtra(NewIssueListFragment.Extra_TriggerListUpdate, true); // start up update
            startActivity(issueListIntent);
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
