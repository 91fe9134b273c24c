/*
 * Declares a class with no properties, so its instances carry no data.
 */
package co.valmera.app.data.model.dynamiccards.StaggeredText

class StaggeredTextBaseResponseModel
