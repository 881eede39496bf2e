/*
 * Holds one bill, read-only: an exact BigDecimal amount, three long timestamps, string ids and
 * status, and a list of line items.
 */
package cn.pelmeno.plus.model.bean;

import cn.pelmeno.plus.model.network.BaseResponse;

import java.math.BigDecimal;
import java.util.ArrayList;

public class CurrentBillBean extends BaseResponse {

    /**
     * BigDecimal keeps decimal amounts exact, so sums carry no binary rounding.
     */
    private BigDecimal amount;
    private String bill_id;
    private long bill_time;
    private long bill_time_end;
    private long bill_time_start;
    /**
     * Null when absent. getDetails returns this same list, so a caller that adds or removes items
     * changes the bean itself.
     */
    private ArrayList<RentBillDetailBean> details;
    private String fee_type;
    private String rent_no;
    private String status;

    public BigDecimal getAmount() {
        return amount;
    }

    public String getBill_id() {
        return bill_id;
    }

    public long getBill_time() {
        return bill_time;
    }

    public long getBill_time_end() {
        return bill_time_end;
    }

    public long getBill_time_start() {
        return bill_time_start;
    }

    public ArrayList<RentBillDetailBean> getDetails() {
        return details;
    }

    public String getFee_type() {
        return fee_type;
    }

    public String getRent_no() {
        return rent_no;
    }

    public String getStatus() {
        return status;
    }
}
