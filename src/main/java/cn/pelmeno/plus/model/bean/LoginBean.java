/*
 * Carries an access token and a user id as getter-only strings beside the inherited result fields.
 */
package cn.pelmeno.plus.model.bean;

import cn.pelmeno.plus.model.network.BaseResponse;

public class LoginBean  extends BaseResponse {

    private String access_token;
    private String user_id;

    public String getAccess_token() {
        return access_token;
    }

    public String getUser_id() {
        return user_id;
    }
}
