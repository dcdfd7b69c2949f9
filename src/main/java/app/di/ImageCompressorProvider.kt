/*
 * Supplies a newly constructed ImageCompressor on each invoke, through the provider instance kept
 * in the companion object.
 */
package app.di

import app.identification.results.callbacks.ImageCompressor

internal class ImageCompressorProvider : () -> ImageCompressor {
    override fun invoke(): ImageCompressor {
        return ImageCompressor()
    }

    companion object {
        val instance = ImageCompressorProvider()
    }
}
