package com.example.ui.entity;

/**
 * One phoneme of an evaluated word and its score.
 */
public class WordCode {
    private String charText;
    private double score;

    public String getCharText() {
        return charText;
    }

    public void setCharText(String charText) {
        this.charText = charText;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }
}
