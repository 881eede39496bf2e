/*
 * Holds one rent bill, read-only: BigDecimal amount and fact_amount, long timestamps for the bill,
 * its period and fact_time, and string ids, fee type and status.
 */
package cn.pelmeno.plus.model.bean;

import cn.pelmeno.plus.model.network.BaseResponse;

import java.math.BigDecimal;

public class RentBillBean extends BaseResponse {


    /**
     * Has the same core fields as CurrentBillBean, with fact_amount and fact_time where that class
     * has a details list.
     */
    private BigDecimal amount;
    private String bill_id;
    private long bill_time;
    private long bill_time_end;
    private long bill_time_start;
    private BigDecimal fact_amount;
    /**
     * A primitive long, so fact_time reads 0 when absent.
     */
    private long fact_time;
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

    public BigDecimal getFact_amount() {
        return fact_amount;
    }

    public long getFact_time() {
        return fact_time;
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
