/*
 * Shows the new issues held by the NewIssueList singleton as a list, newest first, with names
 * highlighted until they are marked as seen. onCreate loads the singleton, sets an adapter if data
 * already exists, starts notification registration when needed and builds a receiver for download
 * results. onResume and onPause register and unregister the receivers for the completion
 * broadcasts of the download and registration services. The refresh item starts
 * NewIssuesIntentService and spins its icon until a result arrives. That result may reload the
 * list, offer an upgrade, send the user to login, or report a failure.
 */
package com.caldalix.monis.monismobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.caldalix.monis.monismobile.Data.NewIssueListDataGet;
import com.caldalix.monis.monismobile.ServerModel.NewIssue;
import com.caldalix.monis.monismobile.ServerModel.NewIssueList;
import com.caldalix.monis.monismobile.Services.MonisGcmListenerService;
import com.caldalix.monis.monismobile.Services.MonisRegistrationIntentService;
import com.caldalix.monis.monismobile.Services.NewIssuesIntentService;
import com.caldalix.monis.monismobile.Utils.GooglePlayHelper;
import com.caldalix.monis.monismobile.Utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;

public class NewIssueListFragment extends ListFragment{

    /**
     * Intent extra holding the id of an issue to open at once. It is read and then removed in
     * onCreateOptionsMenu.
     */
    public final static String Extra_RedirectToMonisID = "Extra_RedirectToMonisID";
    /**
     * Boolean intent extra that starts a download when the menu is first built.
     */
    public static final String Extra_TriggerListUpdate = "TriggerListUpdate";

    /**
     * Stays null until data is shown, either at onCreate or on the first successful download.
     * clearLocalData sets it back to null.
     */
    private NewIssueAdapter newIssueListAdapter;
    /**
     * Stays null when registerGcm finds that no registration change is needed.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    /**
     * Created in onCreate and set as the refresh item's action view, so the icon itself can be
     * spun.
     */
    ImageView refreshImage;
    /**
     * One full turn about the view's own centre, since both pivots are 0.5 relative to self.
     */
    RotateAnimation refreshAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

    private BroadcastReceiver mBroadcastReceiver;

    /**
     * Fetches from the singleton and sorts the returned list in place. Every call fetches and
     * sorts again.
     */
    private ArrayList<NewIssue> getList() {
        ArrayList<NewIssue> items = NewIssueList.getInstance().getNewIssues();
        sortList(items);
        return items;
    }

    /**
     * Orders by issue date, newest first, and breaks ties by the date the issue was added, also
     * newest first.
     */
    static void sortList(ArrayList<NewIssue> items)
    {
        Collections.sort(items, new Comparator<NewIssue>() {
            @Override
            public int compare(NewIssue lhs, NewIssue rhs) {
                // Example: an issue dated the 12th against one dated the 10th gives compareTo > 0,
                // which is negated to < 0, so the 12th comes first.
                int result = DiffNullableDates(lhs.getIssueDate(), rhs.getIssueDate());
                if (result == 0) {
                    result = DiffNullableDates(lhs.getNewIssueAdded(), rhs.getNewIssueAdded());
                }
                return result;
            }
        });
    }

    /**
     * A null date compares before any real date. So after the negation, undated issues sort ahead
     * of dated ones. Example: lhs null with rhs set returns -1, so lhs goes first.
     */
    static int DiffNullableDates(Date lhsDate, Date rhsDate) {
        if (lhsDate == null && rhsDate == null) return 0;
        else if (lhsDate == null) return -1;
        else if (rhsDate == null) return 1;
        else return - lhsDate.compareTo(rhsDate);
    }

    void registerGcm() {
        if (MonisRegistrationIntentService.needsRegistrationChange(getContext())) {
            mRegistrationBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // A missing "succeeded" extra defaults to false and is reported as a failure.
                    boolean succeeded = intent.getBooleanExtra("succeeded", false);
                    if (!succeeded) {
                        Toast.makeText(getContext(), R.string.registration_error, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getContext(), "Notification registration success", Toast.LENGTH_LONG).show();
                    }
                }
            };

            // The registration service starts only when Play services are usable. The receiver
            // above is created either way.
            if (checkPlayServices()) {
                Intent intent = new Intent(getContext(), MonisRegistrationIntentService.class);
                getActivity().startService(intent);
            }
        }
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS. A user-recoverable error shows the Play
     * services error dialog with request code 0, and any other error shows a toast.
     */
    private boolean checkPlayServices() {
        boolean result = false;
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getContext());
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, getActivity(), 0).show();
            } else {
                Toast.makeText(getContext(), "Device does not support notification", Toast.LENGTH_LONG).show();
            }
        } else {
            result = true;
        }
        return result;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Must exist before onCreateOptionsMenu and onResume, which both use it.
        refreshImage = new ImageView(getActivity());
        refreshAnimation.setDuration(1500);
        // Repeats without end, so the spin stops only when clearAnimation is called.
        refreshAnimation.setRepeatCount(Animation.INFINITE);

        final Activity activity = getActivity();
        // The singleton is initialised only once, so data already loaded is kept when the fragment
        // is created again.
        if (!NewIssueList.getInstance().isInited())
        {
            NewIssueList.getInstance().init(activity);
        }

        activity.setTitle(R.string.new_issue_list_title);

        setHasOptionsMenu(true);

        // The adapter is set only when data exists. Otherwise the receiver creates it on the first
        // successful download.
        if(NewIssueList.getInstance().hasData()) {
            newIssueListAdapter = new NewIssueAdapter(getList());
            setListAdapter(newIssueListAdapter);
        }

        registerGcm();

        // Registered in onResume for NewIssuesIntentService.COMPLETED. Every result first stops
        // the refresh spin.
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshImage.clearAnimation();

                NewIssueListDataGet.DownloadState downloadState = NewIssuesIntentService.getDownloadState(intent);
                if (downloadState == NewIssueListDataGet.DownloadState.Success) {
                    // The adapter is null here if there was no data at onCreate or if
                    // clearLocalData dropped it.
                    if (newIssueListAdapter == null) {
                        newIssueListAdapter = new NewIssueAdapter(new ArrayList<NewIssue>());
                        setListAdapter(newIssueListAdapter);
                    }

                    // Clearing and then adding replaces every row with the freshly sorted list.
                    newIssueListAdapter.clear();
                    newIssueListAdapter.addAll(getList());
                    newIssueListAdapter.notifyDataSetChanged();
                    setListShown(true);
                    Toast.makeText(activity, R.string.updated_message, Toast.LENGTH_LONG).show();

                } else if (downloadState == NewIssueListDataGet.DownloadState.NeedUpgrade) {
                    // Offers the store page. Cancel falls back to the same handling as a plain
                    // download failure.
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage(R.string.UpgradeDialogMessage);

                    builder.setPositiveButton(R.string.UpgradeDialogUpdateButton, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            GooglePlayHelper.LaunchGooglePlayStorePageForApp(getActivity());
                        }
                    });
                    builder.setNegativeButton(R.string.UpgradeDialogCancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (NewIssueList.getInstance().hasData()) {
                                Toast.makeText(activity, R.string.download_problem, Toast.LENGTH_LONG).show();
                            } else {
                                showNoDataDialog();
                            }
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                } else if (downloadState == NewIssueListDataGet.DownloadState.AuthError) {
                    // Finishing after starting login keeps this screen from staying in the back
                    // stack.
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    getActivity().finish();
                } else {
                    // Any other state keeps the old rows with a toast, or shows the no-data dialog
                    // if there are none.
                    if(NewIssueList.getInstance().hasData()){
                        Toast.makeText(activity, R.string.download_problem, Toast.LENGTH_LONG).show();
                    } else {
                        showNoDataDialog();
                    }
                }
            }
        };
    }

    /**
     * Close finishes the activity. Retry opens login and then finishes this one.
     */
    void showNoDataDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.NewIssueList_NoData)
                .setTitle(R.string.app_name);

        builder.setPositiveButton(R.string.NewIssueList_NoDataClose, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                getActivity().finish();
            }
        });
        builder.setNegativeButton(R.string.NewIssueList_NoData_Retry, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                startActivity(new Intent(getActivity(), LoginActivity.class));
                getActivity().finish();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_new_issue_list, menu);

        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            if (item.getItemId() == R.id.menu_item_refresh) {
                // The refresh item gets an ImageView with the same icon so the rotation can be
                // applied to it. Because an action view takes clicks itself, they are passed on to
                // onOptionsItemSelected.
                refreshImage.setImageDrawable(item.getIcon());
                refreshImage.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View v) {
                        onOptionsItemSelected(item);
                    }
                });
                item.setActionView(refreshImage);
            } else if (item.getItemId() == R.id.menu_item_debug) {
                // Shown only when Utils.isDebugVersion() returns true.
                item.setVisible(Utils.isDebugVersion());
            }
        }


        // Each intent extra is removed once acted on, so a menu created again (for example after
        // a rotation) does not repeat the action.
        if (getActivity().getIntent().getBooleanExtra(Extra_TriggerListUpdate, false))
        {
            getActivity().getIntent().removeExtra(Extra_TriggerListUpdate);
            downloadNewIssues();
        }

        // Opens the issue named by the extra, then removes the extra so the issue is not opened
        // again.
        if (getActivity().getIntent().hasExtra(Extra_RedirectToMonisID)) {
            openNewIssue(getActivity().getIntent().getStringExtra(Extra_RedirectToMonisID));
            getActivity().getIntent().removeExtra(Extra_RedirectToMonisID);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handled items return true. Unknown ids are passed to the superclass.
        boolean result = true;
        switch(item.getItemId()){
            case R.id.menu_item_refresh:
                downloadNewIssues();
                break;
            case R.id.menu_item_clear_local:
                clearLocalData();
                break;
            case R.id.menu_item_connect:
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                intent.putExtra(LoginActivity.Extra_SuccessStartsNewIssueListActivity, false);
                startActivity(intent);
                break;
            case R.id.menu_item_mark_all_as_read:
                // Does nothing while no adapter exists. The ids are collected in a set so repeats
                // collapse, and the notify call makes getView re-read the seen set and switch rows
                // to the regular style.
                if (newIssueListAdapter != null) {
                    HashSet<String> seen = new HashSet<>();
                    for (int i=0; i<getList().size();i++) {
                        seen.add(getList().get(i).getMonisId());
                    }
                    NewIssueList.getInstance().setMarkedAsSeen(getContext(), seen.toArray(new String[0]));
                    newIssueListAdapter.notifyDataSetChanged();
                }
                break;
            // Sends a fake message for each of the first issues in sorted order, at most four.
            // Example: with 2 issues, min(4, 2) gives 2 messages.
            case R.id.menu_fake_notify:
                MonisGcmListenerService faker = new MonisGcmListenerService();
                for (int i = 0; i < Math.min(4, getList().size()); i++)
                {
                    NewIssue openIssue = getList().get(i);
                    faker.fakeMessage(getActivity(), "Fake New Issue", openIssue.getName(), openIssue.getMonisId());
                }
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    /**
     * Passes the id to NewIssueActivity under the "MonisID" key.
     */
    void openNewIssue(String monisId)
    {
        Intent i = new Intent(getActivity(), NewIssueActivity.class);
        i.putExtra("MonisID", monisId);
        startActivity(i);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The position indexes the adapter's rows, which are in sorted order.
        NewIssue newIssue = ((NewIssueAdapter)getListAdapter()).getItem(position);
        openNewIssue(newIssue.getMonisId());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Redraws the rows so they pick up any change to the seen set while paused.
        if (newIssueListAdapter != null) {
            newIssueListAdapter.notifyDataSetChanged();
        }
        // Receivers are unregistered while paused, so a result that arrived then was never seen.
        // The spin is reset here instead.
        refreshImage.clearAnimation();

        LocalBroadcastManager.getInstance(getActivity()).
                registerReceiver(mBroadcastReceiver, new IntentFilter(NewIssuesIntentService.COMPLETED));

        LocalBroadcastManager.getInstance(getActivity()).
                registerReceiver(mRegistrationBroadcastReceiver, new IntentFilter(MonisRegistrationIntentService.COMPLETED));
    }

    @Override
    public void onPause()
    {
        // Matches the two registrations made in onResume.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mBroadcastReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();

    }

    /**
     * Shows a toast, spins the icon and starts the service. The outcome comes back through the
     * COMPLETED broadcast handled in mBroadcastReceiver.
     */
    private void downloadNewIssues() {
        Toast.makeText(getActivity(), R.string.checking_for_updates, Toast.LENGTH_SHORT).show();
        refreshImage.startAnimation(refreshAnimation);

        Intent intent = new Intent(getActivity(), NewIssuesIntentService.class);
        getActivity().startService(intent);
    }

    private void clearLocalData() {
        // Clears the local data held by NewIssueList. The adapter, if any, then drops its rows and
        // is let go, as before any data was shown, until the next successful download.
        NewIssueList.getInstance().clearAll(getActivity());
        // The adapter only exists once some data has been shown
        if (newIssueListAdapter != null) {
            newIssueListAdapter.clear();
            newIssueListAdapter = null;
        }
    }

    /**
     * Passes 0 as the layout resource because getView inflates its own row layout.
     */
    private class NewIssueAdapter extends ArrayAdapter<NewIssue> {
        public NewIssueAdapter(ArrayList<NewIssue> newIssues) {
            super(getActivity(), 0, newIssues);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled row is reused when one is given, and only new rows are inflated.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater()
                        .inflate(R.layout.list_item_new_issue, null);
            }

            NewIssue newIssue = getItem(position);

            TextView nameTextView =
                    (TextView)convertView.findViewById(R.id.new_issue_list_item_name);
            nameTextView.setText(newIssue.getName());

            // The seen set is loaded for every row drawn. Unseen issues get the HighlightedText
            // style.
            HashSet<String> alreadySeen = NewIssueList.getInstance().loadMarkedAsSeen(getContext());
            boolean seen = alreadySeen.contains(newIssue.getMonisId());
            int textStyle = seen ? R.style.RegularText : R.style.HighlightedText;
            nameTextView.setTextAppearance(getActivity(), textStyle);

            return convertView;
        }
    }
}
