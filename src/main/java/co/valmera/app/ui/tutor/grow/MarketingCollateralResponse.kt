/*
 * An empty class with no fields or methods of its own.
 */
package co.valmera.app.ui.tutor.grow

class MarketingCollateralResponse
