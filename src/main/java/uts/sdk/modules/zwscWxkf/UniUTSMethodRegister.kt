/*
 * Exposes openCustomerServiceChat to the UTS bridge under the module name "zwsc-wxkf".
 * registerUTSMethod accepts only method id 0 with exactly one argument. It converts that
 * UTSJSONObject into ZwscWxKfOptions with its nested ZwscWxKfProduct and wraps each JS callback as
 * a Kotlin function.
 */
package uts.sdk.modules.zwscWxkf

import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSError
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

open class UniUTSMethodRegister {
	companion object {
		// 回调包装缓存在 UTSCallback.fnJS 上,已存在时直接复用
		fun createUTSZwscWxKfOptions(options: UTSJSONObject): ZwscWxKfOptions {
			// corpId and url are cast straight to String, so a missing or non-string value makes
			// the cast throw; product is built only when its key exists and is not null.
			return ZwscWxKfOptions(options.get("corpId") as String, options.get("url") as String, if (options.hasOwnProperty("product") && options.get("product") != null) {
				createUTSZwscWxKfProduct(options.get("product") as UTSJSONObject)
			} else {
				null
			}, if (options.hasOwnProperty("success") && options.get("success") != null) {
				((options.get("success") as UTSCallback).fnJS ?: run {
					// The wrapper only passes the result on to the JS callback through invoke.
					val fn = fun(result: ZwscWxKfResult){
						(options.get("success") as UTSCallback).invoke(result)
					}
					(options.get("success") as UTSCallback).fnJS = fn
					fn
				}) as (ZwscWxKfResult) -> Unit
			} else {
				null
			}, if (options.hasOwnProperty("fail") && options.get("fail") != null) {
				((options.get("fail") as UTSCallback).fnJS ?: run {
					val fn = fun(result: ZwscWxKfResult){
						(options.get("fail") as UTSCallback).invoke(result)
					}
					(options.get("fail") as UTSCallback).fnJS = fn
					fn
				}) as (ZwscWxKfResult) -> Unit
			} else {
				null
			}, if (options.hasOwnProperty("complete") && options.get("complete") != null) {
				((options.get("complete") as UTSCallback).fnJS ?: run {
					val fn = fun(result: ZwscWxKfResult){
						(options.get("complete") as UTSCallback).invoke(result)
					}
					(options.get("complete") as UTSCallback).fnJS = fn
					fn
				}) as (ZwscWxKfResult) -> Unit
			} else {
				null
			});
		}

		fun createUTSZwscWxKfProduct(options: UTSJSONObject): ZwscWxKfProduct {
			// name is cast to a non-null String and must be present, while image, price and
			// linkUrl may be absent or null.
			return ZwscWxKfProduct(options.get("productId") as Number, options.get("name") as String, options.get("image") as String?, options.get("price") as String?, options.get("linkUrl") as String?);
		}

		fun registerUTSMethod() {
			UTSBridge.registerUTSMethod("zwsc-wxkf") lit@{ methodId: Number, args: Array<Any?> ->
				if (!numberEquals(methodId, 0)) {
					throw UTSError("methodId " + methodId.toString(10) + " not found in module zwsc-wxkf");
				}
				// Any other argument count throws a UTSError with the count before any options are
				// built.
				if (args.size != 1) {
					throw UTSError("openCustomerServiceChat parameters length error, got ${args.size} parameters");
				}
				openCustomerServiceChat(createUTSZwscWxKfOptions(args[0] as UTSJSONObject));
			}
		}
	}
}
