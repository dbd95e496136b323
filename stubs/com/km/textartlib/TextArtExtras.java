// Stand-in for the text-art library's extras keys (com.km.textartlib, not served by any registry):
// every key the frame and paste screens name. Names that mean one thing share one key.
package com.km.textartlib;

public class TextArtExtras {
    public static final String TOP_BAR = "top_bar";
    public static final String TOP_BAR_BACKGROUND = TOP_BAR;
    public static final String BACK_BUTTON = "back_button";
    public static final String DONE_BUTTON = "done_button";
    public static final String BACKGROUND = "background";
    public static final String MAIN_BACKGROUND = BACKGROUND;
    public static final String LANDSCAPE = "landscape";
    public static final String TAB_BACKGROUND = "tab_background";
    public static final String TAB_SELECTED = "tab_selected";
    public static final String TAB_SELECTED_BACKGROUND = TAB_SELECTED;
    public static final String TAB_PRESSED = "tab_pressed";
    public static final String TAB_PRESSED_BACKGROUND = TAB_PRESSED;
    public static final String SEEKBAR_THUMB = "seekbar_thumb";
    public static final String THUMB = SEEKBAR_THUMB;
    public static final String SEEKBAR_PROGRESS = "seekbar_progress";
    public static final String FONT_SIZE_BACKGROUND = "font_size_background";
    public static final String SHOW_ADS = "show_ads";
    public static final String SHOW_AD = SHOW_ADS;
    public static final String SHOW_TITLE = "show_title";
    public static final String HIDE_KEYBOARD = "hide_keyboard";
    public static final String ENABLE_OPTION = "enable_option";
    public static final String ENABLE_SECOND_OPTION = "enable_second_option";
    public static final String ENABLE_THIRD_OPTION = "enable_third_option";
}
