// Stand-in for the imgsel image selector library (com.yuyh.library.imgsel), which no registry here
// serves; not the real library. Written from PictureChooseActivity's calls.
package com.yuyh.library.imgsel.config;

/**
 * What the picker is asked for. The stand-in picks through the system's image picker, so it keeps
 * only what that picker can honour: single or multiple choice, and the title.
 * The look of the library's own screen (colours, back icon), its camera, crop and memory of the
 * last choice have no counterpart there and are accepted without effect.
 */
public class ISListConfig {
    public final boolean multiSelect;
    public final int maxNum;
    public final String title;

    private ISListConfig(Builder builder) {
        multiSelect = builder.multiSelect;
        maxNum = builder.maxNum;
        title = builder.title;
    }

    public static class Builder {
        private boolean multiSelect;
        private int maxNum;
        private String title;

        public Builder multiSelect(boolean multiSelect) {
            this.multiSelect = multiSelect;
            return this;
        }

        public Builder maxNum(int maxNum) {
            this.maxNum = maxNum;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder rememberSelected(boolean rememberSelected) {
            return this;
        }

        public Builder statusBarColor(int color) {
            return this;
        }

        public Builder backResId(int resId) {
            return this;
        }

        public Builder titleColor(int color) {
            return this;
        }

        public Builder titleBgColor(int color) {
            return this;
        }

        public Builder needCrop(boolean needCrop) {
            return this;
        }

        public Builder needCamera(boolean needCamera) {
            return this;
        }

        public ISListConfig build() {
            return new ISListConfig(this);
        }
    }
}
