// Stand-in for Fotoapparat's camera settings: focus modes, flash modes, lens positions, sizes and
// preview scale types.
package io.fotoapparat.parameter

enum class FocusMode { Fixed, Infinity, Macro, Auto, ContinuousFocusPicture, ContinuousFocusVideo, Edof }

/**
 * Fotoapparat also offers On, Auto and AutoRedEye.
 */
enum class Flash { Off, Torch }

enum class LensPosition { Front, Back }

class Resolution(@JvmField val width: Int, @JvmField val height: Int)

enum class ScaleType { CenterCrop }
