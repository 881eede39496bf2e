/*
 * One line item: an exact BigDecimal account and a fee_name, identified by detail_id and tied to
 * its bill by bill_id. CurrentBillBean holds a list of these in details.
 */
package cn.pelmeno.plus.model.bean;

import cn.pelmeno.plus.model.network.BaseResponse;

import java.math.BigDecimal;

public class RentBillDetailBean extends BaseResponse {
    private BigDecimal account;
    private String bill_id;
    private String detail_id;
    private String fee_name;

    public BigDecimal getAccount() {
        return account;
    }

    public String getBill_id() {
        return bill_id;
    }

    public String getDetail_id() {
        return detail_id;
    }

    public String getFee_name() {
        return fee_name;
    }
}
