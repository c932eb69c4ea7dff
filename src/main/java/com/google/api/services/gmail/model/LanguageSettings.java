/*
 * JSON model with a single string field that the Google API client maps by its @Key name, with
 * clone and set overridden only to return this type.
 */
package com.google.api.services.gmail.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

public final class LanguageSettings extends GenericJson {

    @Key
    private String displayLanguage;

    @Override
    public LanguageSettings clone() {
        return (LanguageSettings) super.clone();
    }

    public String getDisplayLanguage() {
        return this.displayLanguage;
    }

    @Override
    public LanguageSettings set(String fieldName, Object value) {
        return (LanguageSettings) super.set(fieldName, value);
    }

    public LanguageSettings setDisplayLanguage(String displayLanguage) {
        this.displayLanguage = displayLanguage;
        return this;
    }
}
