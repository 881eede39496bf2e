/*
 * Describes one lock as four strings and an int power value, with one getter and one setter for
 * each field.
 */
package cn.pelmeno.plus.model.bean;

import cn.pelmeno.plus.model.network.BaseResponse;

/**
 * Under name-based mapping each field name is also its key, so lock_type here must stay distinct
 * from the key type used in LockerListBean.Rows.
 */
public class LockBean extends BaseResponse {

    private String comu_status; //通信信号
    private String lock_kind; //锁种
    private String lock_no; //锁编号
    private String lock_type; //锁类别
    /**
     * As an int, power reads 0 when never set, which looks the same as a real zero.
     */
    private int power; //电量（数字）

    public String getComu_status() {
        return comu_status;
    }

    public String getLock_kind() {
        return lock_kind;
    }

    public String getLock_no() {
        return lock_no;
    }

    public String getLock_type() {
        return lock_type;
    }

    public int getPower() {
        return power;
    }

    public void setComu_status(String comu_status) {
        this.comu_status = comu_status;
    }

    public void setLock_kind(String lock_kind) {
        this.lock_kind = lock_kind;
    }

    public void setLock_no(String lock_no) {
        this.lock_no = lock_no;
    }

    public void setLock_type(String lock_type) {
        this.lock_type = lock_type;
    }

    public void setPower(int power) {
        this.power = power;
    }
}
