package uts.sdk.modules.zwscWxkf

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * code 0 goes to success; any other value goes to fail.
 */
open class ZwscWxKfResult(

	/** 0=成功, 非 0=失败错误码。 */
	@JsonNotNull
	open var code: Number,

	/** ok / 错误描述。 */
	@JsonNotNull
	open var errMsg: String

) : UTSObject()
