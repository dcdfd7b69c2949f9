/*
 * Sealed root, so when-expressions over its step variants need no else branch.
 */
package app.identification.results.steps

sealed class IdentificationResultsStep
