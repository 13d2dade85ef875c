/*
 * Immutable value holding a hint's display number, title and description; GetHelpFragment builds
 * these numbered from 1, pairing title and detail arrays by index.
 */
package com.belretec.activity.functions.help;

public class Hint {
    private final int _number;
    private final CharSequence _title;
    private final CharSequence _description;

    public Hint(int number, CharSequence title, CharSequence description) {
        _number = number;
        _title = title;
        _description = description;
    }

    public int getNumber() {
        return (_number);
    }

    public CharSequence getTitle() {
        return (_title);
    }

    public CharSequence getDescription() {
        return (_description);
    }
}
