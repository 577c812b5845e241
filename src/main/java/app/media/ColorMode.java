package app.media;

public enum ColorMode {
    COLOR_FULL, // 全彩模式
    COLOR_WARM_COLD, // 冷暖模式
    COLOR_BLACK_WHITE, // 黑白模式
    COLOR_WHEEL // 色环模式
}
