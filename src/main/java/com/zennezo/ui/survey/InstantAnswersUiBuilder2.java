package com.zennezo.ui.survey;

/**
 * Results page of a survey question (page type 1): one bar per option, as wide as the option's
 * share of the question's responses, drawn in the highlight colour for the options the user chose.
 */
public class InstantAnswersUiBuilder2 extends BaseQuestionController implements InstantAnswersUiBuilder {

    public Survey survey;

    /** Response counts; without them every bar is empty. */
    public Rollups rollups;

    @Override
    public void setRollups(Survey survey, Rollups rollups) {
        this.survey = survey;
        this.rollups = rollups;
    }

    @Override
    public int getElementType() {
        return 2;
    }

    /** The page shows the results, so its footer always reads as the results' one. */
    @Override
    public boolean shouldRollup(SurveyQuestion question) {
        return true;
    }

    @Override
    public void bindQuestion(QuestionViewHolder holder, SurveyQuestion question, SurveyOption option) {
        ProgressViewHolder progress = (ProgressViewHolder) holder;
        progress.textView.setText(option.text);
        progress.textView.setTag(option);
        progress.background.updateRollup(percentOf(question, option), false);
    }

    /** Highlights the bars of the chosen options. */
    @Override
    public void onAnswerSelected(SurveyAnswers answers) {
        SurveyQuestion question = (SurveyQuestion) data;
        for (QuestionViewHolder holder : viewHolders) {
            if (holder instanceof ProgressViewHolder) {
                ProgressViewHolder progress = (ProgressViewHolder) holder;
                SurveyOption option = (SurveyOption) progress.textView.getTag();
                if (option != null && question != null) {
                    boolean chosen = answers != null && answers.selected.get(option.id) != null;
                    progress.background.updateRollup(percentOf(question, option), chosen);
                }
            }
        }
    }

    /** The option's share of the question's responses, from 0 to 100. */
    public float percentOf(SurveyQuestion question, SurveyOption option) {
        Rollups rollups = this.rollups;
        if (rollups == null) {
            return 0f;
        }
        Rollups.Stats stats = rollups.getQuestionStats(question.questionId);
        int total = stats.getTotalResponsesCount();
        return total > 0 ? stats.getResponsesCount(option.id) * 100f / total : 0f;
    }
}
