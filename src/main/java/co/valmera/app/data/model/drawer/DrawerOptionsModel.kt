/*
 * Declares a bare class, and a value of it holds no state.
 */
package co.valmera.app.data.model.drawer

class DrawerOptionsModel
