package com.example.ui.entity;

/**
 * One mark of a word's stress list: the stress sign or a phoneme symbol, with its score (1 when
 * the stress was read right) and whether the syllable carries the stress (ref 1).
 */
public class StressCode {
    private String charText;
    private int score;
    private int ref;

    public String getCharText() {
        return charText;
    }

    public void setCharText(String charText) {
        this.charText = charText;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getRef() {
        return ref;
    }

    public void setRef(int ref) {
        this.ref = ref;
    }
}
