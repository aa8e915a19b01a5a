/*
 * Immutable description of a text watermark: its text, size, color, margin and the corner it sits
 * in. The constructor sets every field and the getters only return them, with no checks on any
 * value.
 */
package com.valdelix.baselibrary.model;

/**
 * Text drawn into a corner of saved photos; size and margin in dp.
 */
public class Watermark {
    /**
     * Each value names the corner the text is anchored to.
     */
    public enum Direction {
        LEFT_TOP, LEFT_BOTTOM, RIGHT_TOP, RIGHT_BOTTOM
    }

    private final String text;
    private final int size;
    private final int color;
    private final int margin;
    private final Direction direction;

    public Watermark(String text, int size, int color, int margin, Direction direction) {
        this.text = text;
        this.size = size;
        this.color = color;
        this.margin = margin;
        this.direction = direction;
    }

    public String getText() {
        return text;
    }

    public int getSize() {
        return size;
    }

    public int getColor() {
        return color;
    }

    public int getMargin() {
        return margin;
    }

    public Direction getDirection() {
        return direction;
    }
}
