// Stand-in for the image picker library (com.luck.picture.lib), written from its callers
// (NewRepairsActivity, ElectricChargeDetailActivity, PictureAdapter): one picked image.
package com.luck.picture.lib.f;

public class b_2 {

    private String path;

    public b_2(String path) {
        this.path = path;
    }

    /**
     * The picked image's file path.
     */
    public String b() {
        return path;
    }
}
