package com.gallaza.idenfysdk.core.models

/**
 * One instruction page: its video (a raw resource) with a title and a text.
 */
data class InstructionModel(val video: Int, val instructionTitle: String, val instructionText: String)
