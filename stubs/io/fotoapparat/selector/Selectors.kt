// Stand-in for Fotoapparat's selectors: a selector picks one of the settings a camera offers, or
// null when none fits.
package io.fotoapparat.selector

import io.fotoapparat.parameter.Flash
import io.fotoapparat.parameter.FocusMode
import io.fotoapparat.parameter.LensPosition
import io.fotoapparat.parameter.Resolution

typealias FlashSelector = Iterable<Flash>.() -> Flash?
typealias FocusModeSelector = Iterable<FocusMode>.() -> FocusMode?
typealias LensPositionSelector = Iterable<LensPosition>.() -> LensPosition?
typealias ResolutionSelector = Iterable<Resolution>.() -> Resolution?

fun <T> firstAvailable(vararg selectors: Iterable<T>.() -> T?): Iterable<T>.() -> T? = { selectors.firstNotNullOfOrNull { it(this) } }

private fun <T> single(value: T): Iterable<T>.() -> T? = { find { it == value } }

fun front(): LensPositionSelector = single(LensPosition.Front)

fun back(): LensPositionSelector = single(LensPosition.Back)

fun highestResolution(): ResolutionSelector = { maxByOrNull { it.width * it.height } }

fun lowestResolution(): ResolutionSelector = { minByOrNull { it.width * it.height } }

fun continuousFocusPicture(): FocusModeSelector = single(FocusMode.ContinuousFocusPicture)

fun continuousFocusVideo(): FocusModeSelector = single(FocusMode.ContinuousFocusVideo)

fun autoFocus(): FocusModeSelector = single(FocusMode.Auto)

fun fixed(): FocusModeSelector = single(FocusMode.Fixed)

fun infinity(): FocusModeSelector = single(FocusMode.Infinity)

fun edof(): FocusModeSelector = single(FocusMode.Edof)

fun macro(): FocusModeSelector = single(FocusMode.Macro)

fun torch(): FlashSelector = single(Flash.Torch)

fun off(): FlashSelector = single(Flash.Off)
