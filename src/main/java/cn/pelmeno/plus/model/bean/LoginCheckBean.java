/*
 * Carries one getter-only flag string beside the inherited result fields.
 */
package cn.pelmeno.plus.model.bean;

import cn.pelmeno.plus.model.network.BaseResponse;

public class LoginCheckBean  extends BaseResponse {

    private String flag;

    public String getFlag() {
        return flag;
    }
}
