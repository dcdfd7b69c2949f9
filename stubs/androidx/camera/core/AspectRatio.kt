// Stand-in for CameraX's AspectRatio: the annotation that marks an aspect-ratio argument.
package androidx.camera.core

annotation class AspectRatio
