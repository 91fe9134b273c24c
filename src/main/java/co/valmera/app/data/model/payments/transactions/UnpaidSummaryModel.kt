package co.valmera.app.data.model.payments.transactions

class UnpaidSummaryModel
