/*
 * Holds one metered bill, read-only: three BigDecimal money values, several long timestamps, and
 * strings for the fee, status, unit, price and readings.
 */
package cn.pelmeno.plus.model.bean;

import cn.pelmeno.plus.model.network.BaseResponse;

import java.math.BigDecimal;

public class MeterBillBean extends BaseResponse {
    /**
     * account, amount and fact_amount are BigDecimal for exact decimal math. price is a String, so
     * a caller must parse it before multiplying.
     */
    private BigDecimal account;
    private BigDecimal amount;
    private String bill_id;
    private long bill_time;
    /**
     * Timestamps are primitive longs, so an absent one reads as 0 rather than null.
     */
    private long created_time;
    /**
     * current_watch_no and pre_watch_no each pair with the timestamp field of the same prefix.
     * Both are strings, so taking a difference between them needs parsing first.
     */
    private String current_watch_no;
    private long current_watch_time;
    private BigDecimal fact_amount;
    private long fact_time;
    private String fee_name;
    private String fee_type;
    private String pre_watch_no;
    private long pre_watch_time;
    private String price;
    private String status;
    private String unit;

    public BigDecimal getAccount() {
        return account;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public String getBill_id() {
        return bill_id;
    }

    public long getBill_time() {
        return bill_time;
    }

    public long getCreated_time() {
        return created_time;
    }

    public String getCurrent_watch_no() {
        return current_watch_no;
    }

    public long getCurrent_watch_time() {
        return current_watch_time;
    }

    public BigDecimal getFact_amount() {
        return fact_amount;
    }

    public long getFact_time() {
        return fact_time;
    }

    public String getFee_name() {
        return fee_name;
    }

    public String getFee_type() {
        return fee_type;
    }

    public String getPre_watch_no() {
        return pre_watch_no;
    }

    public long getPre_watch_time() {
        return pre_watch_time;
    }

    public String getPrice() {
        return price;
    }

    public String getStatus() {
        return status;
    }

    public String getUnit() {
        return unit;
    }
}
