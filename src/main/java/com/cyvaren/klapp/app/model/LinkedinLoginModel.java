/*
 * A plain holder for an access token, its expiry time as a long, a flag and an int session ID.
 */
package com.cyvaren.klapp.app.model;

public class LinkedinLoginModel {
    public String agLinkedinAccessToken;
    public long agLinkedinExpireTime;
    public boolean flag;
    public int agSessionID;
}
