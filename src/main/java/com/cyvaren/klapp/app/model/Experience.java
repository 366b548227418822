/*
 * A plain mutable holder for one dated text entry with a current flag, and no behaviour.
 */
package com.cyvaren.klapp.app.model;

public class Experience {
    public boolean isCurrent;
    public String startDate;
    public String endDate;
    public String summary;
    public String company;

    public String title;
}
