package co.valmera.app.data.model.studentprofile.payments

class PaymentsResponseModel
