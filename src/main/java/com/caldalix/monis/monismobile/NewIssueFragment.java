/*
 * Shows one issue as icon tabs in a FragmentTabHost. onCreate initialises the shared NewIssueList
 * if it has not been set up and sets a default title. onCreateView always adds the terms tab. It
 * adds the valuation and fingerprint tabs only when stored valuation data exists, and the
 * commentary tab only when update notes exist. Those are the values the tab fragments read for the
 * issue chosen by the "MonisID" extra. Each tab's icon indicator comes from setupTabSpec, and
 * creating the view marks the issue as seen.
 */
package com.caldalix.monis.monismobile;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.content.res.ResourcesCompat;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.caldalix.monis.monismobile.ServerModel.NewIssue;
import com.caldalix.monis.monismobile.ServerModel.NewIssueList;

public class NewIssueFragment extends Fragment {

    @Override
    public void onCreate (Bundle savedInstanceState){
        // Initialised before onCreateView and the tab fragments call getNewIssue on the shared
        // list.
        if(!NewIssueList.getInstance().isInited()) {
            NewIssueList.getInstance().init(getActivity());
        }

        getActivity().setTitle(R.string.new_issue_title);
        super.onCreate(savedInstanceState);
    }

    // Builds a white (unselected) and blue (selected) tinted copy of the icon as the tab indicator
    void setupTabSpec(TabHost.TabSpec spec, int drawable, String title) {
        // The cast requires the drawable resource to be a BitmapDrawable.
        Bitmap originalBitmap = ((BitmapDrawable) ResourcesCompat.getDrawable(getResources(), drawable, null)).getBitmap();
        Bitmap unselectedBitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Bitmap selectedBitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);

        for (int y = 0; y < originalBitmap.getHeight(); ++y) {
            for (int x = 0; x < originalBitmap.getWidth(); ++x) {
                int c = originalBitmap.getPixel(x, y);
                // Only each pixel's alpha is kept. Unselected pixels become white at 70% of the
                // original alpha (alpha 200 gives 140), and selected pixels become blue (0, 128,
                // 255) at the full original alpha.
                unselectedBitmap.setPixel(x, y, Color.argb((int)(0.7 * Color.alpha(c)), 255, 255, 255));
                selectedBitmap.setPixel(x, y, Color.argb(Color.alpha(c), 0, 128, 255));
            }
        }

        StateListDrawable indicator = new StateListDrawable();
        // StateListDrawable uses the first state that matches, so the selected state must be added
        // before the wild card, which matches everything.
        indicator.addState(new int[] { android.R.attr.state_selected }, new BitmapDrawable(getResources(), selectedBitmap));
        indicator.addState(StateSet.WILD_CARD, new BitmapDrawable(getResources(), unselectedBitmap));
        // The text label is null, so the indicator is the tinted icon alone.
        spec.setIndicator(null, indicator);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_new_issue, parent, false);

        // The layout's root must have the tab host as its first child.
        FragmentTabHost host = (FragmentTabHost) view.getChildAt(0);
        // The child fragment manager nests the tab fragments under this fragment, and their views
        // go into the standard tabcontent container.
        host.setup(getActivity(), getChildFragmentManager(), android.R.id.tabcontent);

        String title = getString(R.string.new_issue_tab_terms_name);
        int drawable = R.drawable.ic_format_list_bulleted_black_24dp;
        TabHost.TabSpec tab = host.newTabSpec("termsTab");
        setupTabSpec(tab, drawable, title);
        host.addTab(tab, NewIssueSummaryFragment.class, null);

        String monisId = getActivity().getIntent().getStringExtra("MonisID");
        NewIssue issue = NewIssueList.getInstance().getNewIssue(monisId);
        // A null or blank name keeps the new_issue_title set in onCreate.
        if(issue.getName() != null && !issue.getName().trim().isEmpty()) {
            // Set the title for the activity Summary with the security name
            getActivity().setTitle(issue.getName());
        }

        // The fingerprint tab reads getStoredValuationData() without a null check, so both of
        // these tabs are added only when that data exists.
        if(issue.getStoredValuationData() != null) {
            title = getString(R.string.new_issue_tab_valuation_name);
            drawable = R.drawable.ic_grid_on_black_24dp;
            tab = host.newTabSpec("indicativeOutputsTab");
            setupTabSpec(tab, drawable, title);
            host.addTab(tab, NewIssueIndicativeOutputs.class, null);

            title = getString(R.string.new_issue_tab_fingerprint_name);
            drawable =R.drawable.ic_fingerprint_black_24dp;
            tab = host.newTabSpec("fingerprintTab");
            setupTabSpec(tab, drawable, title);
            host.addTab(tab, NewIssueFingerprintFragment.class, null);
        }

        // Only a null value hides the tab, so empty notes still add an empty commentary tab.
        if(issue.getMdsUpdateNotes() != null) {
            title = getString(R.string.new_issue_tab_commentary_name);
            drawable = R.drawable.ic_comment_black_24dp;
            tab = host.newTabSpec("commentaryTab");
            setupTabSpec(tab, drawable, title);
            host.addTab(tab, NewIssueCommentaryFragment.class, null);
        }

        // Every tab's title view, found by android.R.id.title, is coloured white; each indicator
        // view must contain that id.
        for(int i=0; i<host.getTabWidget().getChildCount(); ++i) {
            View child = host.getTabWidget().getChildAt(i);
            TextView title_tv = (TextView)child.findViewById(android.R.id.title);
            title_tv.setTextColor(Color.WHITE);
        }

        // The issue is marked as seen each time this view is created.
        NewIssueList.getInstance().setMarkedAsSeen(getContext(), monisId);

        return view;
    }

}
