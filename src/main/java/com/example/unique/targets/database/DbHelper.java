/*
 * Stores plans and their targets in a local SQLite database through one shared helper instance.
 * Each static method gets the helper from getInstance, opens a readable or writable database, runs
 * one query, insert, update or delete (two deletes in deletePlan), and closes the database before
 * returning. Plans live in the plans table and targets in the target table. A target points at its
 * plan by storing the plan's rowid in the target_id column. Rows are keyed by SQLite's implicit
 * rowid, which is read back into the model objects' ids and used in every update and delete by id.
 */
package com.example.unique.targets.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.Nullable;

import com.example.unique.targets.model.Plan;
import com.example.unique.targets.model.Target;

import java.util.ArrayList;
import java.util.List;

public class DbHelper extends SQLiteOpenHelper {
    private static final String TAG = "DbHelper";
    public static final String DATABASE_NAME = "target.db";
    public static final int DATABASE_VERSION = 1;
    public static final String PLAN_NAME = "name";
    public static final String FINISH_NUM = "finish_num";
    public static final String PLAN_NUM = "plan_num";
    public static final String NOTE = "note";
    public static final String TARGET = "target";
    public static final String PLAN_ID = "target_id";
    public static final String PLAN = "plans";
    public static final String CTIME = "ctime";
    /**
     * Lazily created shared instance, handed out by getInstance.
     */
    private static DbHelper mDbhelper;
    public static final String ROWID = "rowid";
    /**
     * Projections for target and plan queries. Rowid is named explicitly because neither table
     * declares an id column, so the implicit SQLite rowid is the only row key and is not returned
     * unless asked for.
     */
    public static final String[] TAR_INFO = new String[]{ROWID, NOTE, CTIME, PLAN_ID, PLAN_NAME, FINISH_NUM};
    public static final String[] PLAN_INFO = new String[]{ROWID, PLAN_NAME, PLAN_NUM, FINISH_NUM};

    /**
     * The outer null check skips the lock once the instance exists. The inner check stops two
     * threads that both passed the outer check from each building a helper. The context from the
     * first call is the one the helper keeps.
     */
    public static DbHelper getInstance(Context context) {
        if (mDbhelper == null) {
            synchronized (DbHelper.class) {
                if (mDbhelper == null) {
                    mDbhelper = new DbHelper(context, DATABASE_NAME, null, DATABASE_VERSION);
                }

            }
        }
        return mDbhelper;
    }

    public DbHelper(@Nullable Context context, @Nullable String name,
                    @Nullable SQLiteDatabase.CursorFactory factory,
                    int version) {
        super(context, name, factory, version);

    }

    public DbHelper(@Nullable Context context, @Nullable String name,
                    @Nullable SQLiteDatabase.CursorFactory factory,
                    int version, @Nullable DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
    }

    /**
     * SQLiteOpenHelper calls this when the database is first opened and has no version yet.
     * Columns typed "num" get numeric affinity, and neither table declares a primary key, so rows
     * are identified only by rowid.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("create table " + PLAN + "(" +
                PLAN_NAME + " varchar," +
                FINISH_NUM + " num default 0 ," +
                PLAN_NUM + " num default 0 )");

        sqLiteDatabase.execSQL("create table " + TARGET + "(" +
                NOTE + " varchar," +
                CTIME + " num default 0," +
                PLAN_ID + " num ," +
                PLAN_NAME + " varchar ," +
                FINISH_NUM + " num default 0  )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    /**
     * Reads every plan row and maps the PLAN_INFO columns onto a new Plan each. Returns an empty
     * list when the table has no rows.
     */
    public static List<Plan> getPlans(Context context) {
        List<Plan> result = new ArrayList<>();
        SQLiteDatabase planDB = DbHelper.getInstance(context).getReadableDatabase();
        Cursor plans = planDB.query(PLAN, PLAN_INFO, null, null, null, null, null);
        while (plans.moveToNext()) {
            Plan plan = new Plan();
            plan.setId(plans.getInt(plans.getColumnIndex(ROWID)));
            plan.setPlanName(plans.getString(plans.getColumnIndex(PLAN_NAME)));
            plan.setFinishNun(plans.getInt(plans.getColumnIndex(FINISH_NUM)));
            plan.setPlanNun(plans.getInt(plans.getColumnIndex(PLAN_NUM)));
            result.add(plan);
        }
        plans.close();
        planDB.close();
        return result;
    }

    /**
     * Inserts only the name and the planned count, so finish_num takes its column default of 0.
     * insertOrThrow raises on failure, and the exception is printed rather than passed to the
     * caller.
     */
    public static void addPlan(Context context, Plan plan) {
        SQLiteDatabase planDB = DbHelper.getInstance(context).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(PLAN_NAME, plan.getPlanName());
        values.put(PLAN_NUM, plan.getPlanNun());
        try {
            planDB.insertOrThrow(PLAN, null, values);
        } catch (Exception e) {
            e.printStackTrace();
            planDB.close();
        }
        planDB.close();
    }

    /**
     * Overwrites the plan row whose rowid equals plan.getId() with the plan's current finish
     * count, name and planned count. If no row has that rowid, nothing changes.
     */
    public static void updataPlan(Context context, Plan plan) {
        SQLiteDatabase planDB = DbHelper.getInstance(context).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(ROWID, plan.getId());
        values.put(FINISH_NUM, plan.getFinishNun());
        values.put(PLAN_NAME, plan.getPlanName());
        values.put(PLAN_NUM, plan.getPlanNun());
        try {
            planDB.update(PLAN, values, "rowid = ?", new String[]{"" + plan.getId()});
        } catch (Exception e) {
            e.printStackTrace();
            planDB.close();
        }
        planDB.close();
    }



    /**
     * Removes the plan row, then every target whose target_id holds that plan's rowid, so no
     * targets are left pointing at it. Example: a plan with id 3 deletes rowid 3 in plans and all
     * targets with target_id 3.
     */
    public static void deletePlan(Context context, Plan plan){
        SQLiteDatabase planDB = DbHelper.getInstance(context).getWritableDatabase();
        planDB.delete(PLAN,"rowid=?",new String[]{""+plan.getId()});
        planDB.delete(TARGET,PLAN_ID+"=?",new String[]{""+plan.getId()});
        planDB.close();
    }

    /**
     * Returns the targets of one plan, selected where target_id equals id, with ctime read as a
     * long. Returns an empty list when the plan has no targets.
     */
    public static List<Target> getTagateById(Context context,int id){
        List<Target> targets =new ArrayList<>();
        SQLiteDatabase tarDB = DbHelper.getInstance(context).getReadableDatabase();
        Cursor tars = tarDB.query(TARGET, TAR_INFO,PLAN_ID+"=?",new String[]{""+id}, null, null, null);

        while (tars.moveToNext()) {
            Target target = new Target();
            target.setId(tars.getInt(tars.getColumnIndex(ROWID)));
            target.setCtime(tars.getLong(tars.getColumnIndex(CTIME)));
            target.setNote(tars.getString(tars.getColumnIndex(NOTE)));
            target.setFinishNum(tars.getInt(tars.getColumnIndex(FINISH_NUM)));
            target.setPlanId(tars.getInt(tars.getColumnIndex(PLAN_ID)));
            target.setPlanName(tars.getString(tars.getColumnIndex(PLAN_NAME)));
            targets.add(target);
        }
        tars.close();
        tarDB.close();
        return targets;
    }

    /**
     * Copies every target field except the id into a new row. The rowid that SQLite assigns is not
     * written back into the target.
     */
    public static void addTarget(Context context, Target target) {
        SQLiteDatabase planDB = DbHelper.getInstance(context).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(NOTE, target.getNote());
        values.put(CTIME, target.getCtime());
        values.put(FINISH_NUM, target.getFinishNum());
        values.put(PLAN_ID, target.getPlanId());
        values.put(PLAN_NAME, target.getPlanName());
        try {
            planDB.insertOrThrow(TARGET, null, values);
        } catch (Exception e) {
            e.printStackTrace();
            planDB.close();
        }
        planDB.close();
    }

    /**
     * Deletes the single target row whose rowid equals the target's id.
     */
    public static void deleteTarget(Context context, Target target){
        SQLiteDatabase tarDB = DbHelper.getInstance(context).getWritableDatabase();
        tarDB.delete(TARGET,ROWID+"=?",new String[]{""+target.getId()});
        tarDB.close();
    }

    /**
     * Overload that deletes all targets of a plan but keeps the plan row itself, the same step
     * deletePlan performs second.
     */
    public static void deleteTarget(Context context, Plan plan){
        SQLiteDatabase tarDB = DbHelper.getInstance(context).getWritableDatabase();
        tarDB.delete(TARGET,PLAN_ID+"=?",new String[]{""+plan.getId()});
        tarDB.close();
    }
}
