/*
 * Collects a username, a password and, in debug builds, a server location, then starts
 * NewIssuesIntentService with them as extras. A receiver registered in onCreate and removed in
 * onDestroy listens for the service's local COMPLETED broadcast. On that broadcast it hides the
 * progress bar, re-enables the button, and then takes one of three paths: on success it finishes
 * the activity, optionally opening the issue list; when an upgrade is needed it offers the store
 * page; otherwise it shows the error text. The spinner's display names and the codes DEV, UAT and
 * PROD are mapped both ways, with PROD as the fallback.
 */
package com.caldalix.monis.monismobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.caldalix.monis.monismobile.Data.NewIssueListDataGet;
import com.caldalix.monis.monismobile.Services.NewIssuesIntentService;
import com.caldalix.monis.monismobile.Utils.GooglePlayHelper;
import com.caldalix.monis.monismobile.Utils.Utils;

public class LoginFragment extends Fragment {
    private Button mLoginButton;
    private EditText mUsernameEditText;
    private EditText mPasswordEditText;
    private ProgressBar mProgressBar;
    private TextView mDisclaimerTextView;
    private Spinner mServerLocationSpinner;
    private LinearLayout mServerLocationPanel;

    /**
     * Created in onCreate but uses mProgressBar and mLoginButton, which are only assigned in
     * onCreateView, so it relies on the view existing when a broadcast arrives.
     */
    private BroadcastReceiver mBroadcastReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Activity activity = getActivity();

        activity.setTitle(R.string.login_title);

        // Registered from here until onDestroy, so a result that arrives while the screen is
        // away is still handled.
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Hiding progress first and re-enabling the button at the end puts the screen back
                // into an idle state after every outcome, including the upgrade dialog and the
                // error toast.
                mProgressBar.setVisibility(View.INVISIBLE);

                // The outcome is decoded from the broadcast intent by the service's own helper, so
                // this code never reads the state extra directly.
                NewIssueListDataGet.DownloadState state = NewIssuesIntentService.getDownloadState(intent);
                if(state == NewIssueListDataGet.DownloadState.Success) {
                    // Defaults to true, so a launch without the extra opens the issue list on
                    // success; a caller passing false only gets the login screen closed.
                    boolean success_starts_new_intent = getActivity().getIntent().getBooleanExtra(LoginActivity.Extra_SuccessStartsNewIssueListActivity, true);
                    if(success_starts_new_intent) {
                        // start issue list activity
                        Intent success_intent = new Intent(activity, NewIssueListActivity.class);
                        startActivity(success_intent);
                    }

                    // Runs whether or not the list was started, so the login activity always
                    // leaves the back stack after a successful login.
                    activity.finish();


                }
                else if(state == NewIssueListDataGet.DownloadState.NeedUpgrade){
                    // The positive button opens the app's store page through GooglePlayHelper;
                    // Cancel only shows a toast, and the button is still re-enabled below, so a
                    // retry just reaches this dialog again.
                    AlertDialog.Builder alertBox = new AlertDialog.Builder(activity);
                    alertBox.setMessage("A newer version of the Monis app is available. Please download via the Google Play Store to receive data updates.");
                    alertBox.setPositiveButton("Update", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            GooglePlayHelper.LaunchGooglePlayStorePageForApp(getActivity());
                        }
                    });
                    alertBox.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            Toast.makeText(activity, "You cannot log in until you upgrade.", Toast.LENGTH_LONG).show();
                        }
                    });
                    AlertDialog dialog = alertBox.create();
                    dialog.show();

                }
                else {
                    // Every state other than Success and NeedUpgrade ends here, showing whatever
                    // text the service put in the "error" extra.
                    String err = intent.getStringExtra("error");
                    Toast.makeText(activity, err, Toast.LENGTH_LONG).show();
                }

                mLoginButton.setEnabled(true);
            }
        };
        // Uses the local broadcast manager and filters on the COMPLETED action, so only that
        // in-process broadcast reaches the receiver.
        LocalBroadcastManager.getInstance(activity).registerReceiver(mBroadcastReceiver,
                new IntentFilter(NewIssuesIntentService.COMPLETED));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_login, parent, false);

        mUsernameEditText = (EditText)v.findViewById(R.id.login_username);
        mPasswordEditText = (EditText)v.findViewById(R.id.login_password);
        mProgressBar = (ProgressBar)v.findViewById(R.id.login_progress);
        mDisclaimerTextView = (TextView)v.findViewById(R.id.login_disclaimer);
        mServerLocationSpinner = (Spinner)v.findViewById(R.id.server_location);
        mServerLocationPanel = (LinearLayout) v.findViewById(R.id.server_location_panel);

        final Activity activity = getActivity();

        // SRC_ATOP keeps the background drawable's own alpha and paints this grey over it, so the
        // spinner's shape stays the same but takes this colour.
        int color = Color.parseColor("#cfd2d3");
        mServerLocationSpinner.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

        // The collapsed_spinner layout draws the selected item and expanded_spinner draws the
        // drop-down rows; both show entries of the server_locations array.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(activity,
                R.array.server_locations, R.layout.collapsed_spinner);
        adapter.setDropDownViewResource(R.layout.expanded_spinner);
        mServerLocationSpinner.setAdapter(adapter);

        // In debug builds the saved "serverLocation" preference is mapped to a display name: "DEV"
        // becomes "Development", "UAT" stays "UAT", and anything else, including the default
        // "PROD", becomes "Production". These names must match entries of server_locations for
        // getPosition to find them.
        if(Utils.isDebugVersion()) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            String serverLocation = prefs.getString("serverLocation", "PROD");
            String selectedItem;
            if (serverLocation.equals("DEV"))
                selectedItem = "Development";
            else if (serverLocation.equals("UAT"))
                selectedItem = "UAT";
            else
                selectedItem = "Production";
            int position = adapter.getPosition(selectedItem);
            mServerLocationSpinner.setSelection(position);
        } else {
            // debugging turned off
            mServerLocationPanel.setVisibility(View.GONE);
        }

        // LinkMovementMethod makes links in the disclaimer text respond to taps.
        mDisclaimerTextView.setMovementMethod(LinkMovementMethod.getInstance());

        mLoginButton = (Button)v.findViewById(R.id.login_button);
        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                InputMethodManager imm = (InputMethodManager)activity.getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                // The username field's window token identifies the window whose soft keyboard is
                // closed.
                imm.hideSoftInputFromWindow(mUsernameEditText.getWindowToken(), 0);

                // The button stays disabled until the COMPLETED broadcast re-enables it, which
                // keeps a second service request from starting while one is pending.
                mProgressBar.setVisibility(View.VISIBLE);
                mLoginButton.setEnabled(false);

                Intent intent = new Intent(activity, NewIssuesIntentService.class);
                // Both values are trimmed, so leading and trailing spaces are dropped from the
                // password as well as the username.
                intent.putExtra(NewIssuesIntentService.Extra_Username, mUsernameEditText.getText().toString().trim());
                intent.putExtra(NewIssuesIntentService.Extra_Password, mPasswordEditText.getText().toString().trim());

                // This is the reverse of the mapping in onCreateView: "Development" becomes DEV,
                // "UAT" becomes UAT, and anything else becomes PROD.
                String serverLocation = "PROD";

                if(mServerLocationPanel.getVisibility() == View.VISIBLE) {
                    String serverDisplay = mServerLocationSpinner.getSelectedItem().toString();
                    if(serverDisplay.equals("Development"))
                        serverLocation = "DEV";
                    else if(serverDisplay.equals("UAT"))
                        serverLocation = "UAT";
                    else
                        serverLocation = "PROD";
                }
                intent.putExtra(NewIssuesIntentService.Extra_ServerLocation, serverLocation);

                // The login result comes back only through the COMPLETED broadcast that the
                // receiver from onCreate handles.
                activity.startService(intent);

            }
        });

        return v;
    }

    @Override
    public void onDestroy() {
        // Paired with the registration in onCreate, so the receiver is never registered twice.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }


}
