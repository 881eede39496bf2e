/*
 * Four getter-only strings: code, kind, name and sort.
 */
package cn.pelmeno.plus.model.bean;

import cn.pelmeno.plus.model.network.BaseResponse;

public class RepairItemBean extends BaseResponse {

    private String code;
    private String kind;
    private String name;
    /**
     * sort is text, so ordering by it as text puts "10" before "9".
     */
    private String sort;

    public String getCode() {
        return code;
    }

    public String getKind() {
        return kind;
    }

    public String getName() {
        return name;
    }

    public String getSort() {
        return sort;
    }
}
