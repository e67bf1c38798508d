package com.rallador.rec.custom.validation;

import java.util.regex.Pattern;

/**
 * Passes when the whole text matches the regular expression; otherwise its message is shown.
 */
public class RegexpValidator {

    private final String errorMessage;
    private final Pattern pattern;

    public RegexpValidator(String errorMessage, String regex) {
        this.errorMessage = errorMessage;
        this.pattern = Pattern.compile(regex);
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public boolean isValid(CharSequence text) {
        return pattern.matcher(text).matches();
    }
}
