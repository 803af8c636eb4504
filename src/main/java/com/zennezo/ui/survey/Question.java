/*
 * Mutable model of one survey question: a fixed id plus a type, an answer list, a title, a
 * required flag and a position, all set through chained setters. Equality and hashing cover all
 * six fields.
 */
package com.zennezo.ui.survey;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;

import java.util.List;

/**
 * An instance of this class represents a question.
 */
public class Question {

    public static final long NO_ID = -1;

    public final long id;
    /**
     * Stays QuestionTypes.UNKNOWN until setType is called, for example with the result of
     * QuestionTypes.fromApiType.
     */
    public int type = QuestionTypes.UNKNOWN;
    /**
     * Starts unset, so call setAnswers before equals or hashCode, because equals dereferences this
     * field.
     */
    @NonNull
    public List<Answer> answers;
    @Nullable
    public CharSequence title;
    public boolean required;
    // a question order in the questionnaire
    public int order;

    public Question(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    /**
     * The setters return this so that construction can chain, as in new
     * Question(7).setType(QuestionTypes.TYPE_SINGLE_CHOICE).setRequired(true).
     */
    public Question setType(int type) {
        this.type = type;
        return this;
    }

    @NonNull
    public List<Answer> getAnswers() {
        return answers;
    }

    public Question setAnswers(@NonNull List<Answer> answers) {
        this.answers = answers;
        return this;
    }

    @Nullable
    public CharSequence getTitle() {
        return title;
    }

    public Question setTitle(@Nullable CharSequence title) {
        this.title = title;
        return this;
    }

    public boolean isRequired() {
        return required;
    }

    public Question setRequired(boolean required) {
        this.required = required;
        return this;
    }

    public int getOrder() {
        return order;
    }

    public Question setOrder(int order) {
        this.order = order;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Question question = (Question)o;
        return id == question.id &&
                type == question.type &&
                required == question.required &&
                order == question.order &&
                answers.equals(question.answers) &&
                TextUtils.equals(title, question.title);
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(id, type, answers, title, required, order);
    }
}
