package com.gallaza.gallazaSdk.SdkResponseModels

import java.io.Serializable

/**
 * Sent to the host under ON_USER_EXIT when the user leaves the SDK.
 */
data class ExitCode(val exitCode: Int) : Serializable
