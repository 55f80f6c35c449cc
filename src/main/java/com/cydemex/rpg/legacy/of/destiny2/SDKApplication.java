/*
 * Initializes the publisher SDK with a client id and publisher domain when the application is
 * created, then sets its publish type. init runs before getInstance() is called.
 */
package com.cydemex.rpg.legacy.of.destiny2;

import android.app.Application;
import android.content.Context;

import tortafen.octomobsdk.TortaFen;
import tortafen.octomobsdk.shared.PublishType;

public class SDKApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        TortaFen.Companion.init(this, "YOUR_CLIENT_ID", "publisher.example");
        TortaFen.Companion.getInstance().setPublishType(PublishType.GOOGLE);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }
}
