package co.valmera.app.ui.tutor.feemanagement.records

class FeeRecordResponse
