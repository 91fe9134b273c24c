package co.valmera.app.data.model.batchV2

class BatchesListingModel
