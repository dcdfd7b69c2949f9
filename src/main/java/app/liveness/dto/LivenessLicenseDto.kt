/*
 * Gson-mapped response body for the liveness licence; each field is nullable and defaults to null
 * when the response omits it.
 */
package app.liveness.dto

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class LivenessLicenseDto(
    @SerializedName("expiryDate")
    @Expose
    val expiryDate: String? = null,
    @SerializedName("key")
    @Expose
    val key: String? = null,
    @SerializedName("appId")
    @Expose
    val appId: String? = null
)
