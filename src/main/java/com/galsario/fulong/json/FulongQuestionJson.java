package com.galsario.fulong.json;

/**
 * The questionnaire for a finished session (GET questionnaire). Nothing in the app reads its fields, so none are mapped.
 */
public class FulongQuestionJson {
}
