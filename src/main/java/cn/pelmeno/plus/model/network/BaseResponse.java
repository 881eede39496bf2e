/*
 * Generic envelope holding a result code, a message and a data payload, with getters and setters.
 */
package cn.pelmeno.plus.model.network;

public class BaseResponse<T> {

    private T data;
    /**
     * ResponseCallback picks success, logout or error from this code. The beans extend
     * BaseResponse raw, so their data is typed Object.
     */
    private String rlt_code;
    private String rlt_msg;


    public T getData() {
        return data;
    }

    public String getRlt_code() {
        return rlt_code;
    }

    public String getRlt_msg() {
        return rlt_msg;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setRlt_code(String rlt_code) {
        this.rlt_code = rlt_code;
    }

    public void setRlt_msg(String rlt_msg) {
        this.rlt_msg = rlt_msg;
    }
}
