/*
 * Detail screen for one Plan passed in by the caller, showing its name, a "finished / goal"
 * progress line and the Targets recorded against it. Adding a Target through a popup raises the
 * plan's finished count by the Target's number, and deleting one lowers it. Each change is written
 * back with DbHelper.updataPlan before notifyData reloads the list. Every write sets the changed
 * flag, which makes finish return RESULT_OK so the caller reloads its plans. Deleting the whole
 * plan also ends the screen.
 */
package com.example.unique.targets;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.unique.targets.adapter.ItemLongClickLintener;
import com.example.unique.targets.adapter.TargetAdapter;
import com.example.unique.targets.bao.ToastUtil;
import com.example.unique.targets.database.DbHelper;
import com.example.unique.targets.model.Plan;
import com.example.unique.targets.model.Target;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PlanActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private TargetAdapter adapter;
    private List<Target> targetList;

    private TextView progressTv;
    /**
     * In-memory copy read from the Intent. Its finished count is kept in step with the database by
     * hand after each add or delete, and notifyData reads the progress from it.
     */
    private Plan plan;
    private TextView titleTv;
    private TextView deleteText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan);
        initview();
        initData();
        initEvent();
        // initData must run before initEvent and notifyData, because both use the plan and the
        // adapter it sets up.
        notifyData();
    }

    private void initview() {
        initActionBar();
        recyclerView = (RecyclerView) findViewById(R.id.targets_rv);
        progressTv = (TextView)findViewById(R.id.progress);
        deleteText = (TextView) findViewById(R.id.delete_plan);
        findViewById(R.id.add_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddDialog();
            }
        });
    }

    private void initActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        titleTv = (TextView) toolbar.findViewById(R.id.toolbar_title);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void initData() {
        plan = (Plan) getIntent().getSerializableExtra(Constants.plan);
        if (plan == null) {
            fileList();
        }
        // Names longer than 8 characters show only their first 7, so a 9-character name loses 2
        // characters while an 8-character name is shown whole.
        titleTv.setText(plan.getPlanName().length()>8?
                plan.getPlanName().substring(0, 7):plan.getPlanName());
        progressTv.setText(plan.getFinishNun() + " / " + plan.getPlanNun());
        targetList = new ArrayList<>();
        adapter = new TargetAdapter(targetList);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    private void initEvent() {
        adapter.setLongClickLintener(new ItemLongClickLintener() {
            @Override
            public void onItemLongClicked(Object object, int position) {
                final Target target = (Target) object;
                AlertDialog.Builder builder = new AlertDialog.Builder(PlanActivity.this);
                // The dialog title shortens the Target's note with the same 8/7 rule.
                String title = "删除 " + (target.getNote().length() > 8 ? target.getNote().substring(0, 7) : target.getNote());
                builder.setTitle(title).setPositiveButton("删除",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                DbHelper.deleteTarget(getApplicationContext(), target);
                                // Subtracts the deleted Target's count: with 10 finished and a
                                // Target of 3 removed, progress becomes 7 / goal. The plan row is
                                // then saved so the database agrees.
                                plan.setFinishNun(plan.getFinishNun() - target.getFinishNum());
                                DbHelper.updataPlan(getApplicationContext(), plan);
                                changed = true;
                                notifyData();
                            }
                        });
                builder.create().show();
            }
        });
        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(PlanActivity.this);
                String title = "删除 " + (plan.getPlanName().length() > 8 ? plan.getPlanName().substring(0, 7) : plan.getPlanName());
                builder.setTitle(title).setPositiveButton("删除",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                DbHelper.deletePlan(getApplicationContext(), plan);
                                changed = true;
                                // This call and the changed flag both give RESULT_OK, so
                                // MainActivity's onActivityResult reloads and the deleted plan
                                // drops out of its list.
                                setResult(RESULT_OK);
                                PlanActivity.this.finish();//本计划已全部删除
                            }
                        });
                builder.create().show();
            }
        });
    }


    private List<Target> obtinHistory() {
        // Targets are fetched by the plan's id, which saveTarget stores on each new Target.
        return DbHelper.getTagateById(this, plan.getId());
    }

    private void notifyData() {
        // The progress text comes from the in-memory plan and is not reread from the database.
        progressTv.setText(plan.getFinishNun() + " / " + plan.getPlanNun());
        if (targetList != null) {
            targetList.clear();
        }
        targetList.addAll(obtinHistory());
        adapter.notifyDataSetChanged();
    }

    /**
     * Holds the popup opened most recently; the cancel button and saveTarget dismiss it through
     * this field, and each showAddDialog replaces it.
     */
    private PopupWindow popupWindow;
    private void showAddDialog() {
        View popupView = LayoutInflater.from(this).inflate(R.layout.target_add, null);
        final EditText finish_note = (EditText) popupView.findViewById(R.id.finish_note);
        final EditText finish_num = (EditText) popupView.findViewById(R.id.finish_num);
        popupView.findViewById(R.id.add_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveTarget(finish_note, finish_num);
            }
        });
        popupView.findViewById(R.id.cancel_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) popupWindow.dismiss();
            }
        });
        // The final true makes the popup focusable, so its EditTexts can take keyboard input.
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        addBackground(popupWindow);
        popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);

    }

    /**
     * 添加popupwind窗口的底色，使其遮挡窗口变暗
     */
    private void addBackground(PopupWindow popwindow) {
        android.view.WindowManager.LayoutParams params = getWindow().getAttributes();
        // Dims the whole activity window to 70% opacity while the popup is shown; the dismiss
        // listener below restores full opacity however the popup is closed.
        params.alpha = 0.7f;
        getWindow().setAttributes(params);
        popwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                android.view.WindowManager.LayoutParams params =
                        getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });
    }

    /**
     * The number is checked before the note, and each prompt is "请" plus that field's hint. The
     * trimmed number is parsed before anything is written, so bad input returns with nothing
     * saved. On success the Target gets the plan's id, the plan's name and the current time. The
     * plan's finished count then rises by the Target's number, so 4 finished plus 2 gives 6.
     */
    private void saveTarget(EditText finish_note, EditText finish_num) {
        if (finish_num.getText().toString().trim().isEmpty()) {
            ToastUtil.showToast(this, "请" + finish_num.getHint().toString());
            return;
        } else if (finish_note.getText().toString().trim().isEmpty()) {
            ToastUtil.showToast(this, "请" + finish_note.getHint().toString());
            return;
        }
        String num = finish_num.getText().toString().trim();
        String note = finish_note.getText().toString().trim();
        Target target = new Target();
        target.setNote(note);
        target.setPlanId(plan.getId());
        target.setPlanName(plan.getPlanName());
        try {
            target.setFinishNum(Integer.parseInt(num));
        } catch (NumberFormatException e) {
            ToastUtil.showToast(this, "请" + finish_num.getHint().toString());
            return;
        }
        target.setCtime((new Date()).getTime());
        DbHelper.addTarget(this, target);
        plan.setFinishNun(plan.getFinishNun() + target.getFinishNum());
        DbHelper.updataPlan(this, plan);
        changed = true;
        // Dismissing runs the listener set in addBackground, which restores the window's opacity.
        popupWindow.dismiss();
        notifyData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {  // Respond to a click on the "Up" arrow button in the app bar
            case android.R.id.home:
                this.finish();
                // Up goes through the overridden finish, so it reports RESULT_OK when anything
                // changed; the call then falls through to super.
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Set by each add or delete made on this screen and read only in finish.
     */
    private boolean changed;

    @Override
    public void finish() {
        // The result is left unset when nothing changed, so the caller does not reload.
        if (changed) {
            setResult(RESULT_OK);//告诉上一界面是否修改
        }
        super.finish();
    }
}
