package co.valmera.app.data.model.dynamiccards.Fixed

/** The fixed card the home tab shows above its cards; the homes hand none yet. */
class FixedModel : java.io.Serializable
