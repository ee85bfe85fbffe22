/*
 * Bean for the current user, built either by fromJson from a server answer or through its setters.
 * The fields hold the server's strings, with the balance kept as text. toString leaves out
 * userToken, so logging the model does not print the token.
 */
package com.valrotec.data.model;

import org.json.JSONObject;

/**
 * The logged-in user as the server reports it in the "data" object of the login and user info
 * answers, and as UserDAO stores it in the userInfo table.
 */
public class UserInfoModel {

    private String userId;

    private String userName;

    private String userToken;

    private String userBalance;

    private boolean author;

    /**
     * Reads the keys userId, userName, userToken, userBalance and isAuthor (true or 1 for an
     * author). A null object gives an empty model.
     */
    public static UserInfoModel fromJson(JSONObject json) {
        UserInfoModel model = new UserInfoModel();
        if (json != null) {
            // optString gives "" for a missing key, so an absent field becomes an empty string
            // rather than null.
            model.setUserId(json.optString("userId"));
            model.setUserName(json.optString("userName"));
            model.setUserToken(json.optString("userToken"));
            model.setUserBalance(json.optString("userBalance"));
            // Both tests are needed because optBoolean reads the number 1 as false. For example,
            // "isAuthor":1 fails the first test and passes the second, while "isAuthor":true
            // passes the first.
            model.setAuthor(json.optBoolean("isAuthor") || json.optInt("isAuthor", 0) == 1);
        }
        return model;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public String getUserBalance() {
        return userBalance;
    }

    public void setUserBalance(String userBalance) {
        this.userBalance = userBalance;
    }

    public boolean isAuthor() {
        return author;
    }

    public void setAuthor(boolean author) {
        this.author = author;
    }

    @Override
    public String toString() {
        return "UserInfoModel [userId=" + userId + ", userName=" + userName + ", userBalance="
                + userBalance + ", author=" + author + "]";
    }
}
