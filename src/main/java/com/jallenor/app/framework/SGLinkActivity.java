/*
 * Pass-through screen for incoming links: starts the app's launcher activity with the link's data
 * URI and a marker extra, then finishes at once.
 */
package com.jallenor.app.framework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

public class SGLinkActivity extends Activity {


    /**
     * Any failure, including a missing launch intent, is caught and logged, and null is returned.
     */
    private Class<?> getMainActivityClass() {
        Class<?> clazz = null;
        String pkgName = getPackageName();
        Intent intent = getPackageManager().getLaunchIntentForPackage(pkgName);
        try {
            clazz = Class.forName(intent.getComponent().getClassName());
        } catch (Exception e) {
            Log.e("SG", "Unable to find Main Activity Class");
        }

        return clazz;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getIntent().getData();
        Class<?> mainActivityClass = getMainActivityClass();

        Intent i = new Intent(this, mainActivityClass);

        i.setData(getIntent().getData());
        // SGUnityActivity checks for this exact value before treating the intent as a deep link.
        i.putExtra("sgdeeplink", "sgdeeplink");

        startActivity(i);
        finish();
    }
}
