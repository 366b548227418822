package com.cyvaren.klapp.app.model;

/**
 * Only the element type of QuestAnswerFragment's unused list; the answers themselves are
 * VoteAnswersBaseModel.
 */
public class QuestionAnswerModel {
}
