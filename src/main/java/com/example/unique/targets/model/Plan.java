package com.example.unique.targets.model;

import java.io.Serializable;

/**
 * A plan: its name, its target count (planNun) and the count finished so far (finishNun). The id is
 * the row id of the plans table.
 */
public class Plan implements Serializable {
    private int id;
    private String planName;
    private int planNun;
    private int finishNun;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPlanName() {
        return planName;
    }

    public void setPlanName(String planName) {
        this.planName = planName;
    }

    public int getPlanNun() {
        return planNun;
    }

    public void setPlanNun(int planNun) {
        this.planNun = planNun;
    }

    public int getFinishNun() {
        return finishNun;
    }

    public void setFinishNun(int finishNun) {
        this.finishNun = finishNun;
    }
}
