package com.example.ui.entity;

/**
 * One stress mark or phoneme of an evaluated word: its text, score (-1 for none) and whether the
 * reference stresses it.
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
