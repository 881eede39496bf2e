/*
 * Carries one page of lock entries plus paging counters, each with a plain getter and setter. The
 * entries are Rows objects, an inner class with one getter and one setter per field. Nothing is
 * computed, so the counters and the list size agree only as far as the values put in do.
 */
package cn.pelmeno.plus.model.bean;

import cn.pelmeno.plus.model.network.BaseResponse;

import java.util.List;

public class LockerListBean extends BaseResponse {

    /**
     * Paging values are plain ints stored as given. Nothing here checks start against total or
     * derives total_page from total and page_size.
     */
    private int page_size;
    /**
     * Null when the list is absent. getRows returns this list itself, so changes made through it
     * alter the bean.
     */
    private List<Rows> rows;
    private int start;
    private int total;
    private int total_page;

    public int getPage_size() {
        return page_size;
    }

    public List<Rows> getRows() {
        return rows;
    }

    public int getStart() {
        return start;
    }

    public int getTotal() {
        return total;
    }

    public int getTotal_page() {
        return total_page;
    }

    public void setPage_size(int page_size) {
        this.page_size = page_size;
    }

    public void setRows(List<Rows> rows) {
        this.rows = rows;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setTotal_page(int total_page) {
        this.total_page = total_page;
    }


    /**
     * Non-static and package-private. An instance made with new belongs to an enclosing
     * LockerListBean, and code outside this package cannot name the type directly.
     */
    class Rows {

        private String allow_auth; //授权状态
        private String anti_lock_status; //防劫锁状态
        /**
         * Status and flag fields stay raw strings; no code here turns them into enums or booleans.
         */
        private String lock_status;
        private String door_status; //门状态

        /**
         * This lock category uses the key type, where LockBean uses lock_type.
         */
        private String type; //锁类别
        private String lock_kind; //锁种标识
        private String lock_no; //锁编号
        private String lock_id; //锁ID
        /**
         * An int, so a missing signal value reads as 0.
         */
        private int rssi_node_rcv; //信号
        private String remark_name; //锁名称

        private String effict_flag; //生效标识

        /**
         * Same kind of int power value as in LockBean; it reads 0 when unset.
         */
        private int power;

        private String default_flag; //缺省标识
        private String auth_type; //授权期标识
        /**
         * The authorization period is a pair of long values, and nothing here checks that the
         * start comes before the end.
         */
        private long auth_time_start; //授权期起始日期
        private long auth_time_end; //授权期截至日期


        /**
         * The getters and setters below follow field-name order rather than declaration order, and
         * each field has exactly one of each.
         */
        public String getAllow_auth() {
            return allow_auth;
        }

        public String getAnti_lock_status() {
            return anti_lock_status;
        }

        public long getAuth_time_end() {
            return auth_time_end;
        }

        public long getAuth_time_start() {
            return auth_time_start;
        }

        public String getAuth_type() {
            return auth_type;
        }

        public String getDefault_flag() {
            return default_flag;
        }

        public String getDoor_status() {
            return door_status;
        }

        public String getEffict_flag() {
            return effict_flag;
        }

        public String getLock_id() {
            return lock_id;
        }

        public String getLock_kind() {
            return lock_kind;
        }

        public String getLock_no() {
            return lock_no;
        }

        public String getLock_status() {
            return lock_status;
        }

        public int getPower() {
            return power;
        }

        public String getRemark_name() {
            return remark_name;
        }

        public int getRssi_node_rcv() {
            return rssi_node_rcv;
        }

        public String getType() {
            return type;
        }

        public void setAllow_auth(String allow_auth) {
            this.allow_auth = allow_auth;
        }

        public void setAnti_lock_status(String anti_lock_status) {
            this.anti_lock_status = anti_lock_status;
        }

        public void setAuth_time_end(long auth_time_end) {
            this.auth_time_end = auth_time_end;
        }

        public void setAuth_time_start(long auth_time_start) {
            this.auth_time_start = auth_time_start;
        }

        public void setAuth_type(String auth_type) {
            this.auth_type = auth_type;
        }

        public void setDefault_flag(String default_flag) {
            this.default_flag = default_flag;
        }

        public void setDoor_status(String door_status) {
            this.door_status = door_status;
        }

        public void setEffict_flag(String effict_flag) {
            this.effict_flag = effict_flag;
        }

        public void setLock_id(String lock_id) {
            this.lock_id = lock_id;
        }

        public void setLock_kind(String lock_kind) {
            this.lock_kind = lock_kind;
        }

        public void setLock_no(String lock_no) {
            this.lock_no = lock_no;
        }

        public void setLock_status(String lock_status) {
            this.lock_status = lock_status;
        }

        public void setPower(int power) {
            this.power = power;
        }

        public void setRemark_name(String remark_name) {
            this.remark_name = remark_name;
        }

        public void setRssi_node_rcv(int rssi_node_rcv) {
            this.rssi_node_rcv = rssi_node_rcv;
        }

        public void setType(String type) {
            this.type = type;
        }
    }
}
