package uts.sdk.modules.zwscWxkf

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * Only productId, name and price go into scene_param; image and linkUrl are not encoded.
 */
open class ZwscWxKfProduct(

	/** 商品 ID,与 scene 中的 product_{id} 对齐。 */
	@JsonNotNull
	open var productId: Number,

	/** 商品名称,会压入 scene_param,过长时省略。 */
	@JsonNotNull
	open var name: String,

	/** 商品图 URL,可选。 */
	open var image: String? = null,

	/** 商品价格(展示字符串),可选。 */
	open var price: String? = null,

	/** 商品详情页 URL,可选。 */
	open var linkUrl: String? = null

) : UTSObject()
