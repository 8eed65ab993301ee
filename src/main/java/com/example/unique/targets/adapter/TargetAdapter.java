/*
 * Binds each Target of a list to an item_target row showing its note, its count and its formatted
 * creation time, and passes long presses to an optional ItemLongClickLintener. The list is kept by
 * reference, so its owner must notify the adapter after changing it. Rows rebind their long-press
 * listener each time, so the entry reported is always the one currently shown in that row.
 */
package com.example.unique.targets.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.unique.targets.Constants;
import com.example.unique.targets.R;
import com.example.unique.targets.model.Target;

import java.util.List;

/**
 * Entries of the plan screen, over the list that PlanActivity refills: note, count and time.
 */
public class TargetAdapter extends RecyclerView.Adapter<TargetAdapter.ViewHolder> {

    private List<Target> targets;
    /**
     * Null until set; long presses are then not consumed.
     */
    private ItemLongClickLintener longClickLintener;

    public TargetAdapter(List<Target> targets) {
        this.targets = targets;
    }

    public void setLongClickLintener(ItemLongClickLintener longClickLintener) {
        this.longClickLintener = longClickLintener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_target, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final Target target = targets.get(position);
        holder.noteTv.setText(target.getNote());
        // Appending "" passes a String; setText with a bare int would be read as a resource id.
        holder.numTv.setText(target.getFinishNum() + "");
        // Formatting is left to Constants.dateFomate, which the tests also call to build the
        // expected row text.
        holder.timeTv.setText(Constants.dateFomate(target.getCtime()));
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false lets the press fall through to default handling; true below
                // marks it consumed.
                if (longClickLintener == null) return false;
                longClickLintener.onItemLongClicked(target, position);
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return targets.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView noteTv;
        TextView numTv;
        TextView timeTv;

        ViewHolder(View itemView) {
            super(itemView);
            noteTv = (TextView) itemView.findViewById(R.id.target_note);
            numTv = (TextView) itemView.findViewById(R.id.target_num);
            timeTv = (TextView) itemView.findViewById(R.id.target_time);
        }
    }
}
