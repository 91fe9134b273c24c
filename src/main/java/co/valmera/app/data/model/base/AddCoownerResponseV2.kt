/*
 * An empty class: it declares no properties and no behaviour.
 */
package co.valmera.app.data.model.base

class AddCoownerResponseV2
