/*
 * Response body that adds one field, the pay QR code's url, to BaseResponse; it has only a getter.
 */
package cn.pelmeno.plus.model.bean;

import cn.pelmeno.plus.model.network.BaseResponse;

/**
 * Carries the pay QR code's url.
 */
public class PayInfoBean extends BaseResponse {

    private String url;

    public String getUrl() {
        return url;
    }
}
