package com.elnoren.email.enums;

/**
 * Screen density steps (dpi) that pick the mail body's text size.
 */
public enum DenSity {
    LOW(160), DENSITY(240), HIGH(320);

    private final int density;

    DenSity(int density) {
        this.density = density;
    }

    public int getDensity() {
        return density;
    }
}
