/*
 * Checks for updates in the background in two phases. First it fetches a JSON array of apps and
 * copies the app and version URLs of the entry named SierMassager into the manager; any failure
 * here keeps the manager's existing URLs. Then it fetches versionUrl, reads verCode and verName
 * from the first element, and sets updateAvailable when verCode is greater than
 * currentVersionCode. It always finishes by posting code 1.
 */
package com.melrilor.siermassager;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

final class VersionCheckThread extends Thread {
    private UpdateManager manager;

    VersionCheckThread(UpdateManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        String s = "http://www.updates.example/app/AppUpdate.txt";
        JSONArray apps = null;
        try {
            String page = DeviceInfo.fetchText(s, "utf-8");
            apps = new JSONArray(page);
            for (int n = 0; n < apps.length(); n++) {
                JSONObject app = apps.getJSONObject(n);
                // An entry that lacks any of the three keys throws inside this inner try and is
                // skipped, and the search moves on.
                try {
                    String name = app.getString("name");
                    String apkUrl = app.getString("app");
                    String versionUrl = app.getString("version");
                    if (name.equals("SierMassager")) {
                        this.manager.apkUrl = apkUrl;
                        this.manager.versionUrl = versionUrl;
                        // The first matching entry wins, and later entries are not examined.
                        break;
                    }
                } catch (Exception e) {
                }
            }
        } catch (Exception e2) {
        }
        Log.i("@@@@@", ">>>>>>>>>>>>>>>>>>>>>>>>>>>getServerVerCode() ");
        try {
            String page = DeviceInfo.fetchText(this.manager.versionUrl, "utf-8");
            Log.i("@@@@", page + "**************************************************");
            apps = new JSONArray(page);
            // An empty array leaves newVersionCode and newVersionName unchanged and
            // updateAvailable false.
            if (apps.length() > 0) {
                JSONObject obj = apps.getJSONObject(0);
                try {
                    // A verCode that cannot be parsed, such as "1.2", lands in the catch, which
                    // sets the code to -1 and the name to an empty string.
                    this.manager.newVersionCode = Integer.parseInt(obj.getString("verCode"));
                    this.manager.newVersionName = obj.getString("verName");
                    Log.i("newVerCode", this.manager.newVersionCode + "@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
                    Log.i("newVerName", this.manager.newVersionName + "@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
                    // The comparison is strict: a server code of 5 against a current code of 5 is
                    // not an update.
                    if (this.manager.newVersionCode > this.manager.currentVersionCode) {
                        this.manager.updateAvailable = true;
                    }
                } catch (Exception e3) {
                    this.manager.newVersionCode = -1;
                    this.manager.newVersionName = "";
                }
            }
        } catch (Exception e4) {
            Log.e("update", String.valueOf(e4.getMessage()));
        }
        // Posted on every path, so onUpdateChecked fires even after fetch or parse errors, with
        // updateAvailable still false.
        this.manager.handler.sendEmptyMessage(1);
    }
}
