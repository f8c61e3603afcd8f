/*
 * Shows one issue's update notes as text. onCreate finds the issue in the shared NewIssueList by
 * the activity's "MonisID" extra, and onCreateView puts its getMdsUpdateNotes text into the label.
 */
package com.caldalix.monis.monismobile;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.caldalix.monis.monismobile.ServerModel.NewIssue;
import com.caldalix.monis.monismobile.ServerModel.NewIssueList;

public class NewIssueCommentaryFragment extends Fragment {
    private NewIssue mNewIssue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        String monisId = getActivity().getIntent().getStringExtra("MonisID");
        mNewIssue = NewIssueList.getInstance().getNewIssue(monisId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_new_issue_commentary, container, false);

        // Catching Exception also covers a null mNewIssue. In that case the toast shows the
        // exception message and the activity is finished, but the inflated view is still returned.
        try {
            TextView commentaryView = (TextView) v.findViewById(R.id.new_issue_commentary_label);
            commentaryView.setText(mNewIssue.getMdsUpdateNotes());
        } catch(Exception e) {
            Toast.makeText(getActivity(), "Data error for bond, cannot display " + e.getMessage(), Toast.LENGTH_LONG).show();
            getActivity().finish();
        }

        return v;
    }



}
