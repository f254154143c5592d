/*
 * Exception holding the server's block reason, which is also passed on as its message.
 */
package com.foodsoul.domain.exception

class DeviceBlockedException(val blockReason: String?) : Exception(blockReason)
