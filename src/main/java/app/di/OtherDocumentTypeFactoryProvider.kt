package app.di

import app.document.factory.OtherDocumentTypeFactory

/**
 * Each call creates a new OtherDocumentTypeFactory; only the provider itself is shared.
 */
internal class OtherDocumentTypeFactoryProvider : () -> OtherDocumentTypeFactory {
    override fun invoke(): OtherDocumentTypeFactory {
        return OtherDocumentTypeFactory()
    }

    companion object {
        /**
         * Holds no state, so one shared instance serves every caller.
         */
        val instance = OtherDocumentTypeFactoryProvider()
    }
}
