/*
 * Keeps saved login accounts as one encrypted JSON string in shared preferences. pop decrypts that
 * string into the static sAccountsJSON and builds LoginInfo objects from it by index. fromJSON
 * reads sAccountsJSON, so it only works after pop has loaded it. addLogin and deleteLogin change
 * the application's account list and then rewrite the whole stored string from that list.
 */
package br.com.renlavio.ceo.geral;

import android.content.SharedPreferences;

import br.com.renlavio.ceo.FuturaCeoApplication;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginSaved {

    public static final String JSON_ACCOUNTS = "json_saved_accounts";
    public static JSONObject sAccountsJSON;

    private static JSONObject getInfo(Integer i) throws Exception {
        return (JSONObject) sAccountsJSON.getJSONArray("ACCOUNTS").get(i);
    }

    public static ArrayList<LoginInfo> pop() throws Exception {

        SharedPreferences sp = FuturaCeoUtils.getSharedPreferences();
        // A missing key yields the "" default, which skips parsing and returns an empty list.
        String jsonStr = Objects.requireNonNull(sp.getString(JSON_ACCOUNTS, ""));

        ArrayList<LoginInfo> loginInfo = new ArrayList<>();

        if (!jsonStr.equals("")) {
            sAccountsJSON = new JSONObject(FuturaCeoUtils.decrypt(jsonStr));

            for (int i=0;i<sAccountsJSON.getJSONArray("ACCOUNTS").length();i++) {
                LoginInfo info = LoginInfo.fromJSON(i);
                loginInfo.add(info);
            }
        }

        return loginInfo;
    }

    public static boolean exists(String login, String senha) {
        return getIndex(login, senha) != -1;
    }

    /**
     * Position in the application's account list of the first entry whose login and password both
     * match ignoring case, or -1.
     */
    private static int getIndex(String login, String senha) {
        int i = 0;
        for (LoginInfo l : FuturaCeoApplication.getInstance().getAccounts()) {
            if ((l.getLogin().toLowerCase().equals(login.toLowerCase()))
                && (l.getSenha().toLowerCase().equals(senha.toLowerCase()))) {
                    return i;
            }
            i++;
        }

        return -1;
    }

    /**
     * An account already present with the same credentials, ignoring case, is not added again, so
     * nothing is rewritten.
     */
    public static void addLogin(String login, String senha, String ci) throws Exception {
        if (!exists(login, senha)) {
            FuturaCeoApplication.getInstance().getAccounts().add(LoginInfo.create(login, senha, ci));
            apply();
        }
    }

    public static void deleteLogin(String login, String senha) throws Exception {
        if (exists(login, senha)) {
            // getIndex returns an int, so the remove(int) overload runs and drops the first match
            // by position.
            FuturaCeoApplication.getInstance().getAccounts().remove(getIndex(login, senha));
            apply();
        }
    }

    /**
     * Serializes every account except NEW_ACCOUNT entries, using the "login", "pass" and "ci" keys
     * that fromJSON reads back.
     */
    private static void apply() throws Exception {
        JSONObject js = new JSONObject();
        JSONArray jsArr = new JSONArray();

        for (LoginInfo l : FuturaCeoApplication.getInstance().getAccounts()) {
            if (l.getType() == LoginInfo.InfoType.NEW_ACCOUNT) {continue;}

            JSONObject json = new JSONObject();

            json.put("login", l.getLogin());
            json.put("pass", l.getSenha());
            json.put("ci", l.getCI());

            jsArr.put(json);
        }

        js.put("ACCOUNTS", jsArr);

        SharedPreferences.Editor sp = FuturaCeoUtils.getSharedPreferences().edit();
        // clear() removes every other key in these preferences before the encrypted JSON is
        // written; commit writes synchronously.
        sp.clear().putString(JSON_ACCOUNTS, FuturaCeoUtils.encrypt(js.toString())).commit();
    }

    public static class LoginInfo {

        private String mCI;
        private String mLogin;
        private String mSenha;
        private InfoType mType;

        public String getCI() {
            return mCI;
        }

        public void setCI(String ci) {
            mCI = ci;
        }

        public InfoType getType() {
            // A null type reads as INFO; fromJSON never sets one, so loaded accounts report INFO.
            return mType == null ? InfoType.INFO : mType;
        }

        public void setType(InfoType type) {
            mType = type;
        }

        public String getLogin() {
            return mLogin;
        }

        public void setLogin(String login) {
            mLogin = login;
        }

        public String getSenha() {
            return mSenha;
        }

        public void setSenha(String senha) {
            mSenha = senha;
        }

        private LoginInfo() {}

        public static LoginInfo create(String login, String senha, String ci) {
            LoginInfo loginInfo = new LoginInfo();
            loginInfo.setSenha(senha);
            loginInfo.setLogin(login);
            loginInfo.setCI(ci);
            loginInfo.setType(InfoType.INFO);

            return loginInfo;
        }

        public static LoginInfo create(String login, String senha, InfoType type, String ci) {
            LoginInfo loginInfo = create(login, senha, ci);
            loginInfo.setType(type);

            return loginInfo;
        }

        /**
         * Throws if sAccountsJSON is unset, the index is out of range or any of the three keys is
         * missing.
         */
        public static LoginInfo fromJSON(Integer index) throws Exception {
            JSONObject json = getInfo(index);
            LoginInfo loginInfo = new LoginInfo();

            loginInfo.setLogin(json.get("login").toString());
            loginInfo.setSenha(json.get("pass").toString());
            loginInfo.setCI(json.get("ci").toString());

            return loginInfo;
        }

        public static enum InfoType {
            INFO,
            NEW_ACCOUNT
        }
    }
}
