package com.surveymonkey.surveymonkeyandroidsdk.a;

/**
 * Stand-in for the SurveyMonkey SDK's survey-status task under the name the course page calls it
 * by (c; c_2 where the batch page calls it): the same task.
 */
public abstract class c extends c_2 {
}
