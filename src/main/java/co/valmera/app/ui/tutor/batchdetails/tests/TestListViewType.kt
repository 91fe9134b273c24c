/*
 * Gives each row kind a fixed int: 0 for Header and 1 for Content.
 */
package co.valmera.app.ui.tutor.batchdetails.tests

/** The rows of the tests list: section headers and tests, with their view types. */
enum class TestListViewType(val order: Int) {
    Header(0), Content(1)
}
