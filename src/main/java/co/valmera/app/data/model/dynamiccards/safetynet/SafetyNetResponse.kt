package co.valmera.app.data.model.dynamiccards.safetynet

class SafetyNetResponse
