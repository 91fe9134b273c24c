/*
 * An empty class; nothing is declared inside it at all.
 */
package co.valmera.app.data.model.batch.list

class BatchBaseListModel
