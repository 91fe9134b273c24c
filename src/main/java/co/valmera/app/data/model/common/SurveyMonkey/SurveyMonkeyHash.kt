package co.valmera.app.data.model.common.SurveyMonkey

class SurveyMonkeyHash
