/*
 * Holds one page of repair orders returned by the server: a list of Row records plus the paging
 * counters current_page, page_size, total and total_page, on top of the common fields inherited
 * from BaseResponse. Every getter and setter reads or writes the field reference directly, with no
 * copying, defaulting or validation. So a list handed to setRows or setRepair_photos is the same
 * object later returned by the getter, and changes made through either reference are shared.
 * Status is kept per row as text, while the codes for it are declared here as int constants.
 */
package cn.pelmeno.plus.model.bean;

import cn.pelmeno.plus.model.network.BaseResponse;

import java.util.ArrayList;
import java.util.List;

public class RepairOrderBean extends BaseResponse {

    /**
     * Status codes 0, 1 and 2 for a row. Row.status holds the code as a String, so code comparing
     * it with these constants has to parse it first, e.g. the text "1" parses to
     * REPAIR_STATUS_DOING.
     */
    public static final int REPAIR_STATUS_TODO = 0;      // 待处理
    public static final int REPAIR_STATUS_DOING = 1;     // 处理中
    public static final int REPAIR_STATUS_DONE = 2;      // 已完成

    /**
     * Stays null until setRows is called or the bean is filled in; getRows returns it as is, so
     * callers should handle null and an empty page separately.
     */
    private List<Row> rows;
    /**
     * The four paging counters are plain ints with no checks linking them, so they read 0 until
     * set and nothing here keeps total_page consistent with total and page_size.
     */
    private int current_page;
    private int page_size;
    private int total;
    private int total_page;

    public int getCurrent_page() {
        return current_page;
    }

    public int getPage_size() {
        return page_size;
    }

    public List<Row> getRows() {
        return rows;
    }

    public int getTotal() {
        return total;
    }

    public int getTotal_page() {
        return total_page;
    }

    public void setCurrent_page(int current_page) {
        this.current_page = current_page;
    }

    public void setPage_size(int page_size) {
        this.page_size = page_size;
    }

    public void setRows(List<Row> rows) {
        this.rows = rows;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setTotal_page(int total_page) {
        this.total_page = total_page;
    }

    /**
     * One repair order in the page. The nested class is static, so a Row can be created and filled
     * without an enclosing RepairOrderBean. The apply_ fields describe the applicant, the house_
     * and room_ fields the place, and the repair_ and worker_ fields the repair and the person
     * doing it.
     */
    public static class Row {

        private String apply_description; // 申请内容
        private String apply_id;
        private String apply_mobile;
        private String apply_name;
        private String apply_no;
        /**
         * The time fields are longs with no unit conversion in this class; an unset time reads 0,
         * so a 0 here can mean either "not set" or a real zero value.
         */
        private long appoint_time; // 预约时间
        private long created_time; // 创建时间
        private String description; // 信息
        private String house_address;
        private String house_code;
        private String house_name;
        private String house_region;
        private String house_region_name;
        private String order_no; // 维修单号
        private long repair_finish_time; // 维修完成时间
        private String repair_id; // 维修单id

        private String repair_item; // 维修项目
        /**
         * Declared as ArrayList rather than List, so the setter only accepts an ArrayList and the
         * getter hands back that same list instance.
         */
        private ArrayList<String> repair_photos; // 维修图片
        private String repair_provider; // 实施维修者
        private String room_id;

        private String room_no; // 房间号
        /**
         * Holds the code as text, e.g. "2" for done; compare it with the REPAIR_STATUS_ constants
         * only after converting it to an int.
         */
        private String status; // 状态 0 待处理 1 处理中 2 已完成

        private String worker_no; // 工号
        private long worker_predict_time; // 上门时间

        public String getApply_description() {
            return apply_description;
        }

        public String getApply_id() {
            return apply_id;
        }

        public String getApply_mobile() {
            return apply_mobile;
        }

        public String getApply_name() {
            return apply_name;
        }

        public String getApply_no() {
            return apply_no;
        }

        public long getAppoint_time() {
            return appoint_time;
        }

        public long getCreated_time() {
            return created_time;
        }

        public String getDescription() {
            return description;
        }

        public String getHouse_address() {
            return house_address;
        }

        public String getHouse_code() {
            return house_code;
        }

        public String getHouse_name() {
            return house_name;
        }

        public String getHouse_region() {
            return house_region;
        }

        public String getHouse_region_name() {
            return house_region_name;
        }

        public String getOrder_no() {
            return order_no;
        }

        public long getRepair_finish_time() {
            return repair_finish_time;
        }

        public String getRepair_id() {
            return repair_id;
        }

        public String getRepair_item() {
            return repair_item;
        }

        /**
         * Returns the stored list itself; adding or removing photos through it changes this row's
         * data.
         */
        public ArrayList<String> getRepair_photos() {
            return repair_photos;
        }

        public String getRepair_provider() {
            return repair_provider;
        }

        public String getRoom_id() {
            return room_id;
        }

        public String getRoom_no() {
            return room_no;
        }

        public String getStatus() {
            return status;
        }

        public String getWorker_no() {
            return worker_no;
        }

        public long getWorker_predict_time() {
            return worker_predict_time;
        }

        public void setApply_description(String apply_description) {
            this.apply_description = apply_description;
        }

        public void setApply_id(String apply_id) {
            this.apply_id = apply_id;
        }

        public void setApply_mobile(String apply_mobile) {
            this.apply_mobile = apply_mobile;
        }

        public void setApply_name(String apply_name) {
            this.apply_name = apply_name;
        }

        public void setApply_no(String apply_no) {
            this.apply_no = apply_no;
        }

        public void setAppoint_time(long appoint_time) {
            this.appoint_time = appoint_time;
        }

        public void setCreated_time(long created_time) {
            this.created_time = created_time;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setHouse_address(String house_address) {
            this.house_address = house_address;
        }

        public void setHouse_code(String house_code) {
            this.house_code = house_code;
        }

        public void setHouse_name(String house_name) {
            this.house_name = house_name;
        }

        public void setHouse_region(String house_region) {
            this.house_region = house_region;
        }

        public void setHouse_region_name(String house_region_name) {
            this.house_region_name = house_region_name;
        }

        public void setOrder_no(String order_no) {
            this.order_no = order_no;
        }

        public void setRepair_finish_time(long repair_finish_time) {
            this.repair_finish_time = repair_finish_time;
        }

        public void setRepair_id(String repair_id) {
            this.repair_id = repair_id;
        }

        public void setRepair_item(String repair_item) {
            this.repair_item = repair_item;
        }

        public void setRepair_photos(ArrayList<String> repair_photos) {
            this.repair_photos = repair_photos;
        }

        public void setRepair_provider(String repair_provider) {
            this.repair_provider = repair_provider;
        }

        public void setRoom_id(String room_id) {
            this.room_id = room_id;
        }

        public void setRoom_no(String room_no) {
            this.room_no = room_no;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setWorker_no(String worker_no) {
            this.worker_no = worker_no;
        }

        public void setWorker_predict_time(long worker_predict_time) {
            this.worker_predict_time = worker_predict_time;
        }
    }
}
