/*
 * Gives each of the three photo uploader classes a second name ending in Impl.
 */
package app.camera.capture

typealias PhotoUploadControllerImpl = PhotoUploadController
typealias S3PhotoUploaderImpl = S3PhotoUploader
typealias StreamPhotoUploaderImpl = StreamPhotoUploader
