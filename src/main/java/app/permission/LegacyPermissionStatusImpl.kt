package app.permission

/**
 * Empty, deprecated implementation of LegacyPermissionStatus with no state or behaviour.
 */
@Deprecated("If you are using the status API, use PermissionRequest.send() sending a new request instead.")
class LegacyPermissionStatusImpl : LegacyPermissionStatus
