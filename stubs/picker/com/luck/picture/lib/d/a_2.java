// Stand-in for the image picker library (com.luck.picture.lib), written from its callers
// (NewRepairsActivity, ElectricChargeDetailActivity): the media type passed to the pick.
package com.luck.picture.lib.d;

public class a_2 {

    /**
     * The media type for images.
     */
    public static int b() {
        return 1;
    }
}
