/*
 * Response adding one mobile_code_sign string to BaseResponse, readable only through its getter.
 */
package cn.pelmeno.plus.model.bean;

import cn.pelmeno.plus.model.network.BaseResponse;

public class SmsSignBean extends BaseResponse{

   private String mobile_code_sign;

   public String getMobile_code_sign() {
      return mobile_code_sign;
   }
}
