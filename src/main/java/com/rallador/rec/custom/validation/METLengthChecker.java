package com.rallador.rec.custom.validation;

/**
 *Class that performs programmatic length checks on the input text
 */
public abstract class METLengthChecker {

    /**
     * Subclasses decide how the text is counted for length checks.
     */
    public abstract int getLength(CharSequence text);

}
