/*
 * Turns a presigned upload model into named plain-text parts for a multipart form, or returns null
 * when no model is given.
 */
package app.core.utils;

import com.gallaza.idenfysdk.core.networking.models.requestBodies.PresignedUrlModel;

import java.util.LinkedHashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.jetbrains.annotations.Nullable;

public final class PresignedUrlModelFormatter {

    @Nullable
    public final LinkedHashMap<String, RequestBody> buildFormParts(@Nullable PresignedUrlModel presignedUrl) {
        if (presignedUrl != null) {
            // LinkedHashMap keeps the parts in the order they are put.
            LinkedHashMap<String, RequestBody> formParts = new LinkedHashMap<>();
            // Content-Type is fixed to image/png, whatever the model holds.
            formParts.put("Content-Type", RequestBody.create(MediaType.parse("text/plain"), "image/png"));
            // Each remaining field is read from the model's fields object, so a null fields object
            // throws a NullPointerException here.
            formParts.put("key", RequestBody.create(MediaType.parse("text/plain"), presignedUrl.getFields().getKey()));
            formParts.put("AWSAccessKeyId", RequestBody.create(MediaType.parse("text/plain"), presignedUrl.getFields().getAWSAccessKeyId()));
            formParts.put("signature", RequestBody.create(MediaType.parse("text/plain"), presignedUrl.getFields().getSignature()));
            formParts.put("policy", RequestBody.create(MediaType.parse("text/plain"), presignedUrl.getFields().getPolicy()));
            return formParts;
        } else {
            return null;
        }
    }
}
