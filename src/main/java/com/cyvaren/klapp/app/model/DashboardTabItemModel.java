/*
 * Carries the subset of dashboard data used for tab entries: dashboard ID, item ID, name, the
 * tab-item value and the tab weight. agItemId is an int here but a long in DashboardModel. Copying
 * a DashboardModel value into it therefore needs an explicit cast, which drops any bits beyond int
 * range.
 */
package com.cyvaren.klapp.app.model;

public class DashboardTabItemModel {

    public int agTabItem,agItemId,agTabWeight;
    public long agDashboardId;
    public String agDashboardName;

    public DashboardTabItemModel(){

    }

    /**
     * Arguments come in the order dashboard ID, item ID, name, tab item, tab weight. The last two
     * are both int, so passing them swapped compiles and silently exchanges them.
     */
    public DashboardTabItemModel(long agDashboardId, int agItemId, String agDashboardName, int agTabItem, int agTabWeight) {
        this.agDashboardId = agDashboardId;
        this.agItemId = agItemId;
        this.agDashboardName = agDashboardName;
        this.agTabItem = agTabItem;
        this.agTabWeight = agTabWeight;
    }

    public long getAgDashboardId() {
        return agDashboardId;
    }

    public void setAgDashboardId(long agDashboardId) {
        this.agDashboardId = agDashboardId;
    }

    public int getAgItemId() {
        return agItemId;
    }

    public void setAgItemId(int agItemId) {
        this.agItemId = agItemId;
    }

    public String getAgDashboardName() {
        return agDashboardName;
    }

    public void setAgDashboardName(String agDashboardName) {
        this.agDashboardName = agDashboardName;
    }

    public int getAgTabItem() {
        return agTabItem;
    }

    public void setAgTabItem(int agTabItem) {
        this.agTabItem = agTabItem;
    }

    public int getAgTabWeight() {
        return agTabWeight;
    }

    public void setAgTabWeight(int agTabWeight) {
        this.agTabWeight = agTabWeight;
    }
}
