/*
 * Builds, once at process start, the account list the login screen shows. A "Nova conta" entry
 * always comes first, followed by whatever LoginSaved.pop returns. If pop throws, the error is
 * logged and only that first entry remains. The list lives in the single instance that getInstance
 * returns, which is null until onCreate has run.
 */
package br.com.renlavio.ceo;

import android.app.Application;
import android.util.Log;

import br.com.renlavio.ceo.geral.LoginSaved;

import futura.android.application.br.ApplicationContext;

import java.util.ArrayList;

/**
 * Holds the accounts of the login screen: the "Nova conta" entry and the saved accounts.
 */
public class FuturaCeoApplication extends Application {

    private static FuturaCeoApplication sInstance;

    private final ArrayList<LoginSaved.LoginInfo> mAccounts = new ArrayList<>();

    public static FuturaCeoApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        ApplicationContext.set(this);
        mAccounts.add(LoginSaved.LoginInfo.create(getString(R.string.nova_conta), "", LoginSaved.LoginInfo.InfoType.NEW_ACCOUNT, ""));
        try {
            mAccounts.addAll(LoginSaved.pop());
        } catch (Exception e) {
            Log.e("FuturaCeoApplication", "LoginSaved.pop", e);
        }
    }

    public ArrayList<LoginSaved.LoginInfo> getAccounts() {
        // Returns the live list itself, so the login screen's adapter shows exactly what this list
        // holds.
        return mAccounts;
    }
}
