package com.obnerix.dialog;

public class AISNewDialog2 {
    /** When set, the exit dialog's window takes the display's size. */
    public static boolean isExitPopupFullSize;
}
