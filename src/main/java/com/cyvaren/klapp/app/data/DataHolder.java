/*
 * Static slots, null until assigned, that hold the user, status and contact models of three
 * fragments for any code in the app.
 */
package com.cyvaren.klapp.app.data;

import com.cyvaren.klapp.app.ContactInformationFragment;
import com.cyvaren.klapp.app.ProfileInformationFragment;
import com.cyvaren.klapp.app.StatusMessageFragment;

public class DataHolder {
public static ProfileInformationFragment.UserModel userModel=null;
public static StatusMessageFragment.UserStatusModel userStatusModel=null;
public static ContactInformationFragment.UserContactModel userContactModel=null;
}
