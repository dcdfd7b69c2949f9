package app.session.background

/**
 * Packs and uploads what was recorded while a step's photo was taken. Callers name it execute.
 */
interface PrepareBackgroundZipForUploadingUseCase {
    suspend fun updateBackgroundPhoto(fileName: String)

    /**
     * execute only forwards the step to updateBackgroundPhoto, which receives it as the file name.
     */
    suspend fun execute(step: String) = updateBackgroundPhoto(step)
}
