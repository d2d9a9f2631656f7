/*
 * User profile fields; userId and sex start at -1, most strings start empty.
 */
package com.obbetor.robber.bean;

public class User {
    public int userId = -1;
    public String nickName = "";
    public String phoneNo = "";
    public String password = null;
    public int sex = -1;
    public String level = "";
    public String birthday = "";
    public String currentCity = "";
    public String expendPoints = "0";
    public int  canBuyTimes = 0;
    /**
     * Resets the first six fields; birthday, currentCity, expendPoints and canBuyTimes keep their
     * values.
     */
    public void clear() {
        userId = -1;
        nickName = "";
        phoneNo = "";
        password = null;
        sex = -1;
        level = "";
    }
}
