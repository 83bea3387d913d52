/*
 * One static instance holds the flag, which starts false and is never reset between uses.
 */
package com.quicksdk.apiadapter.tencent;

/**
 * Keeps which platform the user chose to log in with: QQ (true) or WeChat (false).
 */
public class UserAdapter {
    private static final UserAdapter instance = new UserAdapter();

    private boolean qqUser;

    public static UserAdapter getInstance() {
        return instance;
    }

    public void setQQUser(boolean qqUser) {
        this.qqUser = qqUser;
    }

    public boolean isQQUser() {
        return qqUser;
    }
}
