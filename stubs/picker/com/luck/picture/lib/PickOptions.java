// Stand-in for the image picker library (com.luck.picture.lib), written from its callers
// (NewRepairsActivity, ElectricChargeDetailActivity): the option chain that b_2.a(activity).a(type)
// returns, ending in c(requestCode).
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;

public class PickOptions {

    private final Activity activity;
    private int maximum;

    PickOptions(Activity activity) {
        this.activity = activity;
    }

    /**
     * The most images one pick may return.
     */
    public PickOptions b(int maximum) {
        this.maximum = maximum;
        return this;
    }

    /**
     * The callers' other options (b(boolean), a(boolean), a(int)) have no counterpart in a plain
     * intent; they are taken and not used.
     */
    public PickOptions b(boolean option) {
        return this;
    }

    public PickOptions a(boolean option) {
        return this;
    }

    public PickOptions a(int option) {
        return this;
    }

    /**
     * Asks Android for images; the result comes back to the activity's onActivityResult under
     * requestCode.
     */
    public void c(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // EXTRA_ALLOW_MULTIPLE carries no count, so the system picker may return more images than
        // maximum, while the picker library holds the choice to that number.
        if (maximum > 1) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
