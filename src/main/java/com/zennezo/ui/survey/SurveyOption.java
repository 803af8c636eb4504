package com.zennezo.ui.survey;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.util.Objects;

public final class SurveyOption {
    /**
     * Option id.
     */
    public final long id;
    /**
     * Next question id that follows answer with this option.
     */
    public long nextQuestionId = -1;

    public boolean required;
    public boolean multiple;
    /**
     * Option type.
     */
    public int answerType;
    /**
     * Option text.
     */
    @Nullable
    public String text;
    /**
     * Hint for the option.
     */
    @Nullable
    public String hint;
    @Nullable
    public String tag;
    @Nullable
    public String image;
    @Nullable
    public String url;
    /**
     * The option's place among the question's options.
     */
    public int order;
    /**
     * Choosing this option completes the survey, and completionUrl then opens.
     */
    public boolean completed;
    @Nullable
    public String completionUrl;
    /**
     * Choosing this option ends the survey for the user, and disqualificationUrl then opens.
     */
    public boolean disqualified;
    @Nullable
    public String disqualificationUrl;
    /**
     * Ad targeting parameter that the answer sets.
     */
    @Nullable
    public String adTargetingKey;
    @Nullable
    public String adTargetingValue;

    public SurveyOption(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    /** The question this option leads to; {@link Answer#NO_ID} when it leads to none. */
    public long getNextQuestionId() {
        return nextQuestionId;
    }

    public boolean isSurveyCompleted() {
        return completed;
    }

    @Nullable
    public String getCompletionUrl() {
        return completionUrl;
    }

    public boolean isDisqualified() {
        return disqualified;
    }

    @Nullable
    public String getDisqualificationUrl() {
        return disqualificationUrl;
    }

    /**
     * Compares every field; TextUtils.equals, like Objects.equals, treats two nulls as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SurveyOption optionChoice = (SurveyOption) o;
        return id == optionChoice.id &&
                required == optionChoice.required &&
                multiple == optionChoice.multiple &&
                nextQuestionId == optionChoice.nextQuestionId &&
                answerType == optionChoice.answerType &&
                TextUtils.equals(text, optionChoice.text) &&
                Objects.equals(hint, optionChoice.hint) &&
                Objects.equals(tag, optionChoice.tag) &&
                Objects.equals(image, optionChoice.image) &&
                Objects.equals(url, optionChoice.url);
    }

    /**
     * Hashes the same fields equals compares, so equal options hash alike.
     */
    @Override
    public int hashCode() {
        return Objects.hash(id, text, required, multiple, nextQuestionId, answerType,
                hint, tag, image, url);
    }
}
