/*
 * Adds no members; gives the plain BaseResponse shape its own type for this reply.
 */
package cn.pelmeno.plus.model.bean;

import cn.pelmeno.plus.model.network.BaseResponse;

public class SendAuthCodeBean extends BaseResponse {
}
