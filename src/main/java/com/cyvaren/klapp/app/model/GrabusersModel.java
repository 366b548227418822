/*
 * A plain holder pairing a user string with an int ID.
 */
package com.cyvaren.klapp.app.model;

public class GrabusersModel {
    public String user;
    public int id;

}
