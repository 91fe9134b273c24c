package co.valmera.app.data.model.counselling

class CounsellingModel
