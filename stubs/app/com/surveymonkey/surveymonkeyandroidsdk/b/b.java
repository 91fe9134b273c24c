package com.surveymonkey.surveymonkeyandroidsdk.b;

/**
 * Stand-in for the SurveyMonkey SDK's utilities under the name the course page calls them by (b;
 * b_2 where the batch page calls them): the same utilities.
 */
public class b extends b_2 {
}
