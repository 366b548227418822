/*
 * A plain mutable holder for free-text form values, two boolean flags and a uid, with no
 * behaviour.
 */
package com.cyvaren.klapp.app.model;

public class GrabformModel {

    public String name;
    public String email;
    public String mobilenumber;
    public String note;
    public boolean delegate;
    public boolean alertflag;
    public String location;
    public String uid;

}
