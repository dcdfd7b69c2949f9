/*
 * Makes the presigned S3 uploader usable under a second, module-internal name.
 */
package app.storage.upload

internal typealias CachedFileUploader = app.upload.s3.PresignedS3Uploader
