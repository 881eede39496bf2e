/*
 * Response adding a single sign string to BaseResponse, exposed through a getter only.
 */
package cn.pelmeno.plus.model.bean;

import cn.pelmeno.plus.model.network.BaseResponse;

public class SignBean extends BaseResponse{

    private String sign;

    public String getSign() {
        return sign;
    }
}
