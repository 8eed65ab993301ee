/*
 * Home screen listing every saved Plan and showing how many days remain in the current year. The
 * list lives in planlist, which is handed to PlansAdapter, and notifyData refills it from
 * DbHelper.getPlans before notifying the adapter. Tapping a row opens PlanActivity with that Plan
 * as an extra, and the add button opens AddActivity, both under REQ_CHANGE. When either screen
 * returns RESULT_OK, onActivityResult reloads the list.
 */
package com.example.unique.targets;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.example.unique.targets.adapter.ItemClickLintener;
import com.example.unique.targets.adapter.PlansAdapter;
import com.example.unique.targets.database.DbHelper;
import com.example.unique.targets.model.Plan;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private PlansAdapter adapter;
    private List<Plan> planlist;
    private TextView daysText;
    private TextView daysTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Order matters: initData needs the views found in initview, initEvent needs the adapter
        // built in initData, and notifyData fills the list last.
        initview();
        initData();
        initEvent();
        notifyData();
    }

    private void initview() {
        initActionBar();
        recyclerView = (RecyclerView) findViewById(R.id.targets_rv);
        daysText = (TextView) findViewById(R.id.days);
        daysTitle = (TextView) findViewById(R.id.days_title);
        findViewById(R.id.add_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent addIntent = new Intent(MainActivity.this, AddActivity.class);
                  startActivityForResult(addIntent, Constants.REQ_CHANGE);
            }
        });
    }

    private void initActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView titleTv = (TextView) toolbar.findViewById(R.id.toolbar_title);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        titleTv.setText("我的目标");
    }

    private void initData() {
        // notifyData clears and refills this same list object in place, then notifies the adapter
        // that was given it.
        planlist = new ArrayList<>();
        adapter = new PlansAdapter(planlist);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Midnight at the start of next year, in local time.
        calendar.set(year + 1, Calendar.JANUARY, 1, 0, 0, 0);
        double milliseconds = calendar.getTimeInMillis() - (new Date()).getTime();
        // Partial days round up: at noon on 31 December the gap is about 0.5 day, which is shown
        // as 1.
        int days = (int) (Math.ceil(milliseconds / (24 * 3600 * 1000d)));
        daysText.setText(days + "");
        daysTitle.setText("距离 " + year + " 结束还有：");

    }

    private void initEvent() {
        adapter.setItemClickLintener(new ItemClickLintener() {
            @Override
            public void onItemClicked(Object object, int position) {
                Intent planIntent = new Intent(MainActivity.this, PlanActivity.class);
                // The Plan travels as a Serializable extra, and PlanActivity reads it back with
                // getSerializableExtra.
                planIntent.putExtra(Constants.plan, (Plan) object);
                startActivityForResult(planIntent, Constants.REQ_CHANGE);
            }
        });
    }


    private List<Plan> obtinHistory() {
        return DbHelper.getPlans(this);
    }

    private void notifyData() {
        if (planlist != null) {
            planlist.clear();
        }
        // Every call reads all plans from the database again, so edits made in the child screens
        // show after a reload.
        planlist.addAll(obtinHistory());
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Both child screens set RESULT_OK when data changed.
        if (resultCode == RESULT_OK && requestCode == Constants.REQ_CHANGE) {
            //数据有改变
            notifyData();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
