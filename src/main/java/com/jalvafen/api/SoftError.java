package com.jalvafen.api;

import androidx.annotation.NonNull;

/**
 * Represents the collector specific soft error code values
 */
enum SoftError {

    // General
    SERVICE_UNAVAILABLE                  ("NOT_AVAILABLE"),
    INSTANT_APP_SERVICE_UNAVAILABLE      ("NOT_AVAILABLE_INSTANT_APP"),
    UNEXPECTED                           ("UNEXPECTED"),
    SKIPPED                              ("SKIPPED"),
    PERMISSION_DENIED                    ("PERMISSION_DENIED"),

    // Specific collector errors
    LOCATION_COLLECTOR_UNAVAILABLE       ("LOCATION_COLLECTOR_UNAVAILABLE"),
    ADDRESS_FIELD_UNAVAILABLE            ("ADDRESS_FIELD_UNAVAILABLE"),
    LOCATION_SERVICES_DISABLED           ("LOCATION_SERVICES_DISABLED"),
    TIME_OUT                             ("TIME_OUT");

    /**
     * This is the reported code. It can differ from the constant name, as with
     * SERVICE_UNAVAILABLE, which reports "NOT_AVAILABLE".
     */
    private final String name;

    /**
     * Constructs the enum
     * @param name The string name to use for the error code
     */
    SoftError(String name) {
        this.name = name;
    }

    @NonNull
    @Override
    public String toString() {
        // This returns the reported code, not name(). valueOf(toString()) therefore fails for
        // constants whose code differs from their name.
        return this.name;
    }
}
