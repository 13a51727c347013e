/*
 * Checks a sync started from the home screen end to end. A band is connected through
 * AppStart.mainWithBand, and a tap on the ivState control starts the sync. The test then polls
 * until three things hold together: the sync-end key is set, the screen's bSync flag is cleared,
 * and the ring shows the stored total. Only then does it compare the band's day of steps with the
 * type-1 rows that stepsToday sums from the database.
 */
package com.lanratra.ibraceletplus.aigoband;

import com.lanratra.ibraceletplus.aigoband.bean.SportHistoryItem;
import com.lanratra.ibraceletplus.aigoband.main.DupMainActivity;
import com.lanratra.ibraceletplus.aigoband.util.DateUtil;
import com.lanratra.ibraceletplus.aigoband.widget.ProgressView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.lang.reflect.Field;
import java.util.Date;

import stubs.band.BandStandIn;

import static org.junit.Assert.assertEquals;

/**
 * Sync from the home screen: with the band connected behind the SDK's licence check, a tap on the sync control stores
 * the band's day of steps in sport_history and the home ring shows that total.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class BandSyncTest {

    @Test
    public void syncControlStoresTheBandsDayAndHomeShowsItsTotal() throws Exception {
        BandStandIn band = new BandStandIn(RuntimeEnvironment.getApplication(), "AigoBand", "C0:11:22:33:44:55", 7);
        final DupMainActivity main = AppStart.mainWithBand(band);
        IBraceletplusSQLiteHelper db = IBraceletplusSQLiteHelper.getInstance();

        // The tap is the only trigger here; the rest of the test just waits for what the sync
        // writes.
        main.findViewById(R.id.ivState).performClick();

        // The sync-end key is the prefix, then the band address, then this member id, so the id
        // has to be read back from the same store.
        final String mid = db.getRunningData("memberid", "");
        final ProgressView ring = main.findViewById(R.id.sport_tasks_view);
        // The ring keeps its shown text in a private String field, so the test reads it by
        // reflection and compares it with a number turned into a string.
        final Field shown = ProgressView.class.getDeclaredField("value");
        shown.setAccessible(true);
        // All three conditions must hold in the same poll. Checking only the key could pass before
        // the ring redraws, and checking only the ring could match a stale total.
        BandStandIn.runUntil(() -> !db.getRunningData("keepfitACTION_START_HISTORY_END" + band.address + mid, "0").equals("0")
                && !main.bSync && String.valueOf(stepsToday(db, band.address, mid)).equals(shown.get(ring)), 90000);
        // The stored sum is read again after the wait, so both asserts compare against one value.
        int stored = stepsToday(db, band.address, mid);
        assertEquals(band.stepsToday(), stored);
        assertEquals(String.valueOf(stored), shown.get(ring));
    }

    private static int stepsToday(IBraceletplusSQLiteHelper db, String macid, String mid) {
        // The window starts at getDateOffset(now, 0) in seconds and runs for 24*3600 seconds with
        // an inclusive end. For example, a start of 1,000,000 gives an end of 1,086,399.
        long start = DateUtil.getDateOffset(new Date(), 0).getTime() / 1000;
        int total = 0;
        for (SportHistoryItem item : db.querySportHistory(macid, mid, 1, start, start + 24 * 3600 - 1)) {
            total += item.getStep();
        }
        return total;
    }
}
