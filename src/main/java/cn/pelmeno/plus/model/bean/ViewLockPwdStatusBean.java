/*
 * Response adding a lock_no, a numeric pwd_no and a status text to BaseResponse; with getters
 * only, unset fields read null or 0 respectively.
 */
package cn.pelmeno.plus.model.bean;

import cn.pelmeno.plus.model.network.BaseResponse;

public class ViewLockPwdStatusBean extends BaseResponse {

    private String lock_no;
    private int pwd_no;
    private String status;

    public String getLock_no() {
        return lock_no;
    }

    public int getPwd_no() {
        return pwd_no;
    }

    public String getStatus() {
        return status;
    }
}
