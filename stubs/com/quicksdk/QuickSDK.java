/*
 * Holds one login notifier, which is null until setLoginNotifier runs.
 */
package com.quicksdk;

/**
 * Stand-in for the channel framework's entry point: holds the login notifier that the game
 * registers.
 */
public class QuickSDK {
    private static final QuickSDK instance = new QuickSDK();

    private LoginNotifier loginNotifier;

    public interface LoginNotifier {
        void onCancel();
    }

    public static QuickSDK getInstance() {
        return instance;
    }

    public void setLoginNotifier(LoginNotifier loginNotifier) {
        this.loginNotifier = loginNotifier;
    }

    public LoginNotifier getLoginNotifier() {
        return loginNotifier;
    }
}
