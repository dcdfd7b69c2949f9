/*
 * Single-method listener for a camera session's ready signal.
 */
package com.gallaza.gallazaSdk.sharedcamerasession.domain;

public interface CameraSessionListener {
    void onReady();
}
