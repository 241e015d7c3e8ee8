/*
 * Holds a shared-screen layout as eight ints: position, screen size, phone size, label height and
 * blur width. Callers get a builder from builder(), set any fields in any order through its
 * chained setters, and call build(), which copies the builder's current values into the
 * constructor. Fields never set stay 0. There are no setters on the built object, and equals,
 * hashCode and toString each cover all eight fields.
 */
package com.hihonor.onehopassistantsdk.model;

public class ShareScreenInfo {
    private int posX;

    private int posY;

    private int screenWidth;

    private int screenHeight;

    private int phoneWidth;

    private int phoneHeight;

    private int lableHeight;

    private int blurWidth;

    /**
     * Package-private, so code outside this package can create instances only through the builder.
     * All eight parameters are ints, so a swapped argument in build() would still compile; the
     * order here must match that call.
     */
    ShareScreenInfo(int posX, int posY, int screenWidth, int screenHeight, int phoneWidth, int phoneHeight, int lableHeight, int blurWidth) {
        this.posX = posX;
        this.posY = posY;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.phoneWidth = phoneWidth;
        this.phoneHeight = phoneHeight;
        this.lableHeight = lableHeight;
        this.blurWidth = blurWidth;
    }

    public static ShareScreenInfoBuilder builder() {
        return new ShareScreenInfoBuilder();
    }

    public int getBlurWidth() {
        return this.blurWidth;
    }

    public int getLableHeight() {
        return this.lableHeight;
    }

    public int getPhoneHeight() {
        return this.phoneHeight;
    }

    public int getPhoneWidth() {
        return this.phoneWidth;
    }

    public int getPosX() {
        return this.posX;
    }

    public int getPosY() {
        return this.posY;
    }

    public int getScreenHeight() {
        return this.screenHeight;
    }

    public int getScreenWidth() {
        return this.screenWidth;
    }

    @Override
    public int hashCode() {
        // Folds the fields in declaration order with multiplier 59, seeding with posX + 59; for
        // example posX 1 and posY 2 give 60 * 59 + 2 = 3542 before screenWidth is folded in.
        // Overflow wraps silently, which still keeps equal objects' hashes equal.
        return (((((((getPosX() + 59) * 59 + getPosY()) * 59 + getScreenWidth()) * 59 + getScreenHeight()) * 59 + getPhoneWidth()) * 59 + getPhoneHeight()) * 59 + getLableHeight()) * 59 + getBlurWidth();
    }

    /**
     * Hook for subclasses: equals also asks the other object's canEqual, so a subclass that
     * overrides this to require its own type keeps equality symmetric with plain instances.
     */
    protected boolean canEqual(Object other) {
        return other instanceof ShareScreenInfo;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof ShareScreenInfo)) {
            return false;
        }
        ShareScreenInfo shareScreenInfo = (ShareScreenInfo) o;
        // After the instanceof test, canEqual is checked in the reverse direction so both sides
        // must accept each other. The fields are then compared in declaration order, stopping at
        // the first mismatch.
        if (!shareScreenInfo.canEqual(this)) {
            return false;
        }
        if (getPosX() != shareScreenInfo.getPosX()) {
            return false;
        }
        if (getPosY() != shareScreenInfo.getPosY()) {
            return false;
        }
        if (getScreenWidth() != shareScreenInfo.getScreenWidth()) {
            return false;
        }
        if (getScreenHeight() != shareScreenInfo.getScreenHeight()) {
            return false;
        }
        if (getPhoneWidth() != shareScreenInfo.getPhoneWidth()) {
            return false;
        }
        if (getPhoneHeight() != shareScreenInfo.getPhoneHeight()) {
            return false;
        }
        if (getLableHeight() != shareScreenInfo.getLableHeight()) {
            return false;
        }
        return getBlurWidth() == shareScreenInfo.getBlurWidth();
    }

    public String toString() {
        return "ShareScreenInfo(posX=" + getPosX() + ", posY=" + getPosY() + ", screenWidth=" + getScreenWidth() + ", screenHeight=" + getScreenHeight() + ", phoneWidth=" + getPhoneWidth() + ", phoneHeight=" + getPhoneHeight() + ", lableHeight=" + getLableHeight() + ", blurWidth=" + getBlurWidth() + ")";
    }

    /**
     * Collects values through setters that each return this, so calls chain. The builder is not
     * reset by build(): calling build() again creates another instance from the same current
     * values, and later setter calls affect only instances built after them.
     */
    public static class ShareScreenInfoBuilder {
        private int posX;

        private int posY;

        private int screenWidth;

        private int screenHeight;

        private int phoneWidth;

        private int phoneHeight;

        private int lableHeight;

        private int blurWidth;

        ShareScreenInfoBuilder() {
        }

        public ShareScreenInfoBuilder blurWidth(int blurWidth) {
            this.blurWidth = blurWidth;
            return this;
        }

        public ShareScreenInfo build() {
            return new ShareScreenInfo(this.posX, this.posY, this.screenWidth, this.screenHeight, this.phoneWidth, this.phoneHeight, this.lableHeight, this.blurWidth);
        }

        public ShareScreenInfoBuilder lableHeight(int lableHeight) {
            this.lableHeight = lableHeight;
            return this;
        }

        public ShareScreenInfoBuilder phoneHeight(int phoneHeight) {
            this.phoneHeight = phoneHeight;
            return this;
        }

        public ShareScreenInfoBuilder phoneWidth(int phoneWidth) {
            this.phoneWidth = phoneWidth;
            return this;
        }

        public ShareScreenInfoBuilder posX(int posX) {
            this.posX = posX;
            return this;
        }

        public ShareScreenInfoBuilder posY(int posY) {
            this.posY = posY;
            return this;
        }

        public ShareScreenInfoBuilder screenHeight(int screenHeight) {
            this.screenHeight = screenHeight;
            return this;
        }

        public ShareScreenInfoBuilder screenWidth(int screenWidth) {
            this.screenWidth = screenWidth;
            return this;
        }

        public String toString() {
            return "ShareScreenInfo.ShareScreenInfoBuilder(posX=" + this.posX + ", posY=" + this.posY + ", screenWidth=" + this.screenWidth + ", screenHeight=" + this.screenHeight + ", phoneWidth=" + this.phoneWidth + ", phoneHeight=" + this.phoneHeight + ", lableHeight=" + this.lableHeight + ", blurWidth=" + this.blurWidth + ")";
        }
    }
}
