/*
 * Declares no fields of its own; the inherited result code, message and data are all it carries.
 */
package cn.pelmeno.plus.model.bean;

import cn.pelmeno.plus.model.network.BaseResponse;

public class EditMobileBean extends BaseResponse {
}
