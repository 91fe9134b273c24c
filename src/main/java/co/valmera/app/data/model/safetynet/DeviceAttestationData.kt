/*
 * An empty class with no fields or methods, so it holds no data.
 */
package co.valmera.app.data.model.safetynet

class DeviceAttestationData
