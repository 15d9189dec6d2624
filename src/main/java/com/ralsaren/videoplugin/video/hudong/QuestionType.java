/*
 * Question kinds, each with a display label appended after the type name.
 */
package com.ralsaren.videoplugin.video.hudong;

//题型
enum QuestionType {
    singleChoose("单选题"),
    moreChoose("多选题"),
    judge("判断题"),
    noLimit("不定向");

    String label;

    QuestionType(String label) {
        this.label = label;
    }
}
