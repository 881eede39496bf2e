/*
 * Holds version-check fields as getter-only strings plus an int version beside the inherited
 * result fields. Version can be compared as a number. force_update and size stay text for callers
 * to interpret.
 */
package cn.pelmeno.plus.model.bean;

import cn.pelmeno.plus.model.network.BaseResponse;

public class AppVersionBean extends BaseResponse {


    /**
     * No setters or name annotations exist, so a name-based mapper such as Gson fills each field
     * only from a key spelled exactly like it, donwload_url and vlidate_code included.
     */
    private String app_id;
    private String app_os;
    private String description;
    private String donwload_url;
    private String force_update;
    private String size;
    private int version;
    private String vlidate_code;

    public String getApp_id() {
        return app_id;
    }

    public String getApp_os() {
        return app_os;
    }

    public String getDescription() {
        return description;
    }

    public String getDonwload_url() {
        return donwload_url;
    }

    public String getForce_update() {
        return force_update;
    }

    public String getSize() {
        return size;
    }

    public int getVersion() {
        return version;
    }

    public String getVlidate_code() {
        return vlidate_code;
    }
}
