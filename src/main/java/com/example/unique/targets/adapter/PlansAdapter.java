/*
 * Binds each Plan of a list to an item_plan row showing its name and its finished / target count,
 * and passes row taps to an optional ItemClickLintener. The adapter keeps the list it was given by
 * reference, so whoever changes that list must notify the adapter before the rows change.
 */
package com.example.unique.targets.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.unique.targets.R;
import com.example.unique.targets.model.Plan;

import java.util.List;

/**
 * Rows of the list screen, over the list that MainActivity refills: each plan's name and its
 * progress, finished / target.
 */
public class PlansAdapter extends RecyclerView.Adapter<PlansAdapter.ViewHolder> {

    /**
     * The list object passed in, not a copy; getItemCount and binding both read it, so it must not
     * be null.
     */
    private List<Plan> plans;
    /**
     * Null until set; taps are then ignored.
     */
    private ItemClickLintener itemClickLintener;

    public PlansAdapter(List<Plan> plans) {
        this.plans = plans;
    }

    public void setItemClickLintener(ItemClickLintener itemClickLintener) {
        this.itemClickLintener = itemClickLintener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_plan, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // The listener below captures both this plan and this bind-time position.
        final Plan plan = plans.get(position);
        holder.nameTv.setText(plan.getPlanName());
        // Finished count first, then target, e.g. 3 finished of 10 shows "3 / 10".
        holder.progressTv.setText(plan.getFinishNun() + " / " + plan.getPlanNun());
        // Each rebind of a recycled row replaces its listener, so a tap reports the plan last
        // bound to that row.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickLintener != null) itemClickLintener.onItemClicked(plan, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return plans.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameTv;
        TextView progressTv;

        ViewHolder(View itemView) {
            super(itemView);
            // Both ids must exist in item_plan, or findViewById returns null and binding fails.
            nameTv = (TextView) itemView.findViewById(R.id.plan_name);
            progressTv = (TextView) itemView.findViewById(R.id.plan_progress);
        }
    }
}
