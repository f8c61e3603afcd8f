/*
 * Checks that NewIssueList, a singleton, persists what updateList is given to the app's files and
 * reads it back only when init is called after freshApp restarts the application. It also covers
 * what happens when an update is rejected, and that clearAll removes both the stored list and the
 * per-app seen marks.
 */
package com.caldalix.monis.monismobile.ServerModel;

import com.caldalix.monis.monismobile.AppTestBase;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.*;

public class NewIssueListTest extends AppTestBase {

    /**
     * The smallest list accepted: format 11 with one issue, M1.
     */
    static final String ONE = "{\"dataFormatVersion\": 11, \"newIssues\": [{\"Name\": \"One\", \"MonisID\": \"M1\"}]}";

    @Test
    public void anUpdateIsStored_andReloadedByTheNextInit() throws Exception {
        NewIssueList.getInstance().updateList(ONE, app);
        freshApp();
        NewIssueList reloaded = NewIssueList.getInstance();
        // A restarted singleton holds no data until init reads the stored file.
        assertFalse(reloaded.hasData());
        reloaded.init(app);
        assertTrue(reloaded.isInited());
        assertEquals("One", reloaded.getNewIssue("M1").getName());
    }

    @Test
    public void unreadableDataKeepsTheListInMemory_butIsWrittenToTheFile() throws Exception {
        NewIssueList list = NewIssueList.getInstance();
        list.updateList(ONE, app);
        // The rejected update leaves M1 in memory but has already overwritten the file, so after a
        // restart init finds nothing usable.
        assertThrows(JsonParser.MDSDataInvalidVersion.class, () -> list.updateList("{\"dataFormatVersion\": 1}", app));
        assertTrue(list.hasNewIssue("M1"));
        freshApp();
        NewIssueList.getInstance().init(app);
        assertFalse(NewIssueList.getInstance().hasData());
    }

    @Test
    public void seenMarksAccumulate_andClearAllRemovesThemWithTheData() throws Exception {
        NewIssueList list = NewIssueList.getInstance();
        list.updateList(ONE, app);
        list.setMarkedAsSeen(app, "M1");
        // Marks add to those already stored, and marking M1 a second time is harmless.
        list.setMarkedAsSeen(app, "M2", "M1");
        assertTrue(list.loadMarkedAsSeen(app).containsAll(Arrays.asList("M1", "M2")));

        list.clearAll(app);
        assertFalse(list.hasData());
        // After clearAll the seen set holds a single empty string rather than being empty, and
        // new_issues.json is deleted.
        assertEquals(new HashSet<>(Arrays.asList("")), list.loadMarkedAsSeen(app));
        assertFalse(app.getFileStreamPath("new_issues.json").exists());
    }
}
