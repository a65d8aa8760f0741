/*
 * Gson TypeToken that keeps the ArrayList<Clazz> type through erasure, so a JSON array can be
 * decoded into Clazz objects.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import com.elnoren.fanya.common.model.Clazz;

import java.util.ArrayList;

class ClazzListTypeToken extends com.google.gson.reflect.TypeToken<ArrayList<Clazz>> {
    ClazzListTypeToken() {
    }
}
