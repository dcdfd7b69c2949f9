package app.data.onboarding

typealias FileBitmapProcessorImpl = FileBitmapProcessor
