/*
 * Holds a required start title value and an optional, nullable end value.
 */
package app.identification.results.state

data class ResultsTitleViewModel(
    val stepTitleStart: Int,
    val stepTitleEnd: Int?
)
