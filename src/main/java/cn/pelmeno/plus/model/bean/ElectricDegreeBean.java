/*
 * Holds degree, price, type and watch_no as strings with a getter and setter each, and declares
 * two constant codes beside them.
 */
package cn.pelmeno.plus.model.bean;

import cn.pelmeno.plus.model.network.BaseResponse;

import java.io.Serializable;

/**
 * Only the four fields declared here are serialized. BaseResponse is not Serializable, so after
 * deserializing, data, rlt_code and rlt_msg come back null from its no-arg constructor.
 */
public class ElectricDegreeBean extends BaseResponse implements Serializable {


    //我的表
    public static final String HOME_TYPE_MY = "1";

    //公共表
    public static final String HOME_TYPE_PUBLIC = "2";


    private String degree;
    private String price;
    private String type;
    private String watch_no;


    public String getDegree() {
        return degree;
    }

    public String getPrice() {
        return price;
    }

    public String getType() {
        return type;
    }

    public String getWatch_no() {
        return watch_no;
    }

    public void setDegree(String degree) {
        this.degree = degree;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setWatch_no(String watch_no) {
        this.watch_no = watch_no;
    }
}
