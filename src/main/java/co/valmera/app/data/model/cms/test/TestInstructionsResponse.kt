package co.valmera.app.data.model.cms.test

class TestInstructionsResponse
