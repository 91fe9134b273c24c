/*
 * An empty class with no fields; Gson reading a reply into it keeps no data.
 */
package co.valmera.app.data.model.videostore.storetabs

class TabsListModel
