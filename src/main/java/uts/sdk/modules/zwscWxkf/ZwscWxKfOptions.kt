/*
 * Holds the arguments of one openCustomerServiceChat call. corpId and url go into the SDK request,
 * product adds scene parameters, and one of success or fail runs before complete.
 */
package uts.sdk.modules.zwscWxkf

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class ZwscWxKfOptions(

	/** 企业 ID(corpId)。 */
	@JsonNotNull
	open var corpId: String,

	/** 微信客服链接 URL。 */
	@JsonNotNull
	open var url: String,

	/** 可选:商品信息,写入 scene / scene_param。 */
	open var product: ZwscWxKfProduct? = null,

	/** 调起成功回调。 */
	open var success: ((_result: ZwscWxKfResult) -> Unit)? = null,

	/** 调起失败回调。 */
	open var fail: ((_result: ZwscWxKfResult) -> Unit)? = null,

	/** 无论成功失败都会回调一次。 */
	open var complete: ((_result: ZwscWxKfResult) -> Unit)? = null

) : UTSObject()
