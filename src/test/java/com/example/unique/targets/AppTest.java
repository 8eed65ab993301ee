/*
 * Robolectric tests that drive the plan list, the add screen and the plan screen, and check what
 * they show against what DbHelper stores. Data is seeded directly through DbHelper, then read back
 * so each object carries the row id the database assigned. Screens are started from the intents
 * the previous screen queued, and results are handed back by hand, so each test follows the same
 * order: start, act, finish the child, return its result, then read the list. The main looper is
 * idled before reading lists or after dialog clicks so posted work has run.
 */
package com.example.unique.targets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.unique.targets.database.DbHelper;
import com.example.unique.targets.model.Plan;
import com.example.unique.targets.model.Target;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /** DbHelper keeps the context of the first test's application; each test starts it anew. */
    @Before
    public void freshDatabase() throws Exception {
        useHelper(null);
    }

    /** Sets the shared helper that DbHelper.getInstance hands out; null makes it build a new one. */
    private static void useHelper(DbHelper dbHelper) throws Exception {
        // Looked up by name at runtime, so renaming the field in DbHelper makes every test fail
        // with NoSuchFieldException.
        Field helper = DbHelper.class.getDeclaredField("mDbhelper");
        helper.setAccessible(true);
        helper.set(null, dbHelper);
    }

    /**
     * Saves a plan, then takes the last listed plan as the saved one, which relies on getPlans
     * listing the newest plan last.
     */
    private static Plan savedPlan(String name, int target, int finished) {
        Plan plan = new Plan();
        plan.setPlanName(name);
        plan.setPlanNun(target);
        DbHelper.addPlan(RuntimeEnvironment.getApplication(), plan);
        List<Plan> plans = plans();
        plan = plans.get(plans.size() - 1);
        // The finished count goes in through an update on the read-back plan, since only that copy
        // carries the assigned id.
        plan.setFinishNun(finished);
        DbHelper.updataPlan(RuntimeEnvironment.getApplication(), plan);
        return plan;
    }

    private static Target savedEntry(Plan plan, String note, int count) {
        Target target = new Target();
        target.setPlanId(plan.getId());
        target.setPlanName(plan.getPlanName());
        target.setNote(note);
        target.setFinishNum(count);
        // A fixed time, so expected row text can be built through Constants.dateFomate.
        target.setCtime(1_700_000_000_000L);
        DbHelper.addTarget(RuntimeEnvironment.getApplication(), target);
        // Like savedPlan, relies on the newest entry being listed last.
        List<Target> targets = entries(plan);
        return targets.get(targets.size() - 1);
    }

    private static List<Plan> plans() {
        return DbHelper.getPlans(RuntimeEnvironment.getApplication());
    }

    private static List<Target> entries(Plan plan) {
        return DbHelper.getTagateById(RuntimeEnvironment.getApplication(), plan.getId());
    }

    private static MainActivity main() {
        // setup runs the activity through create, start and resume, so its views and list are
        // ready.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static PlanActivity open(Plan plan) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlanActivity.class);
        intent.putExtra(Constants.plan, plan);
        return Robolectric.buildActivity(PlanActivity.class, intent).setup().get();
    }

    /** The first row that the screen's list shows, once the list is laid out. */
    private static View firstRow(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        // The main screen reuses the targets_rv id for its plan list; getChildAt returns null when
        // the list is empty.
        return ((RecyclerView) activity.findViewById(R.id.targets_rv)).getChildAt(0);
    }

    /** Taps the list's first row and opens the screen that the tap starts. */
    private static PlanActivity openFirstRow(MainActivity main) {
        // The tap starts PlanActivity only as a queued intent; peek leaves it queued so returnTo
        // can pop it later.
        firstRow(main).performClick();
        return Robolectric.buildActivity(PlanActivity.class,
                shadowOf(main).peekNextStartedActivity()).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** The texts of each row that the screen's list shows. */
    private static List<String> rows(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.targets_rv);
        List<String> rows = new ArrayList<>();
        // Only laid-out children are read, so rows scrolled out of view are missed.
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            StringBuilder texts = new StringBuilder();
            for (int j = 0; j < row.getChildCount(); j++) {
                // Every direct child of a row must be a TextView or the cast fails; a plan row
                // reads e.g. "读书|3 / 10".
                texts.append(j > 0 ? "|" : "").append(((TextView) row.getChildAt(j)).getText());
            }
            rows.add(texts.toString());
        }
        return rows;
    }

    /** Hands the child screen's result back to the list, as the system does when it closes. */
    private static void returnTo(MainActivity main, Activity child) {
        assertTrue(child.isFinishing());
        // getNextStartedActivity pops the intent that opened the child, pairing the result with
        // that request; no data intent is sent, only the code.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(),
                shadowOf(child).getResultCode(), null);
    }

    /** Checks the open dialog's title and clicks its "删除". */
    private static void confirm(String title) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        assertEquals("删除", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // The positive button is the delete action; the idle lets work posted by the click run
        // before the caller checks.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static PopupWindow popup(PlanActivity screen) {
        screen.findViewById(R.id.add_iv).performClick();
        // The popup is not returned by the screen, so it is fetched as the latest one the
        // application shows.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Types a count and a note into the entry popup and clicks its add button. */
    private static void fill(PopupWindow popup, String count, String note) {
        type(popup.getContentView(), R.id.finish_num, count);
        type(popup.getContentView(), R.id.finish_note, note);
        // The popup's own add_iv, not the screen's button of the same id.
        popup.getContentView().findViewById(R.id.add_iv).performClick();
    }

    private static float dim(Activity activity) {
        // The tests expect 0.7 while the entry popup is open and 1 once it closes.
        return activity.getWindow().getAttributes().alpha;
    }

    @Test
    public void startShowsCountdownAndPlansAndOpensOne() {
        savedPlan("读书", 10, 3);
        MainActivity main = main();
        LocalDate today = LocalDate.now();
        assertEquals("我的目标", text(main, R.id.toolbar_title));
        assertEquals("距离 " + today.getYear() + " 结束还有：", text(main, R.id.days_title));
        // Days from today to the first day of next year, so on the last day of a year this is 1.
        assertEquals("" + ChronoUnit.DAYS.between(today, LocalDate.of(today.getYear() + 1, 1, 1)),
                text(main, R.id.days));
        assertEquals(Collections.singletonList("读书|3 / 10"), rows(main));

        // Tapping the row opens that plan's screen with its name as title.
        assertEquals("读书", text(openFirstRow(main), R.id.toolbar_title));
    }

    @Test
    public void newPlanIsSavedAndListed() {
        MainActivity main = main();
        main.findViewById(R.id.add_iv).performClick();
        Intent intent = shadowOf(main).peekNextStartedActivity();
        AddActivity add = Robolectric.buildActivity(AddActivity.class, intent).setup().get();
        assertEquals("新建目标", text(add, R.id.toolbar_title));
        // The spaces around the name do not reach the list row below, so the name is trimmed
        // before saving.
        type(add.getWindow().getDecorView(), R.id.plan_et, " 跑步 ");
        type(add.getWindow().getDecorView(), R.id.plan_num, "5");
        // Saving finishes the screen with RESULT_OK, which the list screen uses to reload.
        shadowOf(add).clickMenuItem(R.id.menu_ok);

        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        returnTo(main, add);
        // A new plan starts with nothing finished, hence "0 / 5".
        assertEquals(Collections.singletonList("跑步|0 / 5"), rows(main));
    }

    @Test
    public void newPlanNeedsNameThenNumberAndUpSavesNothing() {
        AddActivity add = Robolectric.buildActivity(AddActivity.class).setup().get();
        // The name is checked before the number, so a missing name is reported even with a number
        // present.
        type(add.getWindow().getDecorView(), R.id.plan_num, "5");
        shadowOf(add).clickMenuItem(R.id.menu_ok);
        assertEquals("请输入计划", ShadowToast.getTextOfLatestToast());

        type(add.getWindow().getDecorView(), R.id.plan_et, "跑步");
        // A blank number counts as empty.
        type(add.getWindow().getDecorView(), R.id.plan_num, " ");
        shadowOf(add).clickMenuItem(R.id.menu_ok);
        assertEquals("请输入目标", ShadowToast.getTextOfLatestToast());
        // Failed checks keep the screen open.
        assertFalse(add.isFinishing());

        shadowOf(add).clickMenuItem(android.R.id.home);
        assertTrue(add.isFinishing());
        // Going up saves nothing and reports cancel.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(add).getResultCode());
        assertTrue(plans().isEmpty());
    }

    @Test
    public void planScreenShowsCutTitleProgressAndEntries() {
        Plan plan = savedPlan("一二三四五六七八九", 10, 4);
        savedEntry(plan, "晨跑", 4);

        PlanActivity screen = open(plan);
        // A nine-character name is cut to its first seven, while the eight-character one below
        // shows whole.
        assertEquals("一二三四五六七", text(screen, R.id.toolbar_title));
        assertEquals("4 / 10", text(screen, R.id.progress));
        // Entry rows read note, count, then formatted time.
        assertEquals(Collections.singletonList("晨跑|4|" + Constants.dateFomate(1_700_000_000_000L)),
                rows(screen));
        assertEquals("一二三四五六七八", text(open(savedPlan("一二三四五六七八", 1, 0)), R.id.toolbar_title));
    }

    @Test
    public void recordedEntryAddsToProgress() {
        Plan plan = savedPlan("跑步", 10, 2);
        PlanActivity screen = open(plan);
        PopupWindow popup = popup(screen);
        assertTrue(popup.isShowing());
        // Opening the popup dims the plan screen.
        assertEquals(0.7f, dim(screen), 0.001f);

        fill(popup, "3", "晨跑");

        assertFalse(popup.isShowing());
        assertEquals(1f, dim(screen), 0.001f);
        // The entry's count adds to the plan's finished count: 2 + 3 = 5, shown and stored.
        assertEquals("5 / 10", text(screen, R.id.progress));
        assertEquals("晨跑", rows(screen).get(0).split("\\|")[0]);
        assertEquals(5, plans().get(0).getFinishNun());
        assertEquals(3, entries(plan).get(0).getFinishNum());
    }

    @Test
    public void entryNeedsCountThenNoteAndCancelSavesNothing() {
        Plan plan = savedPlan("跑步", 10, 0);
        PlanActivity screen = open(plan);
        PopupWindow popup = popup(screen);
        // The count is checked before the note; a blank count is refused.
        fill(popup, " ", "晨跑");
        assertEquals("请输入完成数量", ShadowToast.getTextOfLatestToast());

        fill(popup, "3", "");
        assertEquals("请输入备注", ShadowToast.getTextOfLatestToast());
        // Refused input keeps the popup open with its text.
        assertTrue(popup.isShowing());

        popup.getContentView().findViewById(R.id.cancel_iv).performClick();
        assertFalse(popup.isShowing());
        assertEquals(1f, dim(screen), 0.001f);
        // Cancelling closes the popup and restores the window without saving either the entry or
        // the plan.
        assertTrue(entries(plan).isEmpty());
        assertEquals(0, plans().get(0).getFinishNun());
    }

    @Test
    public void deletedEntryLeavesProgress() {
        Plan plan = savedPlan("跑步", 10, 0);
        PlanActivity screen = open(plan);
        fill(popup(screen), "3", "晨跑");

        // A long press on the entry asks for confirmation, titled with the entry's note.
        firstRow(screen).performLongClick();
        confirm("删除 晨跑");

        // Deleting the entry takes its count back off the plan: 3 after adding, 0 after deleting.
        assertEquals("0 / 10", text(screen, R.id.progress));
        assertTrue(rows(screen).isEmpty());
        assertTrue(entries(plan).isEmpty());
        assertEquals(0, plans().get(0).getFinishNun());
    }

    @Test
    public void deletedPlanTakesItsEntriesAndLeavesTheList() {
        Plan plan = savedPlan("跑步", 10, 0);
        savedPlan("读书", 5, 0);
        MainActivity main = main();
        PlanActivity screen = openFirstRow(main);
        fill(popup(screen), "3", "晨跑");

        // Deleting the plan finishes its screen, which returnTo checks.
        screen.findViewById(R.id.delete_plan).performClick();
        confirm("删除 跑步");

        returnTo(main, screen);
        // Only the other plan remains, and the deleted plan's entry is gone from the database too.
        assertEquals(Collections.singletonList("读书|0 / 5"), rows(main));
        assertTrue(entries(plan).isEmpty());
    }

    @Test
    public void leavingPlanReloadsListOnlyAfterChange() {
        savedPlan("跑步", 10, 0);
        MainActivity main = main();
        PlanActivity screen = openFirstRow(main);
        fill(popup(screen), "3", "晨跑");
        // Leaving after a change makes the list reload and show 3 / 10.
        shadowOf(screen).clickMenuItem(android.R.id.home);
        returnTo(main, screen);
        assertEquals(Collections.singletonList("跑步|3 / 10"), rows(main));

        // Added straight to the database, so the list only shows it if it reloads.
        savedPlan("读书", 5, 0);
        screen = openFirstRow(main);
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        returnTo(main, screen);
        // Leaving without a change returns RESULT_CANCELED, and the list is not reloaded, so the
        // new plan stays hidden.
        assertEquals(Collections.singletonList("跑步|3 / 10"), rows(main));
    }

    @Test
    public void dbHelperKeepsPlansAndEntries() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        final List<Cursor> cursors = new ArrayList<>();
        // A helper whose cursor factory records every cursor it makes, so the end of the test can
        // check that each query closed its cursor.
        useHelper(new DbHelper(context, DbHelper.DATABASE_NAME, new SQLiteDatabase.CursorFactory() {
            @Override
            public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String table,
                                    SQLiteQuery query) {
                cursors.add(new SQLiteCursor(driver, table, query));
                return cursors.get(cursors.size() - 1);
            }
        }, DbHelper.DATABASE_VERSION));
        Plan run = savedPlan("跑步", 10, 0);
        Plan read = savedPlan("读书", 5, 2);
        read.setPlanName("读书2");
        // Renaming through updataPlan must keep the finished and target counts, checked below.
        DbHelper.updataPlan(context, read);
        Target morning = savedEntry(run, "晨跑", 3);
        savedEntry(run, "夜跑", 2);
        savedEntry(read, "一章", 1);
        assertEquals(run.getId(), morning.getPlanId());
        assertEquals("跑步", morning.getPlanName());
        assertEquals(1_700_000_000_000L, morning.getCtime());

        DbHelper.deleteTarget(context, morning);
        assertEquals("夜跑", entries(run).get(0).getNote());
        assertEquals(1, entries(run).size());
        // Given a Plan, deleteTarget removes all its entries but leaves the plan itself.
        DbHelper.deleteTarget(context, run);
        assertTrue(entries(run).isEmpty());
        assertEquals(2, plans().size());

        // deletePlan removes the plan row; for read it also removes its remaining entry.
        DbHelper.deletePlan(context, run);
        assertEquals(1, plans().size());
        assertEquals("读书2", plans().get(0).getPlanName());
        assertEquals(2, plans().get(0).getFinishNun());
        assertEquals(5, plans().get(0).getPlanNun());
        DbHelper.deletePlan(context, read);
        assertTrue(entries(read).isEmpty());
        assertTrue(plans().isEmpty());
        for (Cursor cursor : cursors) {
            // Every cursor DbHelper opened during the test must be closed by now.
            assertTrue(cursor.isClosed());
        }
    }
}
