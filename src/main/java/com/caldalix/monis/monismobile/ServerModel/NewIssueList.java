/*
 * Keeps one process-wide map of new issues keyed by Monis id. The map is backed by a private JSON
 * file, and a set of seen ids is kept in the default SharedPreferences. init rebuilds the map from
 * the file written by the last updateList. updateList writes the raw text to that file before
 * parsing it into the map. clearAll drops the map, empties the seen set and deletes the file. Most
 * methods synchronize on the single instance, so map reads and replacements happen one at a time.
 */
package com.caldalix.monis.monismobile.ServerModel;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.common.base.Joiner;
import com.caldalix.monis.monismobile.Utils.Tags;
import com.caldalix.monis.monismobile.Utils.Utils;

import java.io.File;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

//This is a snapshot (singleton) of all the current new issues
public class NewIssueList {
    private static NewIssueList sInstance;
    private static final String FILENAME = "new_issues.json";

    /**
     * Null until a list has been parsed; hasData reports exactly this. A successful parse always
     * swaps in a whole new map.
     */
    private HashMap<String, NewIssue> mNewIssues = null;
    /**
     * Set true after init runs even when the file was missing or unparseable. It means a load was
     * attempted, not that data exists.
     */
    private boolean mInited = false;


    private NewIssueList(){}

    public static synchronized NewIssueList getInstance(){
        if(sInstance == null){
            sInstance = new NewIssueList();
        }
        return sInstance;
    }

    /**
     * Copies the values into a new list, so callers may modify it freely. The order follows
     * HashMap iteration, not the order the server sent.
     */
    public synchronized ArrayList<NewIssue> getNewIssues(){
        return new ArrayList<NewIssue>(mNewIssues.values());
    }

    /*
    Returns true once a list of new issues has been loaded
     */
    public synchronized boolean hasData(){
        return mNewIssues != null;
    }

    public synchronized NewIssue getNewIssue(String monisId){
        return mNewIssues.get(monisId);
    }


    public synchronized void clearAll(Context context){
        mNewIssues = null;
        saveMarkedAsSeen(context, new HashSet<String>());

        File currentFile = context.getFileStreamPath(FILENAME);
        if(currentFile.exists()){
            currentFile.delete();
        }
    }

    /**
     * Replaces the map instead of merging into it, so issues absent from the new list disappear. A
     * repeated Monis id keeps the last occurrence.
     */
    private void update(ArrayList<NewIssue> newIssues){
        mNewIssues = new HashMap<>();
        for(NewIssue newIssue: newIssues){
            mNewIssues.put(newIssue.getMonisId(), newIssue);
        }
    }

    public synchronized boolean isInited() {
        return mInited;
    }

    public synchronized void init(Context context){
        // Reads the file saved by the last updateList. If parsing throws MDSDataException, the
        // current map is left untouched.
        String currentData = Utils.loadFromPrivateFile(context, FILENAME);
        try {
            ArrayList<NewIssue> newIssues = JsonParser.parseNewIssuesList(currentData);
            update(newIssues);
        }
        catch(JsonParser.MDSDataException ex){
            //no usable stored data to load
        }
        mInited = true;
    }

    /**
     * Adds ids to the stored set instead of replacing it: stored {a} plus b and c saves {a, b, c}.
     * Repeated ids fold away because a set is used.
     */
    public void setMarkedAsSeen(Context context, String... monisIDs) {
        HashSet<String> seen = loadMarkedAsSeen(context);
        seen.addAll(Arrays.asList(monisIDs));
        saveMarkedAsSeen(context, seen);
    }

    public synchronized HashSet<String> loadMarkedAsSeen(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Seen ids are kept as one space-joined string, the format saveMarkedAsSeen writes.
        String seenString = prefs.getString("SeenMonisIDs", "");
        return new HashSet<>(Arrays.asList(seenString.split(" ")));
    }

    private synchronized void saveMarkedAsSeen(Context context, HashSet<String> monisIds) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("SeenMonisIDs", Joiner.on(" ").join(monisIds));
        // commit writes synchronously, so the seen set is on disk before this method returns.
        edit.commit();
    }

    private static void saveToFile(Context context, String data){
        Writer writer = null;
        try {
            // MODE_PRIVATE overwrites the file. Write errors are only logged.
            OutputStream out = context.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            writer = new OutputStreamWriter(out);
            writer.write(data);
        }
        catch (Exception ex){
            Log.d(Tags.APP, "File save error: ", ex);
        }
        finally {
            try {
                if(writer != null){
                    writer.close();
                }
            }
            catch(Exception ex){
                Log.d(Tags.APP, "File save error: ", ex);
            }
        }
    }

    /**
     * The file is written before parsing. Text that then fails to parse has already replaced the
     * saved copy, while the exception leaves the in-memory map unchanged.
     */
    public synchronized void updateList(String data, Context context) throws JsonParser.MDSDataException {
        //First save to a file
        saveToFile(context, data);

        //Then parse
        ArrayList<NewIssue> newIssues = JsonParser.parseNewIssuesList(data);
        update(newIssues);
    }

    public synchronized boolean hasNewIssue(String monisId){
        return mNewIssues.containsKey(monisId);
    }
}
