/*
 * Collects a plan name and a numeric goal from two text fields and saves them as a new Plan when
 * the toolbar's OK item is chosen. savePlan checks both fields, parses the goal and writes the
 * plan through DbHelper.addPlan. It then sets RESULT_OK, so the screen that started this one with
 * startActivityForResult reloads its list. The Up arrow closes the screen without setting a
 * result.
 */
package com.example.unique.targets;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import com.example.unique.targets.bao.ToastUtil;
import com.example.unique.targets.database.DbHelper;
import com.example.unique.targets.model.Plan;

public class AddActivity extends AppCompatActivity {

    private EditText inputPlan;
    private EditText inputNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add);
        initview();
    }

    private void initview() {
        initActionBar();
        inputPlan = (EditText) findViewById(R.id.plan_et);
        inputNum = (EditText) findViewById(R.id.plan_num);
    }

    private void initActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView titleTv = (TextView) toolbar.findViewById(R.id.toolbar_title);
        // The built-in title is hidden so that only the custom TextView inside the toolbar shows
        // the heading.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        titleTv.setText("新建目标");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_toolbar_ok, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {  // Respond to a click on the "Up" arrow button in the app bar
            case android.R.id.home:
                this.finish();
                return true;
            case R.id.menu_ok:
                savePlan();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The name is checked before the goal, so when both are empty only the name prompt shows. The
     * trimmed goal is parsed as an int, and text such as "12a" or a number beyond int range shows
     * the goal prompt and saves nothing.
     */
    private void savePlan() {
        if (inputPlan.getText().toString().trim().isEmpty()) {
            ToastUtil.showToast(this, "请输入计划");
            return;
        } else if (inputNum.getText().toString().trim().isEmpty()) {
            ToastUtil.showToast(this, "请输入目标");
            return;
        }
        String num = inputNum.getText().toString().trim();
        String name = inputPlan.getText().toString().trim();
        Plan plan = new Plan();
        try {
            plan.setPlanNun(Integer.parseInt(num));
        } catch (NumberFormatException e) {
            ToastUtil.showToast(this, "请输入目标");
            return;
        }
        plan.setPlanName(name);
        DbHelper.addPlan(this, plan);
        setResult(RESULT_OK);
        this.finish();
    }
}
